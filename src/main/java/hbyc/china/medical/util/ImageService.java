/*
 * Downloads and decodes one image over HTTP, throwing IOException on a connection failure or on
 * any status other than 200.
 */
package hbyc.china.medical.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageService {

	/** GETs the image at path and decodes it; null if the bytes are not an image. */
	public static Bitmap getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			// Connecting may take up to 10 seconds, and each read up to 30.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode instead of throwing.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
