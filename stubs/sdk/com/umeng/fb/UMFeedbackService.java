/*
 * Stand-in for the Umeng feedback SDK's UMFeedbackService: a plain feedback box (a text field,
 * 提交, and 返回 when the go-back button was asked for) that posts the text to the feedback
 * server. Written for this project from its callers; not Umeng's own code.
 */
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UMFeedbackService {

	static final String FEEDBACK_URL = "http://fb.umeng.example/feedback";

	private static boolean goBackButtonVisible = false;

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText content = new EditText(context);
		content.setHint("请输入您的意见或建议");
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("意见反馈").setView(content)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = content.getText().toString().trim();
						if (text.length() == 0) {
							Toast.makeText(context, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							send(context, text);
						}
					}
				});
		if (goBackButtonVisible) {
			builder.setNegativeButton("返回", null);
		}
		builder.show();
	}

	private static void send(final Context context, final String text) {
		new Thread() {
			public void run() {
				boolean sent;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(text.getBytes("UTF-8"));
					out.close();
					sent = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
				} catch (Exception e) {
					sent = false;
				}
				final String message = sent ? "反馈已提交,谢谢!" : "网络异常,提交失败";
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
