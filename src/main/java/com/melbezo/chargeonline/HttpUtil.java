/*
 * Sends requests to the configured server and returns each reply body as UTF-8 text.
 * submitPostData and getData(String) append the action to serverUrl, which is read from the
 * settings on every call. All three entry points share open, for the 15-second connect and read
 * timeouts, and read, for the status check and body.
 */
package com.melbezo.chargeonline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the school's fee server. Each action is a path under the base address that the settings
 * file (netconfig.properties, key serverUrl) names; the reply text is what ResultJson.checkResult reads.
 */
public class HttpUtil {
	private static final int TIMEOUT = 15000;

	//以表单方式提交参数，返回平台应答
	public static String submitPostData(String action, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// A null value is sent as an empty field rather than "null". Keys and values are
			// URL-encoded as UTF-8, so a space becomes '+'.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		// The action is appended to serverUrl as is, so serverUrl must end exactly where the
		// action path begins.
		HttpURLConnection conn = open(new URL(serverUrl() + action));
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public static String getData(String action) throws IOException {
		return read(open(new URL(serverUrl() + action)));
	}

	//读取地址内容，失败时返回空串
	public static String getData(URL url) {
		// Unlike the other two entry points, this one swallows the failure, so an unreachable
		// address and an empty reply both give "".
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String serverUrl() {
		return Utils.getNetConfigProperties().getProperty("serverUrl");
	}

	private static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200 becomes an IOException naming the status and the URL, so
			// an error page is never returned as a reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Disconnect runs after success and after every exception.
			conn.disconnect();
		}
	}
}
