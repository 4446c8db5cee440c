/*
 * Shows a paged list of goods from the remote items-get API for a keyword, category id, sort order
 * and optional seller-credit range, and lets the user open or collect each item. Each new query,
 * whether from the search button, the crown filter or the sort strip, resets page to 1, clears
 * totalgoods and calls loadData; the footer button raises page and calls loadMoreData. Both
 * loaders run one at a time on a single background executor and post the raw JSON to handler,
 * tagged 0 for a fresh list or 1 for an appended page. handler parses the item array with Gson and
 * appends it to totalgoods, which the adapter displays, so the footer sits at index
 * totalgoods.size().
 */
package com.galderel.taobao.activitys.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.TaoBaoGoodsAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 搜索列表
 */
public class SearchList extends Activity {

	private ImageView vYellowCrown, vBack, vHome;

	private Button vSearch, vButton_footer;

	private LinearLayout vMore_loading;

	private EditText vInputKey;

	private ImageButton vSort;

	private ListView vListView;

	private Dialog progressDialog;

	/**
	 * Local store used to check and record collected goods by num_iid.
	 */
	WuZhiTaoDao dao;

	/**
	 * Read from the intent only to prefill the input box; requests read the keyword back from the
	 * box text.
	 */
	private String query_keyword;

	/**
	 * One worker thread, so loadData and loadMoreData requests run one after another in submission
	 * order; it is shut down in onDestroy.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	/**
	 * Sent as the sort parameter; holds one of the Constant sort values picked on the sort strip.
	 */
	private String sort = Constant.default_sort;

	/**
	 * 1-based page number sent as page_no; set to 1 by every new query, raised by the footer
	 * button and lowered again when that next page fails.
	 */
	private int page = 1;

	/**
	 * Holds only the most recently parsed page before it is appended to totalgoods.
	 */
	LinkedList<TaoBaoGoods> tempgoods = new LinkedList<TaoBaoGoods>();

	/**
	 * All pages loaded so far for the current query, shown by the adapter; it is changed only in
	 * click listeners and handleMessage, both on the main thread.
	 */
	LinkedList<TaoBaoGoods> totalgoods = new LinkedList<TaoBaoGoods>();

	TaoBaoGoodsAdapter adapter;

	/**
	 * Flipped on each tap of the price zone, so the first tap gives price_desc and later taps
	 * alternate.
	 */
	boolean priceDownOrUp = false;// true-->price_desc 降价 ； false--> price_asc
									// 升价

	private String start_credit = "";// 筛选出卖家信用最小值

	/**
	 * Both credit bounds stay empty unless the crown filter sets them; the search button and every
	 * sort change clear them again.
	 */
	private String end_credit = "";// 筛选出卖家信用最大值

	/**
	 * Overwritten from the intent in onCreate; the search button clears it, while the crown filter
	 * and sort changes keep it.
	 */
	private String query_cid = "";// 从分类中跳转，分类查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the platform rejects the window feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchlist);
		MyApplication.getInstance().addActivity(this);

		vSort = (ImageButton) this.findViewById(R.id.sort_btn);
		vBack = (ImageView) this.findViewById(R.id.backImageView);
		vHome = (ImageView) this.findViewById(R.id.homeImageView);
		vSearch = (Button) this.findViewById(R.id.searchImageButton);
		vYellowCrown = (ImageView) this.findViewById(R.id.yelloHatButton);
		vListView = (ListView) this.findViewById(R.id.searchedlist);
		vInputKey = (EditText) this.findViewById(R.id.keyWordAutoCompleteTextView);

		// Both need the views found above; init also creates the footer views and adapter that the
		// listeners touch when clicked.
		configActions();

		init();

		dao = new WuZhiTaoDao(this);

		query_keyword = getIntent().getStringExtra("KeyWorld");// 关键字查询

		query_cid = getIntent().getStringExtra("CID");// 从分类中跳转，分类查询

		vInputKey.setText(query_keyword);

		View view = View.inflate(SearchList.this, R.layout.custom_dialog, null);
		TextView vProgressText = (TextView) view.findViewById(R.id.dialog_progressText);
		vProgressText.setText("正在加载数据...");

		// Not cancelable, so it stays up until handleMessage dismisses it; loadMoreData also
		// checks whether it is showing to drop stale pages.
		progressDialog = new Dialog(SearchList.this, R.style.dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
		progressDialog.show();

		loadData();
	}

