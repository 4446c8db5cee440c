/*
 * Shows TiXian records in mytixian_item rows: a 1-based row number, the date, the amount with a
 * yuan sign in front, and a colored status text. Rows are reused through a Viewholder tag, so each
 * bind sets every field again.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.TiXian;
import com.galderel.taobao.activitys.android.R;

import java.util.ArrayList;
import java.util.List;

public class TiXianAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this list with the caller's; getCount reads its size, so a null
		 * list throws on the first count.
		 */
		private List<TiXian> tiXians=new ArrayList<TiXian>();
		private Context context;
		public TiXianAdapter(List<TiXian> tiXians, Context context) {
			this.tiXians = tiXians;
			this.context = context;
		}

		@Override
		public int getCount() {
			return tiXians.size();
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
			Viewholder holder;
			if (convertView == null) {
				holder = new Viewholder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mytixian_item, null);
				holder.idView = (TextView) convertView.findViewById(R.id.tixianid);
				holder.dateView = (TextView) convertView.findViewById(R.id.tixiandate);
				holder.moneyView = (TextView) convertView.findViewById(R.id.tixianmoney);
				holder.stateView = (TextView) convertView.findViewById(R.id.tixianstate);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			// The parentheses make the sum happen first, so position 0 shows "1".
			holder.idView.setText((position+1)+"");
			holder.dateView.setText(tiXians.get(position).getDate());
			// The sign is put in front of whatever getMoney returns, e.g. "50" shows as "￥50".
			holder.moneyView.setText("￥"+tiXians.get(position).getMoney());
			// Status "1" shows success in green and "0" shows in progress in red. Matching calls
			// equals on the literal, so a null or other status throws nothing and shows no status.
			if ("1".equals(tiXians.get(position).getStatus())) {
				holder.stateView.setText("提现成功");
				holder.stateView.setTextColor(context.getResources().getColor(R.color.green));
			}else if ("0".equals(tiXians.get(position).getStatus())) {
				holder.stateView.setText("提现中");
				holder.stateView.setTextColor(context.getResources().getColor(R.color.Red));
				
			}else {
				// Clearing the text matters on recycled rows, which would otherwise keep the
				// status of the item they showed before; the old color stays but has no text to
				// tint.
				holder.stateView.setText("");
			}
			return convertView;
		}

		private class Viewholder {

			public TextView idView;
			public TextView stateView;
			public TextView dateView;
			public TextView moneyView;

		}

}
