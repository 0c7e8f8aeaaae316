package com.mirolio.pay.http;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Callbacks of one AsyncHttpUtils request, all run on the main thread: onStart, then onSuccess
 * (a 2xx reply whose body is a JSON object) or onFailure (anything else), then onFinish.
 */
public class JsonHttpResponseHandler {

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	/**
	 * statusCode is 0 and headers null when no reply came; responseString is the body, if any.
	 */
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.w("JsonHttpResponseHandler", "request failed: " + statusCode + " " + responseString, throwable);
	}
}