	private void configActions() {
		// 返回
		vBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SearchList.this.finish();
			}
		});
		// 主页
		vHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MyApplication.getInstance().exit();
			}
		});
		// 搜索
		vSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input is rejected with a toast before any state is
				// reset.
				if ("".equals(vInputKey.getText().toString().trim())) {
					Toast.makeText(SearchList.this, "请输入要查找的内容!", Toast.LENGTH_SHORT).show();
				} else {

					progressDialog.show();
					vButton_footer.setVisibility(View.GONE);
					vMore_loading.setVisibility(View.GONE);
					// A new keyword search drops the credit filter and category but keeps the
					// current sort.
					start_credit = "";
					end_credit = "";
					query_cid = "";
					totalgoods.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					loadData();
				}
			}
		});
		// 金皇冠
		vYellowCrown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Restricts seller credit to this range while keeping keyword, category and sort.
				start_credit = "1goldencrown";
				end_credit = "5goldencrown";
				progressDialog.show();
				vButton_footer.setVisibility(View.GONE);
				vMore_loading.setVisibility(View.GONE);
				totalgoods.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadData();
			}
		});

		// 排序方式
		vSort.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The button is split into four equal horizontal zones by touch x; with width 200,
				// x = 120 lies between 100 and 150 and picks the price zone. A touch exactly on a
				// zone edge matches no branch.
				int width = v.getWidth();
				double x = event.getX();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// The default, credit and sales zones do nothing when that order is already
					// active; the price zone always reloads because it flips direction.
					if (x > 0 && x < width * 0.25 && !sort.equals(Constant.default_sort)) {
						sort = Constant.default_sort;// 默认排序
						vSort.setImageResource(R.drawable.sort_return);
						progressDialog.show();
						vButton_footer.setVisibility(View.GONE);
						vMore_loading.setVisibility(View.GONE);
						start_credit = "";
						end_credit = "";
						totalgoods.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						loadData();
					} else if (x > width * 0.25 && x < width * 0.5
							&& !sort.equals(Constant.credit_desc)) {
						sort = Constant.credit_desc;// 信誉
						vSort.setImageResource(R.drawable.sort_credit);
						progressDialog.show();
						vButton_footer.setVisibility(View.GONE);
						vMore_loading.setVisibility(View.GONE);
						start_credit = "";
						end_credit = "";
						totalgoods.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						loadData();
					} else if (x > width * 0.5 && x < width * 0.75) {

						if (priceDownOrUp) {
							priceDownOrUp = false;
							sort = Constant.price_asc;// 价格升
							vSort.setImageResource(R.drawable.sort_price_up);
							progressDialog.show();
							vButton_footer.setVisibility(View.GONE);
							vMore_loading.setVisibility(View.GONE);
							start_credit = "";
							end_credit = "";
							totalgoods.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							loadData();
						} else {

							priceDownOrUp = true;
							sort = Constant.price_desc;// 价格降
							vSort.setImageResource(R.drawable.sort_price_down);
							progressDialog.show();
							vButton_footer.setVisibility(View.GONE);
							vMore_loading.setVisibility(View.GONE);
							start_credit = "";
							end_credit = "";
							totalgoods.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							loadData();
						}
					} else if (x > width * 0.75 && !sort.equals(Constant.commissionVolume_desc)) {
						sort = Constant.commissionVolume_desc;// 销量
						vSort.setImageResource(R.drawable.sort_sale);
						progressDialog.show();
						vButton_footer.setVisibility(View.GONE);
						vMore_loading.setVisibility(View.GONE);
						start_credit = "";
						end_credit = "";
						totalgoods.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						loadData();
					}
				}

				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		// 长按事件上下文菜单
		vListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

				// The footer sits at index totalgoods.size(); it is no goods to collect.
				if (((AdapterContextMenuInfo) menuInfo).position != totalgoods.size()) {
					menu.setHeaderTitle("操作");
					menu.add(1, 1, 1, "收藏");
				}
			}
		});

		vListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Clicks on the footer, at index totalgoods.size(), are ignored.
				if (position != totalgoods.size()) {

					// An empty IMEI sends the user through UIHelper.MsgBoxIslogin, whose callback
					// opens the item with IsLogin false; otherwise the item opens directly with
					// IsLogin true.
					if ("".equals(MyApplication.getInstance().getIMEI())) {

						UIHelper.MsgBoxIslogin(SearchList.this, new SimpleCallback() {

							@Override
							public void exec() {
								Intent intent = new Intent(SearchList.this, TaoBaoKeWebView.class);
								intent.putExtra("TaoBaoKe", totalgoods.get(position));
								intent.putExtra("IsLogin", false);
								startActivity(intent);
							}
						});
					} else {
						Intent intent = new Intent(SearchList.this, TaoBaoKeWebView.class);
						intent.putExtra("TaoBaoKe", totalgoods.get(position));
						intent.putExtra("IsLogin", true);
						startActivity(intent);
					}
				}
			}

		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int itemid = item.getItemId();
		AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = contextMenuInfo.position;

		// Id 1 is the collect entry added in onCreateContextMenu; the footer never gets that menu,
		// so position always indexes totalgoods here.
		switch (itemid) {
		case 1:
			TaoBaoGoods taobao = totalgoods.get(position);
			// A num_iid already stored counts as collected, so duplicates are refused with a toast
			// instead of inserted.
			if (dao.getCountByNumId(taobao.getNum_iid()) > 0) {
				Toast.makeText(this, "已经收藏过!", Toast.LENGTH_SHORT).show();
			} else {
				dao.InsertTaoBao(taobao, "0");
				Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	private void init() {

		// The footer holds the load-more button and a loading row, both hidden until a first page
		// arrives.
		LinearLayout nearby_lv_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		vButton_footer = (Button) nearby_lv_footer.findViewById(R.id.list_bottom_btn);
		vButton_footer.setVisibility(View.GONE);
		vMore_loading = (LinearLayout) nearby_lv_footer.findViewById(R.id.loading);
		vMore_loading.setVisibility(View.GONE);
		// Added before setAdapter, since older Android releases reject addFooterView once an
		// adapter is set.
		vListView.addFooterView(nearby_lv_footer);
		adapter = new TaoBaoGoodsAdapter(this, totalgoods, vListView);
		vListView.setAdapter(adapter);

		vButton_footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				vButton_footer.setVisibility(View.GONE);
				vMore_loading.setVisibility(View.VISIBLE);
				// page is raised before the request so loadMoreData sends the next number;
				// handleMessage lowers it again on a network failure.
				page++;
				loadMoreData();
			}

		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and totalgoods.
	 */
	private Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Both message kinds dismiss the dialog; for load-more it is already hidden, since
			// those results are posted only while it is not showing.
			progressDialog.dismiss();

			// Failure callbacks attach no bundle, so getString yields null, which is what marks a
			// network error.
			String result = msg.getData().getString("Result");

			if (msg.what == 0) {// 第一次加载数据

				if (result == null) {

					Toast.makeText(SearchList.this, "网络异常!", Toast.LENGTH_SHORT).show();
				} else {

					try {

						JSONObject jo = new JSONObject(result);
						// The reply nests total_results and taobaoke_items.taobaoke_item inside
						// taobaoke_items_get_response; a missing key throws and is only logged.
						String itemsGetResponse = jo.getString("taobaoke_items_get_response");
						JSONObject object2 = new JSONObject(itemsGetResponse);
						String total = object2.getString("total_results");

						// Zero results on a fresh load keep the footer hidden; the not-found toast
						// appears only when the list is empty.
						if ("0".equals(total)) {
							adapter.notifyDataSetChanged();
							if (totalgoods.size() == 0) {
								Toast.makeText(SearchList.this, "没有找到相关的商品!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// The footer button appears once a page arrives so the user can ask
							// for the next one.
							vButton_footer.setVisibility(View.VISIBLE);
							String tis = object2.getString("taobaoke_items");
							JSONObject object3 = new JSONObject(tis);
							String ti = object3.getString("taobaoke_item");
							Type listType = new TypeToken<LinkedList<TaoBaoGoods>>() {
							}.getType();
							Gson gson = new Gson();
							tempgoods.clear();
							// Gson reads the taobaoke_item array into a new LinkedList, which is
							// then appended to totalgoods.
							tempgoods = gson.fromJson(ti, listType);
							totalgoods.addAll(tempgoods);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {// 加载更多数据

				// The button comes back after every load-more outcome, so the user can retry or
				// continue.
				vButton_footer.setVisibility(View.VISIBLE);
				vMore_loading.setVisibility(View.GONE);

				if (result == null) {

					// Beyond page 10 a null result is reported as all data loaded, and page is
					// left raised.
					if (page > 10) {
						Toast.makeText(SearchList.this, "数据加载完毕!", Toast.LENGTH_SHORT).show();
					} else {
						// Otherwise the increment from the footer click is undone, e.g. 4 back to
						// 3, so the next click requests the same page again.
						if (totalgoods.size() != 0) {
							page -= 1;
						}
						Toast.makeText(SearchList.this, "网络异常!", Toast.LENGTH_SHORT).show();
					}

				} else {

					try {

						JSONObject jo = new JSONObject(result);
						String itemsGetResponse = jo.getString("taobaoke_items_get_response");
						JSONObject object2 = new JSONObject(itemsGetResponse);
						String total = object2.getString("total_results");

						// A zero total on a later page is reported as the end of the data; page
						// stays at the raised value.
						if ("0".equals(total)) {

							adapter.notifyDataSetChanged();
							Toast.makeText(SearchList.this, "数据已加载完毕!", Toast.LENGTH_SHORT)
									.show();
						} else {

							String tis = object2.getString("taobaoke_items");
							JSONObject object3 = new JSONObject(tis);
							String ti = object3.getString("taobaoke_item");
							Type listType = new TypeToken<LinkedList<TaoBaoGoods>>() {
							}.getType();
							Gson gson = new Gson();
							tempgoods.clear();
							tempgoods = gson.fromJson(ti, listType);
							totalgoods.addAll(tempgoods);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	};

	/**
	 * Fetches the current page for the current query on the executor; every outcome posts what =
	 * 0, and only onComplete attaches the JSON as Result.
	 */
	private void loadData() {

		service.submit(new Runnable() {

			@Override
			public void run() {

				TopParameters params = new TopParameters();
				params.setMethod("taobao.taobaoke.items.get");
				// Keyword, sort, page, credit range and cid are read when the task runs on the
				// worker thread, not when it was submitted.
				params.addParam("keyword", vInputKey.getText().toString().trim());
				params.addParam("sort", sort);
				params.addParam("page_no", page + "");
				// 20 items per page, so page n covers items 20(n-1)+1 through 20n; page 3 covers
				// items 41 to 60.
				params.addParam("page_size", "20");
				params.addParam("is_mobile", "true");
				params.addParam("start_credit", start_credit);
				params.addParam("end_credit", end_credit);
				params.addParam("cid", query_cid);
				params
						.addFields("num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");

				// The listener callbacks only build messages; all parsing and view changes happen
				// later in handleMessage on the main thread.
				MainActivity.client.api(params, null, new TopApiListener() {

					@Override
					public void onException(Exception e) {

						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(ApiError error) {

						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);

					}

					@Override
					public void onComplete(JSONObject json) {

						Message msg = handler.obtainMessage();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("Result", json.toString());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}, false);
			}

		});
	}

	/**
	 * Same request as loadData for the raised page, but results post what = 1 and are dropped
	 * while the progress dialog shows, so a page still in flight when a new query starts is not
	 * appended to the new list.
	 */
	private void loadMoreData() {

		service.submit(new Runnable() {

			@Override
			public void run() {

				TopParameters params = new TopParameters();
				params.setMethod("taobao.taobaoke.items.get");
				params.addParam("keyword", vInputKey.getText().toString().trim());
				params.addParam("sort", sort);
				params.addParam("page_no", page + "");
				params.addParam("page_size", "20");
				params.addParam("is_mobile", "true");
				params.addParam("start_credit", start_credit);
				params.addParam("end_credit", end_credit);
				params.addParam("cid", query_cid);
				params
						.addFields("num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");

				MainActivity.client.api(params, null, new TopApiListener() {

					@Override
					public void onException(Exception e) {

						Message msg = handler.obtainMessage();
						msg.what = 1;
						if (!progressDialog.isShowing()) {
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onError(ApiError error) {

						Message msg = handler.obtainMessage();
						msg.what = 1;
						if (!progressDialog.isShowing()) {
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onComplete(JSONObject json) {

						Message msg = handler.obtainMessage();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("Result", json.toString());
						msg.setData(bundle);

						if (!progressDialog.isShowing()) {
							handler.sendMessage(msg);
						}
					}
				}, false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the executor from taking new requests; a task already running may still post to
		// handler afterwards.
		service.shutdown();
	}

}
