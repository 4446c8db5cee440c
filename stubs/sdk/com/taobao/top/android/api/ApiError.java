/*
 * Stand-in for the TOP Android SDK's ApiError: the error_response of an API call.
 * Written for this project from its callers; not the platform's own code.
 */
package com.taobao.top.android.api;

public class ApiError {

	private String errorCode;

	private String msg;

	public ApiError(String errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return errorCode + ": " + msg;
	}
}
