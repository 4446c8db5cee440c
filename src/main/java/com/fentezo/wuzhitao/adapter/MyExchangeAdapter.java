/*
 * Shows exchange records in mytixian_item rows: a 1-based row number, the time, the points used
 * and the gift name. Rows are reused through a ViewHolder tag, and every field is set again on
 * each bind, so a recycled row keeps nothing from its last item.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.ExchangeDetail;
import com.galderel.taobao.activitys.android.R;

import java.util.ArrayList;
import java.util.List;

public class MyExchangeAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's list, which getCount and getView then
	 * read directly.
	 */
	private List<ExchangeDetail> myDetails = new ArrayList<ExchangeDetail>();
	private Context context;

	public MyExchangeAdapter(List<ExchangeDetail> myDetails, Context context) {
		this.myDetails = myDetails;
		this.context = context;
	}

	@Override
	public int getCount() {
		return myDetails.size();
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
					R.layout.mytixian_item, null);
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
		// The int sum is done before the string concatenation, so position 0 shows "1".
		holder.idtext.setText(position + 1 + "");
		holder.datetext.setText(myDetails.get(position).getTime());
		holder.pointtext.setText(myDetails.get(position).getUsedPoints());
		// valueOf("END") yields TruncateAt.END, so a long gift name is held to one line and cut at
		// its end with an ellipsis.
		holder.getwaytext.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		holder.getwaytext.setSingleLine(true);
		holder.getwaytext.setText(myDetails.get(position).getGiftName());
		return convertView;
	}

	private class ViewHolder {

		public TextView idtext;
		public TextView getwaytext;
		public TextView datetext;
		public TextView pointtext;

	}
}
