/*
 * Performs a blocking GET and returns the whole body decoded as UTF-8, or null on any status other
 * than 200 or any exception; the params map is never read.
 */
package com.fentezo.wuzhitao.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP请求工具
 */
public class HttpConnectionUtil {

	/**
	 * GET请求,返回响应内容;网络异常或者服务器出错时返回null。参数都已拼在url中,params为null
	 */
	public static String getJson(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting fails after 10 seconds and each read after 20; both throw and end in the
			// null return below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A status such as 204 or 404 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
