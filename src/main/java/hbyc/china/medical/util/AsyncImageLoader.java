/*
 * Caches drawables by URL through soft references and fills misses on a pool of three worker
 * threads. loadDrawable returns a live cached drawable at once. Otherwise it queues a download
 * through the dataservice loader, caches a successful result and posts the callback to the main
 * thread. Callers must treat a null return as pending and wait for the callback.
 */
package hbyc.china.medical.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drawable loader: images are fetched by dataservice.AsyncImageLoader.loadImageFromUrl on a
 * background thread, kept in memory by URL, and delivered as BitmapDrawables on the main thread.
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector drop images under memory pressure, and a cleared
	 * entry counts as a miss that is fetched again. The map is locked because worker threads write
	 * to it while callers read it.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor;
	private hbyc.china.medical.dataservice.AsyncImageLoader bitmapLoader;

	/**
	 * Returns the cached drawable for url, or null; in that case the image is fetched and passed
	 * to callback on the main thread (null if it could not be loaded).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		if (executor == null) {
			// At most three downloads run at once; further requests wait in the pool's queue.
			executor = Executors.newFixedThreadPool(3);
			// created here, on the caller's (main) thread, since it makes a Handler
			bitmapLoader = new hbyc.china.medical.dataservice.AsyncImageLoader();
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = bitmapLoader.loadImageFromUrl(imageUrl);
				final Drawable drawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
				// A failed load is not cached, so the next call for that URL tries again; two
				// requests for the same uncached URL each download it.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
