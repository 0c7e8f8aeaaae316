/*
 * Sends one JSON body by HTTP POST on a daemon thread and hands the outcome back through the main
 * looper. The caller's JsonHttpResponseHandler gets onStart, then either onSuccess or onFailure,
 * then onFinish. All of these run on the main thread. Only a 2xx reply whose body parses as a JSON
 * object counts as success. The transaction code travels in a request header.
 */
package com.mirolio.pay.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirolio.pay.common.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a message to the payment platform (Common.TESTPAYAPI) on a background thread and reports
 * the reply to a JsonHttpResponseHandler on the main thread.
 */
public class AsyncHttpUtils {

	/** Request header carrying the transaction code (Common.UPPORDERNO ...). */
	public static final String TRANS_CODE = "transCode";
	private static final int TIMEOUT = 30000;

	public static void post(Context context, final String body, final JsonHttpResponseHandler handler, final String code) {
		final Handler main = new Handler(Looper.getMainLooper());
		// The address is read once, at call time, so a later change to Common.TESTPAYAPI does not
		// touch a request already under way.
		final String url = Common.TESTPAYAPI;
		// onStart is queued on the main looper before the worker starts, and the looper runs its
		// messages in order. So onStart always runs before the result callbacks queued later.
		main.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				Header[] headers = null;
				String text = null;
				Throwable error = null;
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					conn.setRequestProperty(TRANS_CODE, code);
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes(StandardCharsets.UTF_8));
					out.close();
					status = conn.getResponseCode();
					headers = headers(conn.getHeaderFields());
					// Replies with status 400 or more keep their body in the error stream. That
					// stream may be null, which leaves text null.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? null : read(in);
					conn.disconnect();
					// Any status outside 2xx leaves json null, so the handler gets onFailure with
					// the status, the headers and the body, and a null throwable.
					if (status >= 200 && status < 300) {
						json = new JSONObject(text);
					}
				} catch (IOException e) {
					error = e;
				} catch (JSONException e) {
					error = e;
				}
				// Final copies are made so the main-thread Runnable can capture them. After an
				// IOException, status stays 0 and headers stay null.
				final int fStatus = status;
				final Header[] fHeaders = headers;
				final String fText = text;
				final Throwable fError = error;
				final JSONObject fJson = json;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (fJson != null) {
							handler.onSuccess(fStatus, fHeaders, fJson);
						} else {
							handler.onFailure(fStatus, fHeaders, fText, fError);
						}
						handler.onFinish();
					}
				});
			}
		}, "pay-http");
		// As a daemon, the worker does not keep the process alive while it waits on the timeouts.
		thread.setDaemon(true);
		thread.start();
	}

	private static Header[] headers(Map<String, List<String>> fields) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			// HttpURLConnection files the status line under a null key, and that entry is skipped.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				list.add(new BasicHeader(field.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
