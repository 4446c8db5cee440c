/*
 * Displays the user's withdrawal records as a paged list that loads 20 records per request.
 * onCreate sets up the list, its footer and the adapter, shows a progress dialog and submits the
 * runnable to a single-thread executor. The runnable sends the current page number to the server
 * and posts the reply string to the handler, which parses it on the main thread and appends the
 * records to the list the adapter reads. The footer button increments page and submits the same
 * runnable again.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.TiXianAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TiXian;
import com.fentezo.wuzhitao.model.TotalTiXian;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.DES;
import com.fentezo.wuzhitao.util.Xmlpull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的提现记录
 */
public class MyTiXianList extends Activity {

	private ListView vListView;
	private ImageView vBack;
	TiXianAdapter adapter;
	private Dialog progressDialog;
	private Button vButton_footer;
	private LinearLayout vMore_loading;
	/**
	 * A single thread runs fetches one at a time in submit order; it is shut down in onDestroy.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	private int page = 1;
	private int totalpage = 0;
	private List<TiXian> tiXians = new ArrayList<TiXian>();
	private List<TiXian> tempTiXians = new ArrayList<TiXian>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytixian);
		vListView = (ListView) findViewById(R.id.tixianlist);

		vBack = (ImageView) findViewById(R.id.back);
		configActions();
		init();
		// 显示加载中...
		View view = View.inflate(this, R.layout.custom_dialog, null);
		((TextView) view.findViewById(R.id.dialog_progressText))
				.setText("正在加载数据...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);
		progressDialog.show();
		service.submit(runnable);
	}

	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			// Result is null both when the fetch threw (the empty message carries no "Result") and
			// when getJson returned null.
			if (result == null) {
				Toast.makeText(MyTiXianList.this, "网络异常！", Toast.LENGTH_SHORT).show();
				// After a failed later page, page is rolled back so the next footer tap asks for
				// the same page again; on an empty list the footer stays hidden.
				if (tiXians.size() != 0) {
					page = page - 1;
					vButton_footer.setVisibility(View.VISIBLE);
					vMore_loading.setVisibility(View.GONE);
				}
			} else {
				tempTiXians.clear();
				TotalTiXian totalTiXian = Xmlpull.getTiXians(result);
				tempTiXians = totalTiXian.getTiXians();
				// Rounds up to whole pages of 20, e.g. total 41 gives (41 + 19) / 20 = 3, and
				// total 0 gives 0.
				totalpage = (totalTiXian.getTotal() + 19) / 20;
				// tiXians is the list handed to the adapter in init, so appending here and
				// notifying refreshes the rows.
				tiXians.addAll(tempTiXians);
				adapter.notifyDataSetChanged();
				// An empty first page only shows a toast and leaves the footer hidden, so no
				// further page can be requested.
				if (page == 1 && tempTiXians.size() == 0) {
					Toast.makeText(MyTiXianList.this, "目前没有数据", Toast.LENGTH_SHORT)
							.show();
				} else {
					vButton_footer.setVisibility(View.VISIBLE);
					vMore_loading.setVisibility(View.GONE);
				}
			}
		};
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "withdrawsRecord");
			map.put("imei", MyApplication.getInstance().getIMEI());
			// page is read when the task runs, so it already holds the value the footer click
			// incremented.
			map.put("pageNum", page + "");
			map.put("pageSize", "20");
			try {
				DES des = new DES();
				String sec = des.wrapperParameter(map);
				String result = HttpConnectionUtil
						.getJson("http://mall.example/ROOT1207/api?sec="
								+ sec, null);
				Message message = handler.obtainMessage();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("Result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		service.shutdown();
	}

	private void init() {
		LinearLayout nearby_lv_footer = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.list_footer, null);
		vButton_footer = (Button) nearby_lv_footer
				.findViewById(R.id.list_bottom_btn);
		vButton_footer.setVisibility(View.GONE);
		vMore_loading = (LinearLayout) nearby_lv_footer
				.findViewById(R.id.loading);
		vMore_loading.setVisibility(View.GONE);
		vListView.addFooterView(nearby_lv_footer);
		adapter = new TiXianAdapter(tiXians, this);
		vListView.setAdapter(adapter);
		vButton_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Equality means the last page has been fetched, e.g. page 3 of 3 only shows the
				// toast.
				if (totalpage == page) {
					Toast.makeText(MyTiXianList.this, "数据已加载完毕!",
							Toast.LENGTH_SHORT).show();
				} else {
					vButton_footer.setVisibility(View.GONE);
					vMore_loading.setVisibility(View.VISIBLE);
					page++; // 页数加一
					service.submit(runnable);
				}
			}
		});
	}
}
