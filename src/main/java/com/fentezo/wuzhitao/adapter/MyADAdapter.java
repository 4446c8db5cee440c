/*
 * Pages a fixed list of views in a ViewPager and opens ADWebView when a page is tapped. The AD
 * list is read at the same index as the view list, so it needs at least as many entries as there
 * are views. A tap builds the target URL from the ad and from values held by MyApplication.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.AD;
import com.galderel.taobao.activitys.android.ADWebView;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

public class MyADAdapter extends PagerAdapter {

	private List<AD> maps;

	private Context context;
	private List<View> mViews;

	public MyADAdapter(List<View> mViews, Context context, List<AD> maps) {
		this.mViews = mViews;
		this.context = context;
		this.maps = maps;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The listener is set each time the page is created and captures its position for the ad
		// lookup.
		mViews.get(position).setOnClickListener(
				new MyOnClickListener(position));
		((ViewPager) container).addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, ADWebView.class);
			// A sort of "0" passes the ad URL unchanged; any other value, null included, gets ttid
			// and sid parameters appended, each led by "&".
			if ("0".equals(maps.get(position).getAdUrlSort())) {
				intent.putExtra("Url", maps.get(position).getAdUrl());
			} else {

				// 拼接ttid参数
				String ttid = "TTID_PLACEHOLDER";
				String sid = "";

				// An IMEI equal to "" means no unid is sent; sid is then "t", the current local
				// time as yyyyMMddHHmmss and "0", 16 characters in all. A null IMEI fails this
				// test and takes the other branch.
				if ("".equals(MyApplication.getInstance().getIMEI())) {
					Date date = new Date(System.currentTimeMillis());
					// 设置时间格式,
					String format = MessageFormat.format(
							"{0,date,yyyyMMddHHmmss}", date);
					sid = "t" + format + "0";
					intent.putExtra("Url", maps.get(position).getAdUrl()
							+ "&ttid=" + ttid + "&sid=" + sid);

				} else {
					// With an IMEI, the mobile token becomes sid when it is not empty, else the
					// same time-based form is used, and the IMEI is added as unid.
					if ("".equals(MyApplication.getInstance().getMobileToken())) {
						Date date = new Date(System.currentTimeMillis());
						// 设置时间格式,
						String format = MessageFormat.format(
								"{0,date,yyyyMMddHHmmss}", date);
						sid = "t" + format + "0";
					} else {
						sid = MyApplication.getInstance().getMobileToken();
					}
					intent.putExtra("Url", maps.get(position).getAdUrl()
							+ "&ttid=" + ttid + "&sid=" + sid + "&unid="
							+ MyApplication.getInstance().getIMEI());
				}

			}

			intent.putExtra("UpdateUserInfo", false);
			context.startActivity(intent);
		}
	}
}
