/*
 * Shows goods in a waterfall grid of three columns, fetched 30 per page from the URL prefix passed
 * in the intent. getJSON fetches a page on a background thread and posts the array as message 9.
 * OnLoadItem then builds one FlowView per item, puts it in the shortest column and records each
 * column's running bottom offset. Message 8 sets isNext, which lets the next bottom scroll event
 * request the next page. While scrolling, onAutoScroll uses the recorded offsets and the
 * per-column topIndex and bottomIndex to recycle images far outside the visible area and reload
 * those coming back near it.
 */
package com.galderel.taobao.activitys.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.FlowTag;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;
import com.fentezo.wuzhitao.view.FlowView;
import com.fentezo.wuzhitao.view.LazyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瀑布流商品列表（按性别显示女装或男装）
 */

public class PuBuLiuActivity extends Activity {
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private int[] column_height;
	private HashMap<Integer, FlowView> iviews;
	private LazyScrollView waterfall_scroll;
	private List<TaoBaoGoods> items = null;
	/**
	 * Fixes the size of every per-column array and the image width.
	 */
	private int column_count = 3;// 显示列数
	private int showImageWidth;
	private int count = 0; // 总条数
	private int current_page = 1; // 当前第几页
	/**
	 * Per column, maps a view's row index to the column's bottom offset just after that view.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private int lineIndex[];// 每列的标准索引
	private int bottomIndex[];
	private int topIndex[];
	private String query_uri;
	private String query_sex;
	private Dialog progressDialog;
	private ViewFlipper vViewFlipper = null;
	private boolean isFirstLoad = true;
	private boolean isNext = false;
	private ImageView vBack;
	private ImageView vTitle;
	private LinearLayout vLoading;
	int i = 0;
	int scroll_height;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pubuliu);

		vBack = (ImageView) findViewById(R.id.back);
		vTitle = (ImageView) findViewById(R.id.imgtitle);
		vLoading = (LinearLayout) findViewById(R.id.loading);
		configActions();

		// 显示加载中...
		View view = View.inflate(this, R.layout.custom_dialog, null);
		((TextView) view.findViewById(R.id.dialog_progressText))
				.setText("正在获取数据...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);
		// 获取前页传来的url和性别
		Intent intent = getIntent();
		query_uri = intent.getStringExtra("Url");
		query_sex = intent.getStringExtra("Sex");
		// 显示标题
		if ("0".equals(query_sex)) {
			vTitle.setImageResource(R.drawable.nvzhuang_logo);
		} else {
			vTitle.setImageResource(R.drawable.nanzhuang_logo);
		}

		// 初始化图片切换
		vViewFlipper = (ViewFlipper) findViewById(R.id.viewFillper);
		// 设置动画
		vViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), android.R.anim.slide_in_left));
		vViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), android.R.anim.slide_out_right));

		Display display = getWindowManager().getDefaultDisplay();
		// 图片控件宽度
		int screenwidth = display.getWidth();
		// Each column gets an equal share of the screen, e.g. 1080 / 3 = 360.
		showImageWidth = screenwidth / column_count;
		items = new ArrayList<TaoBaoGoods>();
		column_height = new int[column_count];
		iviews = new HashMap<Integer, FlowView>();
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];

		for (int i = 0; i < column_count; i++) {
			// -1 means no view in the column yet; topIndex keeps its default 0.
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		progressDialog.show();
		InitLayout();
	}

	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void InitLayout() {
		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll_women);
		waterfall_scroll.getView();
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onTop() {
				Log.d("LazyScroll", "Scroll to top");
			}

			@Override
			public void onScroll() {

			}

			@Override
			public void onBottom() {
				// Rounds count up to pages of 30, e.g. count 65 gives 3 pages.
				int yeshu = (count + 29) / 30;
				// 页数小于总页数
				if (current_page < yeshu) {
					// isNext is false while a fetch is pending, and the visible loading bar blocks
					// repeat requests for the same page.
					if (isNext) {
						if (vLoading.getVisibility() == View.GONE) {
							vLoading.setVisibility(View.VISIBLE);
							AddItemToContainer(++current_page);
						}
					}
				}
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				scroll_height = waterfall_scroll.getMeasuredHeight();
				if (t > oldt) {
					// Scrolling down only recycles or reloads once the offset is past one and a
					// half view heights.
					if (t > 1.5 * scroll_height) {
						for (int k = 0; k < column_count; k++) {
							LinearLayout columnLayout = waterfall_items.get(k);
							// Recycles the topmost loaded view once its bottom is more than one
							// view height above the offset, then moves the top boundary down.
							if (pin_mark[k].get(topIndex[k]) != null) {
								if (pin_mark[k].get(topIndex[k]) < t
										- scroll_height) {
									FlowView flowViews = (FlowView) columnLayout
											.getChildAt(topIndex[k]);
									flowViews.recycle();
									topIndex[k]++;
								}
							}
							// Math.min keeps the next candidate at or below the last view added to
							// the column; it is reloaded when its bottom is within 1.5 view
							// heights below the offset.
							if (pin_mark[k].get(Math.min(bottomIndex[k] + 1,
									lineIndex[k])) != null) {
								int mark = pin_mark[k].get(Math.min(
										bottomIndex[k] + 1, lineIndex[k]));
								if (mark <= t + 1.5 * scroll_height) {
									FlowView flowView = (FlowView) waterfall_items
											.get(k).getChildAt(
													Math.min(bottomIndex[k] + 1,
															lineIndex[k]));
									flowView.Reload();
									bottomIndex[k] = Math.min(
											bottomIndex[k] + 1, lineIndex[k]);
								}
							}
						}
					}
				} else {
					// Scrolling up mirrors the case above: it recycles the lowest loaded view if
					// it lies beyond 1.5 view heights below the offset, and reloads the view above
					// the top boundary if it is within 1.5 heights above.
					for (int k = 0; k < column_count; k++) {
						LinearLayout columnLayout = waterfall_items.get(k);
						if (pin_mark[k].get(bottomIndex[k]) != null) {
							if (pin_mark[k].get(bottomIndex[k]) > t
									+ 1.5 * scroll_height) {
								FlowView flowView = (FlowView) columnLayout
										.getChildAt(bottomIndex[k]);
								flowView.recycle();
								bottomIndex[k]--;
							}
						}
						if (pin_mark[k]
								.get(Math.max(topIndex[k] - 1, 0)) != null) {
							if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t
									- 1.5 * scroll_height) {
								FlowView flowView = (FlowView) columnLayout
										.getChildAt(Math.max(topIndex[k] - 1,0));
								flowView.Reload();
								topIndex[k] = Math.max(topIndex[k] - 1, 0);
							}
						}
					}
				}
			}
		});
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container_women);
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			// Weight 1 gives each vertical column an equal share of the container's width.
			LayoutParams itemParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemParam.weight = 1.0f;
			itemParam.gravity = Gravity.CENTER_HORIZONTAL;
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		AddItemToContainer(current_page);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				isNext = true;
				break;
			case 9:
				OnLoadItem(msg);
				break;
			default:
				break;
			}
		}

	};

	private void OnLoadItem(Message msg) {
		progressDialog.dismiss();
		vLoading.setVisibility(View.GONE);
		// Advances the ViewFlipper only on the first reply, whether or not that reply succeeded.
		if (isFirstLoad) {
			vViewFlipper.showNext();
		}
		isFirstLoad = false;
		JSONArray jsonArray = (JSONArray) msg.obj;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				TaoBaoGoods item = new TaoBaoGoods();
				String picUrl = null;
				try {
					JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
					item.setClick_url(jsonObject2.getString("click_url"));
					item.setPrice(jsonObject2.getString("price"));
					picUrl = jsonObject2.getString("pic_url");
					item.setPic_url(picUrl);
					item.setTitle(jsonObject2.getString("title"));
					item.setCommission(jsonObject2.getString("commission"));
					item.setNum_iid(jsonObject2.getString("num_iid"));
					items.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
					// An item with a missing field is skipped entirely and gets no view.
					continue;
				}
				int width = showImageWidth - 10;
				int height=0;
				try {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String pic_url = jsonObject.getString("pic_url");
					String picHeight = pic_url.split("_")[2];
					// The height is taken from the third underscore-separated part of pic_url, up
					// to its dot, and scaled by showImageWidth / 200. E.g. a part "300.jpg" with a
					// column width of 360 gives 300 * 360 / 200 = 540. If parsing fails, the
					// height stays 0.
					height = Integer.parseInt(picHeight.substring(0, picHeight.indexOf("."))) * showImageWidth / 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				FlowView flowView = new FlowView(this, width, height,item);
				final FlowTag flowTag = new FlowTag();
				flowTag.setItem(item);
				flowTag.setPicUrl(picUrl);
				flowView.setFlowTag(flowTag);
				
				flowView.LoadImage();
				flowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// An empty IMEI first shows the login prompt, and its callback opens the
						// page with IsLogin false; otherwise the page opens directly with IsLogin
						// true.
						if ("".equals(MyApplication.getInstance().getIMEI())) {
							UIHelper.MsgBoxIslogin(PuBuLiuActivity.this,
									new SimpleCallback() {
										@Override
										public void exec() {
											Intent intent = new Intent();
											intent.setClass(
													PuBuLiuActivity.this,
													TaoBaoKeWebView.class);
											intent.putExtra("TaoBaoKe",
													flowTag.getItem());
											intent.putExtra("IsLogin", false);
											startActivity(intent);
										}
									});
						} else {
							Intent intent = new Intent();
							intent.setClass(PuBuLiuActivity.this,
									TaoBaoKeWebView.class);
							intent.putExtra("TaoBaoKe", flowTag.getItem());
							intent.putExtra("IsLogin", true);
							startActivity(intent);
						}
					}
				});
				// This is the shortest column, with ties going to the lower index.
				int columnIndex = GetMinValue(column_height);
				flowView.setColumnIndex(columnIndex);
				// Adds 10 for the 5-pixel top and bottom margins set below, so the column height
				// tracks the laid-out bottom.
				column_height[columnIndex] = column_height[columnIndex]
						+ height + 10;
				iviews.put(flowView.getId(), flowView);
				lineIndex[columnIndex] = lineIndex[columnIndex] + 1;
				pin_mark[columnIndex].put(lineIndex[columnIndex],
						column_height[columnIndex]);
				// A newly added view counts as loaded, so the bottom boundary moves to it.
				bottomIndex[columnIndex] = lineIndex[columnIndex];
				LayoutParams params = new LayoutParams(width, height);
				params.setMargins(0, 5, 0, 5);
				waterfall_items.get(columnIndex).addView(flowView, params);
			}
			handler.sendEmptyMessage(8);
		} else {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			// Undoes the increment from onBottom so the next bottom event retries the same page;
			// page 1 is never decremented.
			if (current_page != 1) {
				current_page = current_page - 1;
			}
			// Even after a failure, isNext is set again so scrolling can trigger another request.
			handler.sendEmptyMessage(8);
		}
	}

	// 每页默认调用此方法
	private void AddItemToContainer(int pageindex) {
		getJSON(pageindex);
	}

	private void getJSON(final int pageindex) {
		// The page number is appended directly to the prefix from the intent's "Url" extra.
		final String url = query_uri + pageindex;
		isNext = false;
		new Thread() {
			@Override
			public void run() {
				JSONArray jsonArray = null;
				try {
					String data = HttpConnectionUtil.getJson(url, null);
					if (data != null) {
						JSONObject jsonObject = new JSONObject(data)
								.getJSONObject("retData");
						// count holds the server's total number of goods, which onBottom uses to
						// work out the page count.
						count = jsonObject.getInt("count");
						jsonArray = jsonObject
								.getJSONArray("CommoditylistshowInfos");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								TaoBaoGoods item = new TaoBaoGoods();
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.get(i);
								item.setClick_url(jsonObject2
										.getString("click_url"));
								item.setPrice(jsonObject2.getString("price"));
								item.setPic_url(jsonObject2
										.getString("pic_url"));
								item.setTitle(jsonObject2.getString("title"));
								item.setCommission(jsonObject2
										.getString("commission"));
								item.setNum_iid(jsonObject2.getString("num_iid"));
								items.add(item);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Message msg = handler.obtainMessage();
					msg.obj = jsonArray;
					msg.what = 9;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	private int GetMinValue(int[] array) {
		// Starts at index 0 and moves only on a strictly smaller value, e.g. {120, 80, 80} returns
		// 1.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}
}
