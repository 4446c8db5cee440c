/*
 * Stand-in for the Taobao open platform (TOP) Android SDK's TopParameters: the parameters of one
 * API call. Written for this project from its callers; not the platform's own code.
 */
package com.taobao.top.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopParameters {

	private String method;

	private String fields;

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void setMethod(String method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addFields(String fields) {
		this.fields = fields;
	}

	String getMethod() {
		return method;
	}

	String getFields() {
		return fields;
	}

	Map<String, String> getParams() {
		return params;
	}
}
