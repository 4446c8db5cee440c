/*
 * Binds a list of return records to list rows, one row per record, showing a row number, the goods
 * title, the date and the amount after a yuan sign. getView inflates the row layout only when no
 * recycled view is passed in and caches its four TextViews in a ViewHolder kept as the view's tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.MyRetrun;
import com.galderel.taobao.activitys.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists commission return records: row number, goods title, date and the returned amount.
 */
public class MyReturnAdapter extends BaseAdapter {
	private List<MyRetrun> returns = new ArrayList<MyRetrun>();
	private Context context;

	/**
	 * The given list replaces the empty default and is kept by reference, so passing null makes
	 * getCount throw.
	 */
	public MyReturnAdapter(Context context, List<MyRetrun> returns) {
		this.context = context;
		this.returns = returns;
	}

	@Override
	public int getCount() {
		return returns.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.myreturn_item, null);
			holder.idtext = (TextView) convertView.findViewById(R.id.tixianid);
			holder.titletext = (TextView) convertView.findViewById(R.id.title);
			holder.datetext = (TextView) convertView.findViewById(R.id.date);
			holder.moneytext = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row numbers count from 1: position 0 shows "1", position 4 shows "5".
		holder.idtext.setText((position + 1) + "");
		holder.titletext.setText(returns.get(position).getTitle());
		holder.datetext.setText(returns.get(position).getDate());
		holder.moneytext.setText("￥" + returns.get(position).getTurnbackmoney());
		return convertView;
	}

	/**
	 * Holds the four text views of one row so a recycled row can be filled without searching its
	 * layout again.
	 */
	private class ViewHolder {
		public TextView idtext;
		public TextView titletext;
		public TextView datetext;
		public TextView moneytext;
	}
}
