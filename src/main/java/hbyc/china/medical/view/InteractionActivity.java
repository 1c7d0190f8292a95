/*
 * Shows the signed-in user's interaction page in a WebView, at an address built from Cache.ip and
 * the uid stored in the "USER" preferences. A WebViewClient sends any link containing ".mp4" to an
 * external viewer. It also shows a loading dialog from the start of each page until the page
 * finishes or fails. The back key steps back through WebView history and, once there is none,
 * calls MedicAppLication.exit.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.domain.IconInfo;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.china.medical.domain.Cache;

import java.util.List;

public class InteractionActivity extends Activity {

	private int userID;
	private String UserID;
	private SharedPreferences sp;

	List<IconInfo> list;
	Intent intent;
	private WebView webView;
	private ViewFlipper viewFlipper;          // 用来切换视图的层
	private CustomProgressDialog pd = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction);
		sp = this.getSharedPreferences("USER", MODE_PRIVATE);
		// Defaults to 0 when no uid is stored, which gives the query "UserID=0".
		userID = sp.getInt("uid", 0);
		UserID = "UserID=" + userID;
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperhudong);
		// Shows the flipper's second child, at index 1.
		viewFlipper.setDisplayedChild(1);
		webView = (WebView) findViewById(R.id.wv_hd);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.emulateShiftHeld();
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// 通过判断url中的关键字，来判断是否是播放视频。进行播放
				if (url.indexOf(".mp4") != -1) {
					// 获取文件扩展名
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String type = mime.getMimeTypeFromExtension(extension);
					// 获取播放视频的Intent
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), type);
					startActivity(intent);
					ret = true;

				} else {
					// For other links the default result lets the WebView load the URL itself.
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return (ret);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				stopProgressDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				stopProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setLongClickable(true);
		StringBuffer htp = new StringBuffer(
				Cache.ip + "/MedicalForum/InteractionShow/InteractionMain.aspx?");
		// With uid 42 the result is Cache.ip +
		// "/MedicalForum/InteractionShow/InteractionMain.aspx?UserID=42".
		String url = htp.append(UserID).toString();
		loadurl(webView, url);
	}


	private void startProgressDialog() {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载...");
		}
		pd.show();
	}


	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			// Clearing pd makes the next startProgressDialog build a new dialog instead of showing
			// a dismissed one again.
			pd = null;
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a first press, with repeat count 0, steps back in history. Repeats from a held
			// Back key fall through to the exit branch even when history exists.
			if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				webView.goBack();
			} else {
				MedicAppLication.exit(this);
			}
			return true;
		}
		// Other keys return false without calling super, so this method does not consume them.
		return false;
	}

	public void loadurl(final WebView view, final String url) {
		// onCreate calls this on the main thread, where runOnUiThread runs the load at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
}
