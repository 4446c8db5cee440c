/*
 * Stand-in for the TOP Android SDK's TopAndroidClient. api() sends the call over HTTP to the TOP
 * gateway and hands on the reply; authorize() is a plain sign-in stand-in that opens the sign-in
 * page, which redirects to the app's callback URI (scheme = the app's package name). Written for
 * this project from its callers; not the platform's own code.
 */
package com.taobao.top.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class TopAndroidClient {

	static final String GATEWAY = "http://gw.api.taobao.example/router/rest";

	static final String AUTHORIZE = "http://oauth.taobao.example/authorize";

	private String appKey;

	private TopAndroidClient(String appKey) {
		this.appKey = appKey;
	}

	public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
		return new TopAndroidClient(appKey);
	}

	/** 打开淘宝登录页,登录后跳回应用的回调地址 */
	public void authorize(Activity activity) {
		String callback = activity.getPackageName() + "://authorize";
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AUTHORIZE + "?client_id=" + appKey
				+ "&redirect_uri=" + Uri.encode(callback))));
	}

	public void api(final TopParameters params, Long userId, final TopApiListener listener, boolean async) {
		Runnable call = new Runnable() {
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(get(params));
				} catch (Exception e) {
					listener.onException(e);
					return;
				}
				JSONObject error = json.optJSONObject("error_response");
				if (error != null) {
					listener.onError(new ApiError(error.optString("code"), error.optString("msg")));
				} else {
					listener.onComplete(json);
				}
			}
		};
		if (async) {
			new Thread(call).start();
		} else {
			call.run();
		}
	}

	private String get(TopParameters params) throws Exception {
		StringBuilder url = new StringBuilder(GATEWAY).append("?format=json&v=2.0&app_key=").append(appKey)
				.append("&method=").append(params.getMethod());
		if (params.getFields() != null) {
			url.append("&fields=").append(URLEncoder.encode(params.getFields(), "UTF-8"));
		}
		for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				url.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
