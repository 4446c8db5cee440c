/*
 * Lists point records in mypoint_item rows: a 1-based row number, the gain time, the point value
 * and the gain description. The tixian-named view IDs are looked up once per inflated row and
 * cached in a ViewHolder tag for reuse.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.MyPoint;
import com.galderel.taobao.activitys.android.R;

import java.util.ArrayList;
import java.util.List;

public class MyPointAdapter extends BaseAdapter{
	/**
	 * Replaced by the caller's list in the constructor; the adapter keeps that reference, not a
	 * copy.
	 */
	private List<MyPoint> myPoints = new ArrayList<MyPoint>();
	private Context context;
	public MyPointAdapter(List<MyPoint> myPoints, Context context) {
		this.myPoints = myPoints;
		this.context = context;
	}
	@Override
	public int getCount() {
		return myPoints.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mypoint_item, null);
			holder.idtext = (TextView) convertView.findViewById(R.id.tixianid);
			holder.datetext = (TextView) convertView
					.findViewById(R.id.tixiandate);
			holder.pointtext = (TextView) convertView
					.findViewById(R.id.tixianmoney);
			holder.getwaytext = (TextView) convertView
					.findViewById(R.id.tixianstate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The parentheses make the sum happen first, so position 4 shows "5".
		holder.idtext.setText((position+1)+"");
		holder.datetext.setText(myPoints.get(position).getGaintime());
		holder.pointtext.setText(myPoints.get(position).getPoint());
		// The description stays on one line and is truncated at its end with an ellipsis.
		holder.getwaytext.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		holder.getwaytext.setSingleLine(true);
		holder.getwaytext.setText(myPoints.get(position).getGainwaydes());
		return convertView;
	}

	private class ViewHolder {

		public TextView idtext;
		public TextView getwaytext;
		public TextView datetext;
		public TextView pointtext;

	}

}
