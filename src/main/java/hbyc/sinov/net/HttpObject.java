/*
 * Sends one form-encoded POST per call and returns the reply body as a string. Every failure
 * collapses into the single FAIL text, so callers can tell an error from a reply only by comparing
 * with it. initCookies installs a process-wide CookieManager once, and HttpURLConnection then uses
 * it for every request in the process, which keeps a session across calls.
 */
package hbyc.sinov.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST over HttpURLConnection. All calls share one cookie store (the default CookieHandler),
 * so the session set by a login is sent with later calls.
 */
public class HttpObject {
	private static final String FAIL = "连接失败";
	private static final int TIMEOUT = 30 * 1000;

	public HttpObject() {
	}

	private static synchronized void initCookies() {
		// Runs under the class lock so concurrent first calls install only one manager; a default
		// handler that is already set is kept.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
	}

	/**
	 * Posts params as application/x-www-form-urlencoded in the given encoding and returns the
	 * body decoded in that encoding, unchanged; "连接失败" on any error or a non-2xx reply.
	 */
	public static String sendPostRequest(String url, Map<String, String> params, String encoding) {
		initCookies();
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as an empty field.
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(value, encoding));
				}
			}
			byte[] data = body.toString().getBytes(encoding);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			// The body is encoded before the connection opens, so its exact length is known and
			// the connection can stream it with a fixed Content-Length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Any non-2xx code, including redirects that are not followed, returns FAIL without
			// reading the body.
			if (code < 200 || code >= 300) {
				return FAIL;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded with the same encoding used for the request, whatever charset
			// the reply declares.
			return new String(bytes.toByteArray(), encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early FAIL return and exceptions.
				conn.disconnect();
			}
		}
	}
}
