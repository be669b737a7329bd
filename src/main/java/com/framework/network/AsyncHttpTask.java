/*
 * Runs HTTP GET and POST requests on a shared pool of four threads and posts each outcome to the
 * main thread. get appends the URL-encoded params to the query string, and post sends them as a
 * form body. Both resolve relative URLs against Config.STATIC_HTTP_URL. execute reads the session
 * id when it is called and sends it as a PHPSESSID cookie, then reads any 2xx body as UTF-8 text.
 * deliver passes that raw text, or an HttpError, to the handler's onFinish on the main looper.
 */
package com.framework.network;

import android.os.Handler;
import android.os.Looper;

import com.framework.util.StringUtil;
import com.selnorex.app.Config;
import com.selnorex.data.cache.AppDataCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 HTTP 请求：在后台线程执行，响应原文回到主线程的 HttpHandler.onFinish
 */
public class AsyncHttpTask {

	/**
	 * Used for both connect and read timeouts, in milliseconds (15 s each).
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * At most four requests run at once; any others wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static <T> void get(String url, Hashtable<String, Object> params, HttpHandler<T> handler, boolean b1, boolean b2, boolean b3) {
		String query = encodeParams(params);
		String fullUrl = getFullUrl(url);
		if (query.length() > 0) {
			// Uses "&" if the URL already has a query, e.g. "a.php?x=1" with {id=5} gives
			// "a.php?x=1&id=5"; otherwise "a.php?id=5".
			fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
		}
		execute("GET", fullUrl, null, handler);
	}

	public static <T> void post(String url, Hashtable<String, Object> params, HttpHandler<T> handler, boolean b1, boolean b2, boolean b3) {
		// Params go in the body, not the URL; with null params the body is "" and a zero-length
		// POST is sent.
		execute("POST", getFullUrl(url), encodeParams(params), handler);
	}

	/** 相对地址拼在 Config.STATIC_HTTP_URL 之后 */
	private static String getFullUrl(String url) {
		// Anything starting with "http", including "https", is used as it is.
		return url.startsWith("http") ? url : Config.STATIC_HTTP_URL + url;
	}

	/**
	 * Null or empty params give ""; pairs are joined with '&' in the Hashtable's iteration order.
	 */
	private static String encodeParams(Hashtable<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Keys and values are UTF-8 percent-encoded; values go through String.valueOf,
					// so a null value is sent as "null".
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				// UTF-8 is always available on Java, so this branch is not expected to run.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static <T> void execute(final String method, final String url, final String body, final HttpHandler<T> handler) {
		// Read on the calling thread, so the request carries the session that was current when it
		// was queued.
		final String sessionId = AppDataCache.getInstance().getSessionId();
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String data = null;
				HttpError error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A null or empty session sends no cookie.
					if (!StringUtil.isEmpty(sessionId)) {
						conn.setRequestProperty("Cookie", "PHPSESSID=" + sessionId);
					}
					// Only post passes a body; get passes null and writes nothing.
					if (body != null) {
						byte[] bytes = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						// Uses the UTF-8 byte count, not the character count, so multi-byte text
						// gets the correct Content-Length.
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						out.write(bytes);
						out.close();
					}
					int code = conn.getResponseCode();
					// Any 2xx counts as success, e.g. 201 reads the body, while 404 gives
					// HttpError(404, reason) and null data.
					if (code / 100 == 2) {
						data = read(conn.getInputStream());
					} else {
						error = new HttpError(code, conn.getResponseMessage());
					}
					conn.disconnect();
				} catch (Exception e) {
					// Any exception, such as a malformed URL or a timeout, becomes code -1 with
					// the exception text.
					error = new HttpError(-1, e.toString());
				}
				// Reached on success and on every failure path, so the handler is called once per
				// request.
				deliver(handler, data, error);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(final HttpHandler<T> handler, final String data, final HttpError error) {
		sMainHandler.post(new Runnable() {

			@Override
			public void run() {
				// The raw response text goes through an unchecked cast and is not parsed here, so
				// T must accept a String.
				handler.onFinish((T) data, error);
			}
		});
	}

	/**
	 * Reads the whole stream into memory in 4 KB chunks and decodes it as UTF-8.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
