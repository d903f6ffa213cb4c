/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as text. request
 * encodes params into a query string or a form body, httpPost sends JSON, and both go through
 * send. send adds the stored session id, writes any body, saves any session id the server returns,
 * and reads the body in the response's charset. info.code ends as the HTTP status, or as -100 when
 * an I/O error stops the exchange. The connection in flight is kept in a volatile field so that
 * cancel can disconnect it from another thread.
 */
package com.dalroro.hzapp.net;

import android.content.Context;

import com.dalroro.android.common.net.ResponseInfo;
import com.dalroro.hzapp.utils.SessionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request at a time on HttpURLConnection. info.code gets the HTTP status, or -100 when
 * no response arrives. The session id travels both ways in the x-sid header (SessionData).
 */
public class ALDHttpRequest {
	private Context context;
	private int conTimeOut = 15000;
	private int soTimeOut = 30000;
	/**
	 * The connection in flight, or null; set and cleared by send.
	 */
	private volatile HttpURLConnection conn;

	public ALDHttpRequest(Context ctx) {
		context = ctx;
	}

	public ALDHttpRequest(Context ctx, int conTimeOutMs, int soTimeOutMs) {
		context = ctx;
		conTimeOut = conTimeOutMs;
		soTimeOut = soTimeOutMs;
	}

	/**
	 * GET sends params in the query string, POST as a UTF-8 form body. imagefile is not sent: no
	 * caller passes one.
	 */
	public String request(String url, String method, HashMap<String, String> params,
			String imagefile, ResponseInfo info) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0) query.append('&');
				// Keys and values are URL-encoded as UTF-8 and a null value is sent empty, e.g.
				// a=1 and b=null give a=1&b=; entry order follows the HashMap.
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		if ("POST".equalsIgnoreCase(method)) {
			return send(url, "POST", query.toString(), "application/x-www-form-urlencoded; charset=UTF-8", info);
		}
		// Appends the query after ?, or after & when the URL already has a query.
		if (query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		return send(url, "GET", null, null, info);
	}

	/** POSTs body (JSON text) as it is. */
	public String httpPost(String url, String body, ResponseInfo info) {
		return send(url, "POST", body, "application/json; charset=UTF-8", info);
	}

	/** Aborts this instance's request in flight. */
	public void cancel() {
		HttpURLConnection c = conn;
		if (c != null) c.disconnect();
	}

	private String send(String url, String method, String body, String type, ResponseInfo info) {
		// Set first so that a failure anywhere before the status is read leaves -100.
		info.code = -100;
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			conn = c;
			c.setConnectTimeout(conTimeOut);
			c.setReadTimeout(soTimeOut);
			c.setRequestMethod(method);
			SessionData session = SessionData.getInstance(context);
			String sid = session.getSid();
			// The header is sent only when a non-empty session id is stored.
			if (sid != null && sid.length() > 0) c.setRequestProperty("x-sid", sid);
			if (body != null) {
				// Writing a body turns on output, and the stream is closed before the response is
				// read.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = c.getResponseCode();
			String newSid = c.getHeaderField("x-sid");
			// Any x-sid in the response replaces the stored one, on error statuses as well.
			if (newSid != null) session.setSid(newSid);
			// Statuses of 400 and above read the error stream, which may be null; the text then
			// stays null while the status is still reported.
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			String text = null;
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
				in.close();
				// Decodes with the response's charset, or UTF-8 when none is given; an unknown
				// charset name throws UnsupportedEncodingException, an IOException, so the result
				// becomes null with -100.
				text = buf.toString(charset(c.getContentType()));
			}
			info.code = status;
			return text;
		} catch (IOException e) {
			// Any I/O failure, timeouts included, gives null and -100.
			info.code = -100;
			return null;
		} finally {
			// Runs on every path, so afterwards cancel finds no connection to abort.
			if (c != null) c.disconnect();
			conn = null;
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// Example: text/html; charset="ISO-8859-1" gives ISO-8859-1 with the quotes
				// removed; the prefix match ignores case.
				if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
			}
		}
		return "UTF-8";
	}
}
