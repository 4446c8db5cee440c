/*
 * Shows a two-level list of gift categories and opens a search for whichever subcategory is
 * tapped. Top-level names sit in groups, and each row of childs holds the subcategories of the
 * group at the same index. The nested adapter reads both arrays directly for counts and labels. A
 * child tap reaches onChildClick, which passes that child's text to SearchList, and the back image
 * finishes the activity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentezo.wuzhitao.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class GiftCategory extends Activity implements ExpandableListView.OnChildClickListener {
   private ExpandableListView vCategoryList;
   private ImageView vBack,vTitle;
   private String[] groups = {"情缘礼品", "节日礼品", "生日礼品","商务礼品","工艺礼品","家居礼品","数码礼品 ","促销礼品 ","办公礼品 ","皮具礼品","水晶礼品","奖杯奖牌","纪念礼品"}; 
   /**
    * Must hold exactly one row per entry in groups (13 here), because init and the adapter index
    * childs by group position; a missing row throws ArrayIndexOutOfBoundsException, e.g. group 12
    * needs childs[12].
    */
   private String[][] childs = {
		   {"爱情礼品", "情书礼品", "思念礼品", "道歉礼品", "情侣礼品", "创意礼品", "结婚礼品", "婚庆礼品"},
		   {"台历", "挂历", "春节礼品", "中秋礼品", "元旦礼品", "元宵节礼品", "情人节礼品", "儿童节礼品", "妇女节礼品", "母亲节礼品", "父亲节礼品", "教师节礼品", "感恩节礼品", "圣诞节礼品"},
           {"创意礼品", "情侣礼品", "男生礼品", "女生礼品", "父亲礼品", "母亲礼品", "男孩礼品", "女孩礼品", "朋友礼品"},
		   {"商务摆件", "乔迁礼品", "奠基礼品", "年会礼品", "丝绸礼品","金币礼品","银币礼品","黄金礼品","钱币礼品","紫砂茶具","琉璃茶具","陶瓷茶具","竹简礼品","文化礼品","漆器礼品","邮品收藏品","文化收藏品","钱币收藏品","绒沙金礼品","水晶商务礼品","商务礼品套装","开业庆典礼品","商务会议礼品","大型会议礼品","北京特色礼品","地方特色礼品"},
		   {"红瓷", "黄瓷", "木笔", "木笔筒", "骨质瓷","青花瓷","玉石摆件","玉石印章","玉石礼品","玉石饰品","琉璃摆件","琉璃饰品","琉璃制品","青铜礼品","合金礼品","木名片盒","木质礼品","玉石工艺品","民间工艺品","特色工艺品","陶瓷工艺品","金属工艺品"},
		   {"茶杯","茶枕","餐具","真空壶","礼品杯","休闲壶","办公杯","汽车杯","运动壶","保温杯","蚕丝被","榨汁机","面包机","电吹风","酸奶机","煮蛋器","豆浆机","剃须刀","咖啡机","按摩器","沐浴用品","厨具用品","床品套件","被子被罩","车载冰箱","金乌炭雕","活性炭雕","炭雕工艺品","创意家居用品","家居生活用品"},
		   {"鼠标","计算器","计时器","U盘笔","金属U盘","塑料U盘","个性U盘","木质U盘","皮制U盘","移动电源","电子万年历","8寸数码相框","10寸数码相框","12寸数码相框","7寸数码相框"},
		   {"徽章","鼠标垫","打火机","广告杯","广告笔","广告伞","广告扇","无纺布袋","新奇礼品","广告毛巾","广告扑克","广告开瓶器","指甲刀礼品"},
		   {"派克笔","仿皮本","真皮本","活页夹","记事贴","N次贴","效率手册","梦特娇笔","毕加索笔","花花公子笔","公司便签纸","桌面便签纸"},
		   {"卡包","钱包","手包","电脑包","护照包","登山包","钥匙包","功能包","男背包","男士包","女士挎包","时尚女包","男士夹包","男公文包","男式夹包","休闲男包","时尚男包","皮名片夹","女士休闲包","女士单肩包","金属名片夹","女士名片夹","礼品名片夹","真皮名片夹","男士名片夹"},
		   {"水晶笔筒","定制奖牌","定制奖杯","水晶内雕","水晶烟灰缸","水晶纪念品","北京水晶奖牌","北京水晶奖杯","水晶建筑模型","水晶飞机模型","水晶汽车模型"},
		   {"实木奖牌","金属奖牌","北京奖牌","锡制奖牌","北京奖杯","高档奖杯","亚克力奖牌","高尔夫奖杯"},
		   {"奥运纪念品","奥运会饰品","奥运纪念币","世博会饰品","奥运福娃礼品","残奥会纪念品","世博会纪念品","世博会纪念币"},
		   };
   private ArrayList<String> groupList = new ArrayList<String>();
   private ArrayList<List<String>> childList = new ArrayList<List<String>>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobaoall);
		MyApplication.getInstance().addActivity(this);
		// These lookups must come before configActions, which attaches a listener to vBack.
		vCategoryList = (ExpandableListView) findViewById(R.id.categorylist);
		vBack = (ImageView) findViewById(R.id.back);
		vTitle = (ImageView) findViewById(R.id.title);
		configActions();
		init();
		vCategoryList.setAdapter(new MyExpandableListAdapter());
		vCategoryList.setOnChildClickListener(this);	
		vTitle.setImageResource(R.drawable.gift_title);
	}
	/**
	 * Pairs the lists by index, so childList.get(i) holds the children of groupList.get(i).
	 */
	private void init() {     
		for (int i = 0; i < groups.length; i++) {
			groupList.add(groups[i]);
			ArrayList<String> childTemp = new ArrayList<String>();
			for (int j = 0; j < childs[i].length; j++) {
				childTemp.add(childs[i][j]);
			}
			childList.add(childTemp);
		}
	}
	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Cached on a recycled row through setTag, so rebinding skips repeated findViewById lookups.
	 */
	class GroupHolder{
		TextView textView;
		ImageView imageView;
		RelativeLayout relativeLayout;
	}
	class ChildHolder{
		TextView textView;
	}
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs[groupPosition][childPosition];
		}

		/**
		 * Ids are plain positions, unique only within one group; hasStableIds returns false, so
		 * the list does not rely on them.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			// A null convertView means there is no row to recycle, so one is inflated and its
			// holder stored as the tag; otherwise the holder is read back from the row.
			if(convertView == null){
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(GiftCategory.this).inflate(R.layout.child_view_item, null);
                childHolder.textView = (TextView) convertView.findViewById(R.id.child_tv);
				convertView.setTag(childHolder);
			}else{
				childHolder = (ChildHolder)convertView.getTag();
			}
          	// The text is set on every call because a recycled row still shows its previous label.
          	childHolder.textView.setText(childs[groupPosition][childPosition]);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
          GroupHolder groupHolder;			
		  if(convertView == null){
            groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(GiftCategory.this).inflate(R.layout.group_view_item, null);
			groupHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.group_view_item);
            groupHolder.textView = (TextView) convertView.findViewById(R.id.group_tv);
            groupHolder.imageView = (ImageView) convertView.findViewById(R.id.group_iv);
            convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.textView.setText(groups[groupPosition]);
		// Both branches set the arrow and background, because a recycled row may carry the
		// opposite state; a row reused from an expanded group would otherwise keep the down arrow
		// while collapsed.
		if(isExpanded){
			groupHolder.imageView.setImageResource(R.drawable.detail_mark_down);
			groupHolder.relativeLayout.setBackgroundResource(R.drawable.stretch);
		}else{
			groupHolder.imageView.setImageResource(R.drawable.detail_mark_up);
			groupHolder.relativeLayout.setBackgroundResource(R.drawable.expand);
		}
		return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children report as enabled, which lets their taps reach onChildClick.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * arg2 is the group position and arg3 the child position, so group 1, child 0 yields the first
	 * festival entry.
	 */
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2,
			int arg3, long arg4) {
		Intent intent = new Intent(GiftCategory.this, SearchList.class);
		// The label itself is the search term, under the key KeyWorld; the receiving side must use
		// this exact spelling.
		intent.putExtra("KeyWorld", childs[arg2][arg3]);
		startActivity(intent);
		// Returning false reports the click as not consumed.
		return false;
	}
}
