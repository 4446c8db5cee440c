/*
 * Shows an ad page in a WebView with a loading dialog. onCreate reads the Url and UpdateUserInfo
 * extras, turns on zoom and JavaScript, builds the dialog and calls load. load sends message 0
 * from a worker thread to show the dialog, then posts the loadUrl back to the handler. The WebView
 * clients send message 1 to dismiss the dialog once progress passes 70 or an error arrives.
 * Leaving by the back button or by any key finishes the activity, first broadcasting the user-info
 * update when UpdateUserInfo was true.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * 显示广告的WebView
 *
 */
public class ADWebView extends Activity {

	private WebView vWebView;

	private Button vBack;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adwebview);
		vWebView = (WebView) findViewById(R.id.webView);
		vBack = (Button) findViewById(R.id.backImageView);
		configActions();
		query_url = getIntent().getStringExtra("Url");
		query_isUpdate = getIntent().getBooleanExtra("UpdateUserInfo", false);
		WebSettings webSettings = vWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
	    
		View layout = View.inflate(this, R.layout.custom_dialog, null);
		TextView textView = (TextView) layout.findViewById(R.id.dialog_progressText);
		textView.setText("正在加载...");
		// The dialog must exist before load runs, since message 0 shows it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(layout);
		load(vWebView, query_url);
	}

	private String query_url;
	private boolean query_isUpdate;

	/**
	 * 配置按钮的响应事件
	 */
	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at click time, so it sees the value onCreate assigns after configActions
				// has already installed this listener.
				if (query_isUpdate) {
					// 发送更新信息的广播
					Intent intent = new Intent("com.fentezo.wuzhitao.userinfo");
					sendBroadcast(intent);
					finish();
				} else {
					finish();
				}
			}
		});
		vWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same WebView and returns true, so links stay in
				// this view instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				handler.sendEmptyMessage(1);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
		vWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: progress updates of 50 and then 80 leave the dialog up at 50 and
				// dismiss it at 80, before the page reaches 100.
				if (newProgress > 70) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	/**
	 * 加载网址到WebView中进行显示
	 * @param view
	 * @param url
	 */
	private void load(final WebView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// WebView methods run on the UI thread only.
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the UI thread, so its messages run there: 0 shows the loading
	 * dialog, 1 dismisses it, and other codes change nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 1:
				dialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for whatever key is pressed, not only back; as with the back button, the broadcast
		// goes out before finish.
		if (query_isUpdate) {
			// 发送更新信息的广播
			Intent intent = new Intent("com.fentezo.wuzhitao.userinfo");
			sendBroadcast(intent);
			finish();
		} else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
