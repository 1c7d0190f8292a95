/*
 * Fetches a URL's text body with a plain HttpURLConnection GET, failing on timeouts or on an
 * unsuccessful status.
 */
package hbyc.china.medical.dataservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionApi {
	/**
	 * Used for both the connect timeout and the read timeout, so a stalled step fails after 30
	 * seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * GET of a URL that already carries its query; returns the body as UTF-8 text. Throws on an
	 * I/O error or a non-2xx reply.
	 */
	public static String downloadDataFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request and waits for the status, so an unreachable host
			// throws here.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs on every path, including the throw for an HTTP error.
			conn.disconnect();
		}
	}
}
