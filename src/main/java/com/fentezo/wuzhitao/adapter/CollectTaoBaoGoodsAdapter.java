/*
 * Binds a list of goods to collect_list_item rows showing title, price, a computed return amount
 * and a thumbnail. getView reuses recycled rows through a ViewHolder kept as the row's tag, then
 * fills it from the goods at that position. Thumbnails come from an AsyncImageLoader: a bitmap it
 * returns at once is shown directly, otherwise a placeholder is shown and the callback later finds
 * the row by its URL tag in the ListView.
 */
package com.fentezo.wuzhitao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.net.AsyncImageLoader;
import com.fentezo.wuzhitao.util.Util;
import com.galderel.taobao.activitys.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CollectTaoBaoGoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's own list, so getCount and getView
	 * read that list directly.
	 */
	private List<TaoBaoGoods> totalgoods = new ArrayList<TaoBaoGoods>();
	private AsyncImageLoader asyncImageLoader;  
	private ListView vListView;
	 /*推广返现小数变整数  */
	DecimalFormat df = new DecimalFormat("###");

	public CollectTaoBaoGoodsAdapter(Context context, List<TaoBaoGoods> goods,
			ListView listView) {
		this.context = context;
		this.totalgoods = goods;
		asyncImageLoader = new AsyncImageLoader();
		this.vListView = listView;
	}

	@Override
	public int getCount() {
		return totalgoods.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collect_list_item, null);
			holder.goodsimg = (ImageView) convertView
					.findViewById(R.id.goods_img);
			holder.name = (TextView) convertView.findViewById(R.id.title_txt);
			holder.price = (TextView) convertView.findViewById(R.id.price_value);
			holder.returnmoney = (TextView) convertView.findViewById(R.id.returnBackTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TaoBaoGoods goods = totalgoods.get(position);
		holder.name.setText(Html.fromHtml(goods.getTitle()));
		holder.price.setText(goods.getPrice());
		// Price times the integer from getJifen, e.g. "2.5" and "5" give 12.5; non-numeric text in
		// either throws NumberFormatException.
		double point=Double.parseDouble(goods.getPrice())*Integer.parseInt(MyApplication.getInstance().getJifen());
		/*推广返现 */
		holder.returnmoney.setText(df.format(point));
		final String picstr;
		// URLs containing this host are used as they are; any other gets the size suffix, so
		// "a.jpg" becomes "a.jpg_120x120.jpg".
		if (goods.getPic_url().contains("www.imagehost.example")) {
			picstr = goods.getPic_url();
		}else {
			picstr = goods.getPic_url() + "_120x120.jpg";
		}
		// If this row is recycled for another item before the image arrives, its tag changes,
		// findViewWithTag misses it, and the late bitmap is not drawn into the wrong row.
		holder.goodsimg.setTag(picstr);
		Bitmap cachedImage = asyncImageLoader.loadDrawable(picstr, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Bitmap imageDrawable) {
				ImageView imageViewByTag = (ImageView) vListView
						.findViewWithTag(picstr);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(Util.getRoundedCornerBitmap(imageDrawable, 10.0f));
				}
			}
		});
		if (cachedImage != null) {
			holder.goodsimg.setImageBitmap(Util.getRoundedCornerBitmap(cachedImage, 10.0f));
		} else {
			// Resetting to the placeholder keeps a recycled row from showing the previous item's
			// picture.
			holder.goodsimg.setImageResource(R.drawable.download);
		}
		return convertView;
	}
	
	/**
	 * 容器填充类
	 * 
	 */
	class ViewHolder {
		public ImageView goodsimg;
		public TextView name;
		public TextView price;
		/*推广返现  */
		public TextView returnmoney;
	}

}
