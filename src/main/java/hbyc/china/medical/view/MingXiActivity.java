/*
 * Shows the user's current points, passed in by the launching intent under "jifen", above a
 * WebView that loads the exchange-goods page for the stored user id, with a button that opens the
 * points-rule screen. The user id comes from the "USER" preferences and is used both in the page
 * URL and in the request parameters built by getParams_2. initThread fetches a points-detail list
 * on a background thread, parses it into JiFen items and hands them to handler as a what-1
 * message, which appends them to jifenList on the main thread. Resume and pause are forwarded to
 * two analytics agents.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.JiFenAdapter;
import hbyc.china.medical.domain.JiFen;
import hbyc.sinov.net.HttpObject;
import hbyc.china.medical.domain.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MingXiActivity extends Activity {
	
	private List<JiFen> jifenList;
	private ListView jifenListView;
	public JiFenAdapter jifenAdapter;
	/**
	 * Paging values sent by getParams_2: page 1 with up to 100 entries.
	 */
	private int pageNo = 1;
	private int pageSize = 100;
	/**
	 * Read from preferences in onCreate; it is 9999 when no "uid" is stored.
	 */
	private int userID;
	private SharedPreferences sp;
	private Intent in;
	private TextView currentJF;
	private Button ruhe;
	private WebView mWebView;
	/**
	 * Points text from the intent, shown as is after the label prefix.
	 */
	private String jifen;
	private Button goShop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jifen_mingxi);
		
		// Must follow setContentView, because it looks up the header views in the inflated layout.
		initTitleBar();
		in = getIntent();
		jifen = in.getStringExtra("jifen");
		jifenList = new ArrayList<JiFen>();
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		userID = sp.getInt("uid",9999);
		
		currentJF = (TextView) findViewById(R.id.currentJF);
		
		ruhe = (Button) findViewById(R.id.ruhe);

		// The user id is appended as the UserID query value; for example uid 42 ends the URL with
		// "ExchangeGoodsList.aspx?UserID=42".
		String _urlString = Cache.ip + "/MedicalForum/ExchangeGoodsShow/View/ExchangeGoodsList" +
		".aspx?UserID="+userID;
		
		mWebView = (WebView)findViewById(R.id.jifenshopwebview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false); 
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		mWebView.emulateShiftHeld();
		mWebView.requestFocus();		
		//不使用缓存，只从网络获取数据.  
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setLongClickable(true);  
		
		// The chrome, page and picture callbacks only defer to the defaults or do nothing.
		mWebView.setWebChromeClient(new WebChromeClient(){
    		public void onProgressChanged(WebView view, int progress) {
    			super.onProgressChanged(view, progress);
    		}
    	});

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
    	mWebView.setPictureListener(new WebView.PictureListener(){
			public void onNewPicture(WebView view, Picture picture) {
			}
    	});
		
		// The load is posted through handler, so it runs on the main thread after onCreate
		// returns.
		loadUrl(mWebView,_urlString);
		currentJF.setText("您当前的积分为：" + jifen);
		
		ruhe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MingXiActivity.this, JFRuleActivity.class);
				startActivity(in);
			}
		});
		
	}
	
	
	
	private void initTitleBar() {
		
		View headervView = findViewById(R.id.mingxi_header);
		TextView mTitleView = (TextView) headervView
		.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		
		ImageView logoimg = (ImageView) headervView
		.findViewById(R.id.top_image_header);
		logoimg.setVisibility(View.VISIBLE);
		
		Button rightButton = (Button) headervView
		.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		
	    //左侧按钮
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
	    Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
	    leftButton.setBackgroundDrawable(drawable);
	    leftButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MingXiActivity.this.finish();
			}
		});
	}
	
	/**
	 * Wraps the load in a Runnable on handler's queue; a posted Runnable runs directly and never
	 * reaches handleMessage.
	 */
	private void loadUrl(final WebView _webview,final String _url){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				_webview.loadUrl(_url);
			}
		});		
	}
	
	/**
	 * Created by a field initializer on the main thread, so it is bound to the main looper; a
	 * what-1 message carries a List<JiFen> from initThread, which is merged into jifenList before
	 * the adapter is told to refresh, and other codes are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					List<JiFen> jifen = (List<JiFen>)msg.obj;
					jifenList.addAll(jifen);

					jifenAdapter.notifyDataSetChanged();
					break;
			}
		}
		
	};
	
	private void initThread() {
		new Thread(){
			public void run() {
				super.run();
				try {
					// This local list shadows the field and is handed over whole in the message,
					// so the field is only changed on the main thread.
					List<JiFen> jifenList = new ArrayList<JiFen>();
					String result = HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/GetUserPointDtlListForUserToJSON", getParams_2(), "UTF-8");
					Log.i("jifen--Info", result);
					// Keeps the characters from index 81 up to nine before the end and parses them
					// as a JSON array; a 100-character reply yields characters 81 to 90. Under 90
					// characters, substring or the parse throws, the catch only prints the trace,
					// and no message is sent.
					String info = result.substring(81,result.length()-9);
					Log.i("jifen--Info2", info);
					JSONArray infos = new JSONArray(info);
					
					for( int i = 0; i<infos.length(); i++){
						JSONObject chanelName = (JSONObject)infos.opt(i);
						JiFen jifen = new JiFen();
						// JSONObject.getString throws on a missing key rather than returning null,
						// so a missing key ends the whole parse in the catch below.
						if( chanelName.getString("ActionName")!=null){
							jifen.setAction(chanelName.getString("ActionName"));
						}
						if(chanelName.getString("CreateDate")!=null){
							jifen.setTime(chanelName.getString("CreateDate"));
						}
						if(chanelName.getString("Point")!=null){
							jifen.setJifen(chanelName.getString("Point"));
						}
						jifenList.add(jifen);
					}
					
					// Message.obtain(handler) sets the target, so the message comes back to this
					// same handler.
					Message msg = Message.obtain(handler);
					msg.what = 1;
					msg.obj = jifenList;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Every value is sent as its decimal string.
	 */
	private Map<String, String> getParams_2() {
		Map<String,String> item = new HashMap<String, String>();
		item.put("pageNo", pageNo+"");
		item.put("pageSize", pageSize+"");
		item.put("userID", userID+"");
		return item;
	}
	
	@Override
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
