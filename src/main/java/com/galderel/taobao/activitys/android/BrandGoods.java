/*
 * Lists brand names grouped by goods category in an expandable list and opens a search for the
 * brand the user taps. The parallel arrays groups and childs hold the data: row i of childs
 * belongs to groups[i]. The adapter reads both arrays directly for counts, labels and items.
 * onCreate fills groupList and childList from them, sets the title image, installs the adapter and
 * registers this activity as the child-click listener. onChildClick passes the tapped brand to
 * SearchList as the KeyWorld extra.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentezo.wuzhitao.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示品牌商品的Activity
 * 
 */
public class BrandGoods extends Activity implements OnChildClickListener {

	private ExpandableListView vCategoryList;
	private ImageView vBack;
	private ImageView vTitle;
	/**
	 * Group headers in display order; its length is what getGroupCount returns, so every entry
	 * needs a matching row in childs.
	 */
	private String[] groups = {"女装","男装","运动","女鞋","男鞋","女包","男包" ,"珠宝","饰品","手表","护肤品","彩妆" ,"男士护肤" ,"手机","笔记本","相机","平板电脑","家纺","日化","坚果","茶叶"  ,"保健品",   "童装"   };
	/**
	 * One row per group, in the same order as groups. Rows may differ in length, and
	 * getChildrenCount returns the length of the requested row, so group 7 (珠宝) shows four
	 * children.
	 */
	private String[][] childs = {
		
		{"O.SA","only","JNBY","ochirly","FivePlus","veromoda","cocoon","OTHERMIX","茵曼","裂帛","雅莹","玖姿","阿依莲","百家好","歌莉娅","淑女屋","圣迪奥","太平鸟","衣香丽影","秋水伊人"},
		{"GXG","levis","justyle","JackJones","柒牌","劲霸","九牧王","七匹狼","太平鸟","太子龙","马克华菲"},
		{"NIKE(耐克)","Puma(彪马)","Kappa(卡帕)","Adidas(阿迪达斯)","reebok(锐步)","匡威","李宁","安踏","特步","茵宝","乔丹","美津浓","新百伦","三叶草"},
		{"bgg","Grace gift","玖熙","他她","百丽","达芙妮","天美意","千百度","卡芙琳","红蜻蜓","意尔康","莱尔斯丹","白领丽人"},
		{"mr.ing","serene","骆驼","奥康","公羊","红蜻蜓","斯米尔","欧伦堡"},
		{"A-ZA","elle","WHY","Coach","麦包包","Fion/菲安妮","Dissona/迪桑娜","千姿百袋"},
		{"Coach","威戈","爱华仕","戈尔本","啄木鸟","七匹狼","外交官"},
		{"周大福","周生生","佐卡伊","六福珠宝"},
		{"Mbox","special","麦琪","石头记","海盗船","伊泰莲娜"},
		{"海鸥","天梭","浪琴","精工","飞亚达","依波表","西铁城","天王表","卡西欧","斯沃琪","迪士尼","阿玛尼"},
		{"skin food","the face shop","羽西","兰蔻","高丝","婵真","美即","阿芙","牛尔","丸美","屈臣氏","欧莱雅","玉兰油","佰草集","露得清","自然堂","百雀羚","芳草集","御泥坊","雅诗兰黛","曼秀雷敦","相宜本草"},
		{"ZA","benefit","Missha","美宝莲","卡姿兰"},
		{"高夫","欧莱雅","碧欧泉","波斯顿","妮维雅","曼秀雷敦"},
		{"HTC","iphone","android","三星","夏普","联想","诺基亚","摩托罗拉","索尼爱立信"},
		{"SONY","Thinkpad","惠普","联想","宏基","华硕","戴尔","东芝","三星"},
		{"佳能","尼康","索尼","松下","富士","柯达","卡西欧","奥林巴斯"},
		{"Kindle","苹果","联想","三星","昂达","摩托罗拉"},
		{"罗莱","博洋","水星","金号","梦洁","富安娜","洁丽雅"},
		{"潘婷","沙宣","海飞丝","佳洁士","云南白药"},
		{"享客","新农哥","百草味","姚生记","口水娃","南宋御礼坊"},
		{"大益","立顿","祺彤香","艺福堂","中闽弘泰","合润天香"},
		{"善存","同仁堂","养生堂","碧生源","康恩贝","汤臣倍健","东阿阿胶"},
		{"GAP","牧童","迪士尼","可可鸭","马拉丁","贝贝怡","博士蛙","巴拉巴拉","小猪班纳","珍妮贝尔","皇家宝贝"},
	};
	private ArrayList<String> groupList = new ArrayList<String>();
	private ArrayList<List<String>> childList = new ArrayList<List<String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobaoall);
		MyApplication.getInstance().addActivity(this);
		vCategoryList = (ExpandableListView) findViewById(R.id.categorylist);
		vBack = (ImageView) findViewById(R.id.back);
		vTitle = (ImageView) findViewById(R.id.title);
		// configActions needs vBack, so it runs only after the findViewById calls above.
		configActions();
		init();
		vTitle.setImageResource(R.drawable.brand_title);
		vCategoryList.setAdapter(new MyExpandableListAdapter());
		vCategoryList.setOnChildClickListener(this);
	}

	/**
	 * 初始化分类列表数据
	 */
	private void init() {
		// Indexes childs with each group index, so childs needs at least as many rows as groups
		// has entries, or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < groups.length; i++) {
			groupList.add(groups[i]);
			ArrayList<String> childTemp = new ArrayList<String>();
			// Copies the row element by element into a fresh list, in the same order as the array.
			for (int j = 0; j < childs[i].length; j++) {
				childTemp.add(childs[i][j]);
			}
			childList.add(childTemp);
		}
	}
	
	/**
	 * 定义按钮的响应事件
	 */
	private void configActions() {
		
		// 返回按钮
		vBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(this, SearchList.class);
		// Looks up the keyword by the same two positions the adapter used to draw the row; for
		// example, group 0, child 1 sends the second brand under 女装.
		intent.putExtra("KeyWorld", childs[groupPosition][childPosition]);
		startActivity(intent);
		// Returning false reports the click as not consumed; SearchList has already been started
		// either way.
		return false;
	}
	
	/**
	 * Caches the child row's TextView in the view's tag, so recycled rows skip findViewById.
	 */
	class ChildHolder {
		TextView textView;
	}
	
	/**
	 * Same caching for group rows: the background layout, the label and the expand arrow.
	 */
	class GroupHolder {
		ImageView imageView;
		RelativeLayout relativeLayout;
		TextView textView;
	}
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return childs[groupPosition][childPosition];
		}

		/**
		 * Ids are plain positions, consistent with hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder	;
			// A null convertView means there is no row to recycle, so one is inflated and its
			// holder stored; otherwise the holder is taken from the recycled view's tag.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(BrandGoods.this).inflate(R.layout.child_view_item, null);
				childHolder.textView = (TextView) convertView.findViewById(R.id.child_tv);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder)convertView.getTag();
			}
			// Text is set on both paths because a recycled row still shows whatever brand it last
			// held.
			childHolder.textView.setText(childs[groupPosition][childPosition]);
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return childs[groupPosition].length;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder	;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(BrandGoods.this).inflate(R.layout.group_view_item, null);
				groupHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.group_view_item);
				groupHolder.textView = (TextView) convertView.findViewById(R.id.group_tv);
				groupHolder.imageView = (ImageView) convertView.findViewById(R.id.group_iv);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder)convertView.getTag();
			}
			groupHolder.textView.setText(groups[groupPosition]);
			// Expanded groups get the down arrow and stretch background, and collapsed ones the up
			// arrow and expand background. Both branches set both resources, so a recycled header
			// never keeps the other state.
			if (isExpanded) {
				groupHolder.imageView.setImageResource(R.drawable.detail_mark_down);
				groupHolder.relativeLayout.setBackgroundResource(R.drawable.stretch);
			} else {
				groupHolder.imageView.setImageResource(R.drawable.detail_mark_up);
				groupHolder.relativeLayout.setBackgroundResource(R.drawable.expand);
			}
			
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Returning true lets every child row take clicks, which onChildClick depends on.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
}
