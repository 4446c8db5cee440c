/*
 * Fills home_list_item rows from a list of maps, each giving a drawable id under "Img" and a label
 * under "Name". Rows are reused through a ViewHold tag, and their backgrounds alternate with the
 * row position.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galderel.taobao.activitys.android.R;

import java.util.List;
import java.util.Map;

/***
 * 
 * 首页中的ListView中图片和文字的适配器
 * 
 */
public class HomeAdapter extends BaseAdapter {
	private List<Map<String, Object>> maps;

	private Context context;

	public HomeAdapter(List<Map<String, Object>> maps, Context context) {
		this.maps = maps;
		this.context = context;
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_item, null);
			hold.imageView = (ImageView) convertView.findViewById(R.id.img);
			hold.textView = (TextView) convertView.findViewById(R.id.tv);
			hold.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Even positions get home_listview_click and odd ones home_listview_click2, so row 0 uses
		// the first and row 1 the second.
		if (position % 2 == 0) {
			hold.relativeLayout
					.setBackgroundResource(R.drawable.home_listview_click);
		} else {
			hold.relativeLayout
					.setBackgroundResource(R.drawable.home_listview_click2);
		}

		// The "Img" value's text must parse as an int resource id; a missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException. The drawable is
		// set as the background, not the image source.
		hold.imageView.setBackgroundResource(Integer.parseInt(maps.get(
				position).get("Img").toString()));
		// A missing "Name" key throws NullPointerException through toString.
		hold.textView.setText(maps.get(position).get("Name").toString());

		return convertView;
	}

	class ViewHold {
		public ImageView imageView;
		public TextView textView;
		public RelativeLayout relativeLayout;
	}
}
