/*
 * Stand-in for the TOP Android SDK's TopApiListener: receives the result of an API call.
 * Written for this project from its callers; not the platform's own code.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

	void onComplete(JSONObject json);

	void onError(ApiError error);

	void onException(Exception e);
}
