/*
 * Shows a product's click URL in a WebView with a points label, a favourite button and
 * shake-to-favourite. The product comes in the "TaoBaoKe" extra, and the IsLogin extra decides
 * whether the URL gets a mobile token and device id. handler shows the loading dialog on what=0
 * and hides it on what=1, sent when page progress passes 70 or a load error occurs. A shake stops
 * the detector, vibrates, and two seconds later saves the product, plays a sound and restarts the
 * detector. onDestroy stops the detector, drops pending handler work and releases the SoundPool.
 */
package com.galderel.taobao.activitys.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;
import com.fentezo.wuzhitao.util.ShakeDetector;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.MessageFormat;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class TaoBaoKeWebView extends Activity {

	private Button vBack;
	private Button vCollect;
	private TextView vReturnMoney;
	private WebView vWebView;
	private TaoBaoGoods query_taobaoke;
	private boolean query_isLogin = false;
	private Dialog progressDialog;
	private LinearLayout vAlert_layout;
	WuZhiTaoDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobaowebview);
		vBack = (Button) findViewById(R.id.backImageView);
		vCollect = (Button) findViewById(R.id.shoucangImageView);
		vReturnMoney = (TextView) findViewById(R.id.itemReturnBackTextView);
		vWebView = (WebView) findViewById(R.id.webView);
		vAlert_layout = (LinearLayout) findViewById(R.id.alertlog);
		// Must exist before configActions, which registers the shake listener on it.
		shakeDetector = new ShakeDetector(TaoBaoKeWebView.this);

		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		configActions();

		dao = new WuZhiTaoDao(this);
		// The hint overlay is shown until the user touches it once, and the flag is kept in the
		// application object.
		if (MyApplication.getInstance().isGoodsAlertSeen()) {
			vAlert_layout.setVisibility(View.GONE);
		} else {
			vAlert_layout.setVisibility(View.VISIBLE);
		}
		// Required extra: a missing product makes the next line throw.
		query_taobaoke = (TaoBaoGoods) getIntent().getSerializableExtra(
				"TaoBaoKe");
		query_isLogin = getIntent().getBooleanExtra("IsLogin", false);
		// Points = price × per-unit points, e.g. price "12.5" and points "3" give 37.5, which df
		// prints as "38" (no decimals, half-even). A non-integer points value makes parseInt
		// throw.
		double point = Double.parseDouble(query_taobaoke.getPrice())
				* Integer.parseInt(MyApplication.getInstance().getJifen());
		vReturnMoney.setText("赠送积分：" + df.format(point));
		
		// 获得WebView的属性
		WebSettings webSettings = vWebView.getSettings();
		// 应该有缩放控件
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);

		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_progressText);
		textView.setText("正在加载中...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);
		// sid is the mobile token when it is non-empty, otherwise "t" plus a 14-digit
		// yyyyMMddHHmmss timestamp plus "0". Only the logged-in URL also carries unid, the device
		// IMEI.
		String url = null;
		if (query_isLogin) {
			String sid = null;
			if ("".equals(MyApplication.getInstance().getMobileToken())) {
				String time = MessageFormat.format("{0,date,yyyyMMddHHmmss}",
						new Date(System.currentTimeMillis()));
				sid = "t" + time + "0";
			} else {
				sid = MyApplication.getInstance().getMobileToken();
			}
			url = query_taobaoke.getClick_url() + "&ttid="
					+ "YOUR_TTID" + "&sid=" + sid
					+ "&unid=" + MyApplication.getInstance().getIMEI();
		} else {
			String time = MessageFormat.format("{0,date,yyyyMMddHHmmss}",
					new Date(System.currentTimeMillis()));
			String sid = "t" + time + "0";
			url = query_taobaoke.getClick_url() + "&ttid="
					+ "YOUR_TTID" + "&sid=" + sid;
		}
		// 载入网页内容
		load(vWebView, url);
		// 初始化SoundPool，最多同时播放10个音频流
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		// 加载音频文件，得到的整数值在播放时作为play方法的第一个参数
		sourceid = soundPool.load(this, R.raw.shaking, 0);
	}

	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link clicked in the page is loaded in this WebView instead of being handed
				// to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// An error also closes the dialog, so it is not left up when progress never passes
				// 70.
				handler.sendEmptyMessage(1);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		vWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Fires on each progress update above 70, and each one just dismisses the dialog
				// again.
				if (newProgress > 70) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// Returns false so the touch still reaches other views after the overlay hides.
		vAlert_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				MyApplication.getInstance().setGoodsAlertSeen(true);
				vAlert_layout.setVisibility(View.GONE);

				return false;
			}
		});
		vCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Duplicates are detected by num_iid. Button saves pass "1" and shake saves pass
				// "0".
				if (dao.getCountByNumId(query_taobaoke.getNum_iid()) > 0) {
					Toast.makeText(TaoBaoKeWebView.this, "已经收藏过!",
							Toast.LENGTH_SHORT).show();
				} else {
					dao.InsertTaoBao(query_taobaoke, "1");
					Toast.makeText(TaoBaoKeWebView.this, "收藏成功!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				// Stopping the detector during the two-second delay keeps repeated shakes from
				// queuing more saves.
				shakeDetector.stop();
				startVibrato(); // 开始 震动
				// Posted to handler, so the DAO call and toasts run on the main thread.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (dao.getCountByNumId(query_taobaoke.getNum_iid()) > 0) {
							Toast.makeText(TaoBaoKeWebView.this, "已经收藏过!",
									Toast.LENGTH_SHORT).show();
						} else {
							dao.InsertTaoBao(query_taobaoke, "0");
							Toast.makeText(TaoBaoKeWebView.this, "收藏成功!",
									Toast.LENGTH_SHORT).show();
						}
						// 开始 音乐
						startSound();
						mVibrator.cancel();
						shakeDetector.start();
					}
				}, 2000);

			}
		});
	}

	DecimalFormat df = new DecimalFormat("###");

	/**
	 * 异步加载网页内容 避免网络访问导致界面卡顿
	 */
	private void load(final WebView view, final String url) {

		// Both the show-dialog message and the loadUrl runnable go through the same handler queue,
		// so the dialog is requested before loading starts.
		new Thread() {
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

	ShakeDetector shakeDetector = null;
	Vibrator mVibrator; // 震动

	/** 声明一个SoundPool类型的变量 **/
	SoundPool soundPool;
	/** 声音实际加载出来的整数值 **/
	int sourceid = 0;

	/** 播放声音 **/
	public void startSound() {
		/***
		 * play方法的参数 第一个，整形，所加载声音的易用值 第二个，float型，左耳机的音量，范围 = 0.0 to 1.0 第三个，float型也是音量但是是右耳机
		 * 第四个，整形，优先级，0为最低 第五个，整形，循环次数，0为不循环，-1为永远，所以用1就播放2次 第六个，比例，正常比例为1
		 ***/
		soundPool.play(sourceid, 1f, 1f, 0, 0, 1);
	}

	// 震动
	public void startVibrato() { // 定义震动
		// Off 500 ms, on 200, off 500, on 200 — 1400 ms in all, which ends before the 2000 ms
		// delayed save, and cancel follows there.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个{}里面是节奏数组,
																	// 第二个参数为开始重复的下标，-1为不重复，非-1为从pattern的指定下标开始重复
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shakeDetector != null) {
			shakeDetector.stop();
		}
		// A shake's delayed save must not run, and restart the detector, after this.
		handler.removeCallbacksAndMessages(null);
		// After release, the stored sourceid can no longer be played.
		soundPool.release();
	}

	/**
	 * 异步消息方式显示/关闭加载对话框
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0 shows and 1 dismisses the loading dialog, and other codes are ignored.
			switch (msg.what) {
			case 0: {
				progressDialog.show();
				break;
			}
			case 1: {
				progressDialog.dismiss();
				break;
			}
			}

			super.handleMessage(msg);
		}
	};
}
