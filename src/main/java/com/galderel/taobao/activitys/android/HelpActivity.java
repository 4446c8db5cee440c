/*
 * Runs a help screen whose five rows each trigger one action in onClick: a web page, an about
 * dialog, feedback, a version check or cache deletion. The version check and cache deletion run on
 * background threads. The version check shares progressDialog with the UI thread, which shows it
 * before the request and dismisses it when the reply is handled.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.UpdateManager;
import com.fentezo.wuzhitao.util.Util;
import com.umeng.fb.UMFeedbackService;

import java.io.File;

public class HelpActivity extends Activity implements View.OnClickListener {
	 private RelativeLayout vAbout,vFeedBack,vUpdate,vViewPoint,vClearCache;
	 /**
	  * Built once in onCreate and reused by each update tap; its shown state also tells the fetch
	  * thread whether the result is still wanted.
	  */
	 private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		vAbout = (RelativeLayout) findViewById(R.id.about);
		vFeedBack = (RelativeLayout) findViewById(R.id.feedback);
		vUpdate = (RelativeLayout)findViewById(R.id.update);
		vViewPoint = (RelativeLayout) findViewById(R.id.viewpoint);
		vClearCache = (RelativeLayout) findViewById(R.id.clearcache);
		vAbout.setOnClickListener(this);
		vFeedBack.setOnClickListener(this);
		vUpdate.setOnClickListener(this);
		vViewPoint.setOnClickListener(this);
		vClearCache.setOnClickListener(this);
		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_progressText);
		textView.setText("正在获取最新版本...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);
	}

	@Override
	public void onClick(View arg0) {
        // Each case matches one of the rows registered in onCreate; other ids do nothing.
        switch (arg0.getId()) {
		case R.id.viewpoint:
			Intent intent = new Intent(HelpActivity.this, ADWebView.class);
			intent.putExtra("UpdateUserInfo", false);
			intent.putExtra("Url", "http://www.shop.example/mobile/jfgz.html");
			startActivity(intent);
			break;
		case R.id.about:
           showAboutDialog();
			break;
		case R.id.feedback:
			UMFeedbackService.setGoBackButtonVisible();
			//打开反馈页面,参数为应用上下文的Context类型变量
			UMFeedbackService.openUmengFeedbackSDK(HelpActivity.this);
			break;
		case R.id.update:
			// Shown before the thread starts, so it is already visible when the thread checks
			// isShowing.
			progressDialog.show();
			getNewVersion();
			break;
		case R.id.clearcache:
			Toast.makeText(HelpActivity.this, "正在删除中...", Toast.LENGTH_SHORT).show();
			// Deletion runs off the UI thread; no message follows when it finishes.
			new Thread(){
				public void run() {
					super.run();
					Util.deletefile(new File(Constant.PATH));
				};
			}.start();
			break;
		default:
			break;
		}
	}
	private void showAboutDialog() {
		new AlertDialog.Builder(this).setTitle("关于本软件")
		.setMessage(R.string.about).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {					
			}
		}).show();
	}
	//获取最新版本号
	private void getNewVersion(){
		new Thread(){
			public void run() {
				super.run();
				// A blocking network call, which is why it runs on this worker thread.
				final String newversion = HttpConnectionUtil.getJson("http://www.shop.example/mobilebase/Softversion_visit.action?name=5zhitao_android_01", null);
				// If the dialog was closed meanwhile, e.g. by the back key, the reply is dropped.
				if(progressDialog.isShowing()){
					// Dialog and toast calls must run on the UI thread, so the rest is posted
					// there.
					runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							progressDialog.dismiss();
							System.out.println("---- "+newversion);
							// A null reply is reported as a network failure; otherwise the raw
							// reply goes to UpdateManager.
							if(newversion != null){
								new UpdateManager(HelpActivity.this).checkUpdateInfo(newversion, 1);
							}else{
								Toast.makeText(HelpActivity.this, "网络异常,更新失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}		
			}
		}.start();
	}
}
