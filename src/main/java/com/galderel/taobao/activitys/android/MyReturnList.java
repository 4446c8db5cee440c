/*
 * Fetches a paged list of records from a remote endpoint, twenty per request, for the device IMEI,
 * and shows them in a ListView with a load-more footer. onCreate shows a non-cancelable progress
 * dialog and submits the fetch runnable to a single-thread executor. The runnable posts the raw
 * response to the handler, which parses it on the UI thread with Xmlpull.getReturnRecords, appends
 * it to returns and refreshes the adapter. Pressing the footer button raises page and submits the
 * same runnable again, so page and totalpage are shared across the listener, worker and handler.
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

import com.fentezo.wuzhitao.adapter.MyReturnAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.MyRetrun;
import com.fentezo.wuzhitao.model.ReturnRecord;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.DES;
import com.fentezo.wuzhitao.util.Xmlpull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyReturnList extends Activity {
	private ImageView vBack;
	private ListView vListView;
	/**
	 * Single worker thread, so each page request waits for the previous one to finish.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	private List<MyRetrun> returns = new ArrayList<MyRetrun>();
	/**
	 * Holds the batch from the latest response only; returns receives its elements through addAll.
	 */
	private List<MyRetrun> tempreturns = new ArrayList<MyRetrun>();
	MyReturnAdapter adapter;

	// 加载更多
	private Button vButton_footer;
	private LinearLayout vMore_loading;
	private int page = 1;
	/**
	 * Unlike the other list screens, this starts at 0, so the footer check does not treat page 1
	 * as the last page before a response arrives.
	 */
	private int totalpage = 0; // 总页数
	
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myreturnmoney);
		vBack = (ImageView) findViewById(R.id.back);
		vListView = (ListView) findViewById(R.id.returnlist);
		configActions();
		// init creates the adapter and footer that the handler touches, so it has to run before
		// the fetch is submitted.
		init();
		
		// 加载数据
				View view = View.inflate(MyReturnList.this, R.layout.custom_dialog, null);
				TextView label = (TextView) view.findViewById(R.id.dialog_progressText);
				label.setText("正在加载数据...");
				progressDialog = new Dialog(MyReturnList.this, R.style.dialog);
				// The dialog cannot be dismissed by the user and closes only when the handler
				// receives a reply.
				progressDialog.setCancelable(false);
				progressDialog.setContentView(view);
				progressDialog.show();
		service.submit(runnable);
	}

	private void configActions() {
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyReturnList.this.finish();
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
		adapter = new MyReturnAdapter(this, returns);
		vListView.setAdapter(adapter);
		vButton_footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Loading stops only when page equals totalpage; otherwise the next page is
				// requested.
				if (totalpage == page) {
					Toast.makeText(MyReturnList.this, "数据已加载完毕!", Toast.LENGTH_SHORT).show();
				} else {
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
			// Closing the dialog first ensures that a failed request does not leave the screen
			// blocked.
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			// A null Result covers both the exception path in the worker and a null response from
			// getJson.
			if (result == null) {
				Toast.makeText(MyReturnList.this, "网络异常!", Toast.LENGTH_SHORT).show();
				if (returns.size() != 0) {
					// When rows already exist, the failed request was a footer load, so page is
					// reset to the last loaded page and the button returns for a retry.
					page--;
					vButton_footer.setVisibility(View.VISIBLE);
					vMore_loading.setVisibility(View.GONE);
				}
			} else {
				// Clearing the old batch leaves returns intact, since its elements were already
				// copied there.
				tempreturns.clear();
				ReturnRecord returnRecord = Xmlpull.getReturnRecords(result);
				tempreturns = returnRecord.getReturns();
				// Rounds the total count up to pages of 20; for example, a total of 59 gives (59 +
				// 19) / 20 = 3, and a total of 60 also gives 3.
				totalpage = (returnRecord.getTotalcount() + 19) / 20;

				returns.addAll(tempreturns);
				adapter.notifyDataSetChanged();
				// An empty first page shows a toast and keeps the footer hidden.
				if (page == 1 && tempreturns.size() == 0) {
					Toast.makeText(MyReturnList.this, "目前没有数据", Toast.LENGTH_SHORT).show();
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
			map.put("imei", MyApplication.getInstance().getIMEI());
			map.put("method", "commisionRecord");
			map.put("pageSize", "20");
			// The page number is read on the worker thread and already includes any increment from
			// the footer click.
			map.put("pageNum", page + "");
			try {
				DES des = new DES();
				String sec = des.wrapperParameter(map);
				// This screen uses the api path, not jfapi, with the wrapped parameters passed as
				// sec.
				String url = "http://www.shop.example/ROOT1207/api?sec=" + sec;
				String result = HttpConnectionUtil.getJson(url, null);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle b = new Bundle();
				b.putString("Result", result);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Sends a message without data, so the handler finds no Result and reports a
				// network error.
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops accepting new tasks when the activity is destroyed; an in-flight fetch is not
		// interrupted.
		service.shutdown();
	}

}
