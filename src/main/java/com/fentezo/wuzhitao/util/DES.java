/*
 * Turns a parameter map into a k=v&k=v string with URL-encoded values, encrypts its UTF-8 bytes
 * with DES in ECB mode with PKCS5 padding, and encodes the result as URL-safe Base64 without line
 * breaks or padding. Keys are appended unencoded and in the map's iteration order, so the same
 * pairs can give different output from differently ordered maps.
 */
package com.fentezo.wuzhitao.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口参数加密：参数拼成k=v&k=v后用DES加密,再转成可以放在URL中的Base64
 */
public class DES {

	private static final String KEY = "5zhitao!";

	public String wrapperParameter(Map<String, String> map) throws Exception {
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (params.length() > 0) {
				params.append('&');
			}
			// Example: {a=1, b=x y} becomes a=1&b=x+y, since URLEncoder turns a space into a plus;
			// a null value makes encode throw, and the exception reaches the caller.
			params.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		byte[] encrypted = cipher.doFinal(params.toString().getBytes("UTF-8"));
		// URL_SAFE uses - and _ in place of + and /, so the result can go into a URL without
		// further encoding.
		return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
