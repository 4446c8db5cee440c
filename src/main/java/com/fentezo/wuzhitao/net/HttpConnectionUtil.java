package com.fentezo.wuzhitao.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具
 */
public class HttpConnectionUtil {

	/**
	 * GET请求,返回响应内容;网络异常或者服务器出错时返回null
	 */
	public static String getJson(String url, Map<String, String> params) {
		try {
			StringBuilder address = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					address.append(address.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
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
