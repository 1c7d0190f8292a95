/*
 * Shows the points shop. The points total passed as "currentJF" goes in a header TextView, a
 * button opens the points rules screen, and a WebView shows the exchange goods list. Every link
 * tapped in the page loads in the same WebView. On each tap a background thread also posts the
 * stored user ID to the goods list address, and the reply to that post is not used.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.sinov.net.HttpObject;
import hbyc.china.medical.domain.Cache;

import java.util.HashMap;
import java.util.Map;

public class JFShopActivity extends Activity {

	private Button ruhe;
	private WebView webView;
	private TextView currentJF;
	private String jifen;
	private int userID;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_city);

		jifen = getIntent().getStringExtra("currentJF");
		sp = this.getSharedPreferences("USER", MODE_PRIVATE);
		// Defaults to 999 when the preferences hold no uid. This is the value getParams_2 sends.
		userID = sp.getInt("uid", 999);
		currentJF = (TextView) findViewById(R.id.currentCityJF);
		webView = (WebView) findViewById(R.id.webViewShop);
		currentJF.setText(jifen);

		ruhe = (Button) findViewById(R.id.cityRH);
		ruhe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(JFShopActivity.this, JFRuleActivity.class);
				startActivity(in);
			}
		});


		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.emulateShiftHeld();
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// The POST runs on its own thread because Android does not allow network calls on
				// the main thread. Nothing waits for it, so the page load below starts at once.
				new Thread() {

					@Override
					public void run() {
						super.run();
						HttpObject.sendPostRequest(
								Cache.ip + "/MedicalForum/ExchangeGoodsShow/View/ExchangeGoodsList.aspx?",
								getParams_2(), "UTF-8");
					}

				}.start();
				// The clicked URL is loaded here explicitly, so true is returned below.
				view.loadUrl(url);
				// 返回true表示WebView不再自行加载该url
				return true;
			}
		});
		webView.setLongClickable(true);
		// The first load carries no user ID in its query string.
		String url = Cache.ip + "/MedicalForum/ExchangeGoodsShow/View/ExchangeGoodsList.aspx?";
		loadurl(webView, url);
	}

	/**
	 * Loads the url on the thread that owns the WebView, the main thread.
	 */
	public void loadurl(final WebView view, final String url) {
		// post puts the load on the view's message queue, so it runs after onCreate returns.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	private Map<String, String> getParams_2() {
		// A single entry: uid 999 gives {"userID": "999"}.
		Map<String, String> item = new HashMap<String, String>();
		item.put("userID", userID + "");
		return item;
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
