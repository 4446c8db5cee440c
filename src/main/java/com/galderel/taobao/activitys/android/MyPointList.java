/*
 * Loads a paged list of records from a remote endpoint, twenty per request, for the device IMEI. A
 * single-thread executor runs the fetch runnable, which sends the raw response string to the
 * handler. The handler parses it on the UI thread with Xmlpull.getPoint, appends the rows to
 * myPoints and updates the footer. The first fetch is submitted from onCreate, and later ones come
 * from the footer button, which raises page first. page, totalpage and the lists are shared state
 * between these three pieces.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.MyPointAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.MyPoint;
import com.fentezo.wuzhitao.model.TotalPoint;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.DES;
import com.fentezo.wuzhitao.util.Xmlpull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyPointList extends Activity {
	private ImageView vBack;
	private ListView vListView;
	/**
	 * A single thread runs fetches in submission order, so two page requests are never in flight
	 * together.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	// 加载更多
	private Button vButton_footer;
	private LinearLayout vMore_loading;
	/**
	 * Starts at 1 and always names the page the next or current request asks for.
	 */
	private int page = 1;
	/**
	 * Starting at 1 means the footer says everything is loaded until a response reports a larger
	 * total.
	 */
	private int totalpage = 1; // 总页数

	private List<MyPoint> myPoints = new ArrayList<MyPoint>();// 正规集合
	/**
	 * Replaced on each success by the parsed batch; myPoints keeps its own copies of the
	 * references through addAll.
	 */
	private List<MyPoint> tempmyPoints = new ArrayList<MyPoint>();// 临时存放集合.
	MyPointAdapter adapter;
	
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypoint);

		vBack = (ImageView) findViewById(R.id.back);
		vListView = (ListView) findViewById(R.id.pointlist);
		configActions();
		// The footer and adapter must exist before the first response arrives, so init runs before
		// the fetch is submitted.
		init();
		// 加载数据
		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView label = (TextView) view.findViewById(R.id.dialog_progressText);
		label.setText("正在加载数据...");
		progressDialog = new Dialog(MyPointList.this, R.style.dialog);
		progressDialog.setContentView(view);
		progressDialog.show();
		service.submit(runnable);
		
	}

	private void configActions() {
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPointList.this.finish();
			}
		});
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout nearby_lv_footer = (LinearLayout) inflater.inflate(R.layout.list_footer, null);

		vButton_footer = (Button) nearby_lv_footer.findViewById(R.id.list_bottom_btn);
		vButton_footer.setVisibility(View.GONE);

		vMore_loading = (LinearLayout) nearby_lv_footer.findViewById(R.id.loading);
		vMore_loading.setVisibility(View.GONE);

		vListView.addFooterView(nearby_lv_footer);
		adapter = new MyPointAdapter(myPoints, this);
		vListView.setAdapter(adapter);
		vButton_footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Equality is the only stop condition, so it relies on totalpage having been set
				// by a previous response.
				if (totalpage == page) {
					Toast.makeText(MyPointList.this, "数据已加载完毕!", Toast.LENGTH_SHORT).show();
				} else {
					// Swaps the button for the loading row until the handler restores it.
					vButton_footer.setVisibility(View.GONE);
					vMore_loading.setVisibility(View.VISIBLE);
					page++;
					service.submit(runnable);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each reply closes the dialog; after the first load this is a no-op for footer
			// fetches.
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			// A null Result means the request failed, either through an exception in the worker or
			// a null return from getJson.
			if (result == null) {
				Toast.makeText(MyPointList.this, "网络异常!", Toast.LENGTH_SHORT).show();
				if (myPoints.size() != 0) {
					// Only a footer load can fail while rows are present, so the increment it made
					// is rolled back to allow a retry of the same page.
					page--;
					vButton_footer.setVisibility(View.VISIBLE);
					vMore_loading.setVisibility(View.GONE);
				}
			} else {
				tempmyPoints.clear();
				TotalPoint totalPoint = Xmlpull.getPoint(result);
				tempmyPoints = totalPoint.getMyPoints();
				// Ceiling division by the page size: a total of 21 gives 40 / 20 = 2 pages, and a
				// total of 0 gives 0.
				totalpage = (totalPoint.getTotalcount() + 19) / 20;

				myPoints.addAll(tempmyPoints);
				adapter.notifyDataSetChanged();
				// With no rows on the first page the footer stays hidden and a toast is shown
				// instead.
				if (page == 1 && tempmyPoints.size() == 0) {
					Toast.makeText(MyPointList.this, "目前没有数据", Toast.LENGTH_SHORT).show();
				} else {
					vButton_footer.setVisibility(View.VISIBLE);
					vMore_loading.setVisibility(View.GONE);
				}

			}
		}
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "pointsRecords");
			map.put("imei", MyApplication.getInstance().getIMEI());
			map.put("pageSize", "20");
			// The page value is the one the click listener set just before submitting this
			// runnable.
			map.put("pageNum", page + "");
			try {
				DES des = new DES();
				String sec = des.wrapperParameter(map);
				String url = "http://www.shop.example/ROOT1207/jfapi?sec=" + sec;
				String result = HttpConnectionUtil.getJson(url, null);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("Result", result);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// The empty Bundle on this message makes getString return null in the handler,
				// sending it down the failure path.
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Prevents new fetches after the activity ends; a running task can still finish and post
		// its result.
		service.shutdown();
	}

}
