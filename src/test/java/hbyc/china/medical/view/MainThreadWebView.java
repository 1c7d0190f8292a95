/*
 * Shadow that makes WebView.loadUrl throw IllegalStateException on any thread other than the main
 * looper's, and otherwise defers to Robolectric's normal loading.
 */
package hbyc.china.medical.view;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView takes calls from any thread; this one (robolectric.properties), as Android's does, refuses
 * a page load off the main thread.
 */
@Implements(WebView.class)
public class MainThreadWebView extends ShadowWebView {
	@Implementation
	protected void loadUrl(String url) {
		// Compares loopers rather than threads, so the check holds on any thread that has its own
		// looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
		}
		super.loadUrl(url);
	}
}
