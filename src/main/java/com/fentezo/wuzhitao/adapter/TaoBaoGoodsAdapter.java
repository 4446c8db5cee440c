/*
 * Binds a linked list of goods to search_item rows showing title, sales volume, a seller credit
 * badge, price, a computed return amount, location and a thumbnail. getView reuses rows through a
 * ViewHolder tag, fills each view from the item at that position, and turns the numeric credit
 * score into a badge through getCreditPic. Thumbnails always use the picture URL plus
 * "_120x120.jpg" and load through AsyncImageLoader: a bitmap returned at once is shown, otherwise
 * a placeholder stays until the callback finds the row by that URL tag.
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
import java.util.LinkedList;

public class TaoBaoGoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor swaps in the caller's list; LinkedList.get(position) in getView walks the
	 * nodes from the nearer end for each row.
	 */
	private LinkedList<TaoBaoGoods> totalgoods = new LinkedList<TaoBaoGoods>();
	private AsyncImageLoader asyncImageLoader;  
	private ListView vListView;
	
	/*推广返现小数变整数  */
	DecimalFormat df = new DecimalFormat("###");

	public TaoBaoGoodsAdapter(Context context,  LinkedList<TaoBaoGoods> goods,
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
					R.layout.search_item, null);
			holder.goodsimg = (ImageView) convertView
					.findViewById(R.id.goods_img);
			holder.name = (TextView) convertView.findViewById(R.id.title_txt);
			holder.sellcount = (TextView) convertView
					.findViewById(R.id.selled_num);
			holder.creditimg = (ImageView) convertView
					.findViewById(R.id.credit_img);
			holder.price = (TextView) convertView.findViewById(R.id.price_value);
			/*推广返现 */
			holder.returnmoney = (TextView) convertView.findViewById(R.id.returnBackTV);
			holder.location = (TextView) convertView.findViewById(R.id.area_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the image callback can read its picture URL.
		final TaoBaoGoods goods = totalgoods.get(position);
		holder.name.setText(Html.fromHtml(goods.getTitle()));
		holder.sellcount.setText(goods.getVolume());
		// The score text is parsed as a long; non-numeric text throws NumberFormatException.
		holder.creditimg.setImageResource(getCreditPic(Long.parseLong(goods
				.getSeller_credit_score())));
		holder.price.setText(goods.getPrice());
		// Price times the integer from getJifen: "3.5" and "4" give 14.0, shown as "14". Either
		// value failing to parse throws NumberFormatException.
		double point=Double.parseDouble(goods.getPrice())*Integer.parseInt(MyApplication.getInstance().getJifen());
		/*推广返现 */
		holder.returnmoney.setText(df.format(point));
		holder.location.setText(goods.getItem_location());
		// The tag is the exact string the callback searches for, so a row recycled to another item
		// before the image arrives no longer matches and is left alone.
		holder.goodsimg.setTag(goods.getPic_url() + "_120x120.jpg");
		Bitmap cachedImage = asyncImageLoader.loadDrawable(goods.getPic_url() + "_120x120.jpg", new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Bitmap imageDrawable) {
				ImageView imageViewByTag = (ImageView) vListView
						.findViewWithTag(goods.getPic_url() + "_120x120.jpg");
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
	 * Scores 1 to 20 map to badges in groups of five: 1–5 red, 6–10 blue, 11–15 cap, 16–20 crown,
	 * and the step within the group gives the suffix, so 13 gives s_cap_3. Any other score,
	 * including 0 or negatives, returns 0, which is not a drawable id.
	 */
	private int getCreditPic(long credit) {
		if (credit == 1) {
			return R.drawable.s_red_1;
		} else if (credit == 2) {
			return R.drawable.s_red_2;
		} else if (credit == 3) {
			return R.drawable.s_red_3;
		} else if (credit == 4) {
			return R.drawable.s_red_4;
		} else if (credit == 5) {
			return R.drawable.s_red_5;
		} else if (credit == 6) {
			return R.drawable.s_blue_1;
		} else if (credit == 7) {
			return R.drawable.s_blue_2;
		} else if (credit == 8) {
			return R.drawable.s_blue_3;
		} else if (credit == 9) {
			return R.drawable.s_blue_4;
		} else if (credit == 10) {
			return R.drawable.s_blue_5;
		} else if (credit == 11) {
			return R.drawable.s_cap_1;
		} else if (credit == 12) {
			return R.drawable.s_cap_2;
		} else if (credit == 13) {
			return R.drawable.s_cap_3;
		} else if (credit == 14) {
			return R.drawable.s_cap_4;
		} else if (credit == 15) {
			return R.drawable.s_cap_5;
		} else if (credit == 16) {
			return R.drawable.s_crown_1;
		} else if (credit == 17) {
			return R.drawable.s_crown_2;
		} else if (credit == 18) {
			return R.drawable.s_crown_3;
		} else if (credit == 19) {
			return R.drawable.s_crown_4;
		} else if (credit == 20) {
			return R.drawable.s_crown_5;
		} else {
			return 0;
		}
	}

	/**
	 * 容器填充类
	 * 
	 */
	class ViewHolder {
		public ImageView goodsimg;
		public ImageView creditimg;
		public TextView name;
		public TextView sellcount;
		public TextView price;
		/*推广返现  */
		public TextView returnmoney;
		public TextView location;

	}

}
