/*
 * Shows one news item in full. The launching intent supplies its id, title, summary and date. A
 * background thread fetches the detail JSON from the web service, or reads the cached copy when
 * offline, and posts the results to a main-thread handler. The handler writes the body into a
 * local HTML file, loads it into a WebView sized to its content inside a ScrollView, shows the
 * comment count and builds a tappable list of related news. Links in the page open other detail
 * screens or go to system viewers, and a JavaScript bridge opens tapped images. Footer buttons
 * scroll, switch to full screen, save the item to a local database or share it.
 */
package hbyc.china.medical.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.PictureListener;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.dataservice.FileUtils;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.china.medical.util.DBHelper;
import hbyc.china.medical.util.NetUtil;
import hbyc.china.medical.util.ShareTool;
import hbyc.china.medical.util.TimeUtil;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetaildActivity extends Activity {


	/**
	 * Created on first show and set back to null on dismiss, so the next startProgressDialog
	 * builds a fresh dialog.
	 */
	private CustomProgressDialog pd=null;

	WebView mWebView;
	/**
	 * True while the header and footer are hidden; onKeyDown reads it so Back leaves full screen
	 * before it closes the screen.
	 */
	private boolean isFullScreen;

	// 底部按钮
	LinearLayout mFooterLayout;
	LinearLayout mHeaderLayout;
	ScrollView mScrollView;

	private AlertDialog.Builder builder;


	FileUtils mFileUtils;

	TextView relatedTitle;
	LinearLayout relatedContainer;



	private News currentNews;
	private String[] mShareType;

	private List<News> releatedList;

	/**
	 * Message codes for the handler. Inside this class these private fields hide Activity's
	 * inherited RESULT_OK, so the name means the handler code here, not an activity result.
	 */
	private final int RESULT_OK  =1;
	private final int RESULT_ERROR =2;
	private final int RELATE_RESULT_OK =3;
	private final int RELATE_RESULT_ERROR =4;


	private DBHelper dbHelper;

	private Button rightButton;

	// WEB SERVICE路径
	private String URL_PATH = Cache.ip+ "/MedicalForum/WebService.asmx/GetNewsDtlToJSON";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_news_layout);

		// Order matters: currentNews must exist before any listener or analytics call reads it,
		// and initWebView needs the WebView found by initView. mFileUtils and releatedList must
		// exist before getNewsDetails starts the thread that uses them.
		dealIntent();
		initView();
		initTitleBar();
		initButtomAction();
		initWebView();

		mShareType = getResources().getStringArray(R.array.details_share_type);
		mFileUtils = new FileUtils(NewsDetaildActivity.this);
		dbHelper=new DBHelper(NewsDetaildActivity.this);

		releatedList = new ArrayList<News>();

		getNewsDetails();

		// Runs after the fetch thread starts, but handler messages are only handled on the main
		// thread after onCreate returns, so the dialog is always up before any message can dismiss
		// it.
		startProgressDialog();

	}

	
	private void dealIntent(){

		Intent intent = getIntent();

		// Builds the news object from intent extras; a missing extra leaves that field null, and a
		// null id makes checkCollect do nothing.
		currentNews = new News();
		currentNews.setId(intent.getStringExtra("newsid"));
		currentNews.setTitle(intent.getStringExtra("newstitle"));
		currentNews.setListinfo(intent.getStringExtra("newsdes"));
		currentNews.setCreateDate(intent.getStringExtra("newstime"));
	}

	private void showFullScreen() {
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
		isFullScreen = true;
	}

	private void hideFullScreen() {
		mHeaderLayout.setVisibility(View.VISIBLE);
		mFooterLayout.setVisibility(View.VISIBLE);
		isFullScreen = false;
	}

	// 添加收藏
	private void checkCollect(){

		// Items without an id cannot be saved. A failed lookup falls into the empty catch and
		// counts as not saved, so an insert is tried and its own failure is reported.
		if(currentNews.getId()==null) return;

		boolean isCache=false;
		try{
			Cursor cursor= dbHelper.getSourceById(currentNews.getId());
			if(cursor!=null){ 
				int coursecount=cursor.getCount();
				if(coursecount==0){ 
					cursor.close();
					isCache=false;
				}else{  //已存在
					cursor.close();
					isCache=true;
				}
			}else{
				isCache=false;
			}
		}  catch(Exception e){

		}

		//已收藏
		if(isCache){
			Toast.makeText(NewsDetaildActivity.this, "您已收藏本条新闻", Toast.LENGTH_SHORT).show();	
		}else{
			try{
				// Saves the item's fields with the current time as the save time and 0 as the last
				// column.
				dbHelper.insertCollect(currentNews.getId(), 
						currentNews.getTitle(),
						currentNews.getCreateDate(),
						currentNews.getListinfo(),
						TimeUtil.getCurTime(), 
						0);
				Toast.makeText(NewsDetaildActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();	
			}catch(Exception e){
				Toast.makeText(NewsDetaildActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();	
			}
		}

	}

	public void innitBuild() {

		builder = new AlertDialog.Builder(this);

		// Choices 0 to 2 share the same way as the footer share button; any other choice does
		// nothing.
		builder.setItems(mShareType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
				case 1:
				case 2:
					String weiboContent = NetUtil.generateWBString(currentNews.getTitle(),
							currentNews.getListinfo(), currentNews.getNewUrl());

					ShareTool share = new ShareTool(NewsDetaildActivity.this,weiboContent);
					share.setShareTool(currentNews.getTitle(),
							currentNews.getListinfo(), currentNews.getNewUrl());

					share.share();

					break;
				default:
					break;
				}

			}
		});
		builder.create().show();

	}

	private void initButtomAction() {

		// 下角按钮
		View footerView = findViewById(R.id.details_news_footer_include);
		Button toTop = (Button) footerView.findViewById(R.id.bt_totop);
		toTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mScrollView.smoothScrollTo(0, 0);
			}
		});


		Button toButtom = (Button) footerView.findViewById(R.id.bt_tobuttom);
		toButtom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for a y far past any normal page height; ScrollView limits the scroll to
				// its bottom.
				mScrollView.smoothScrollTo(0, 20000);
			}
		});

		Button toFullScreen = (Button) footerView.findViewById(R.id.bt_fuscreen);
		toFullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFullScreen();
			}
		});

		Button toCollect = (Button) footerView.findViewById(R.id.bt_collect);
		toCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkCollect();
			}
		});


		Button toShare = (Button) footerView.findViewById(R.id.bt_zhuanfa);
		toShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String weiboContent = NetUtil.generateWBString(currentNews.getTitle(),
						currentNews.getListinfo(), currentNews.getNewUrl());

				ShareTool share = new ShareTool(NewsDetaildActivity.this,weiboContent);
				share.setShareTool(currentNews.getTitle(),
						currentNews.getListinfo(), currentNews.getNewUrl());

				share.share();

			}
		});

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		// The right header button becomes a comment button. It opens DiscussListActivity for this
		// item, and updateRightButton later adds the count from the server.
		View headervView = findViewById(R.id.details_news_header_include);

		TextView mHeaderText = (TextView) headervView.findViewById(R.id.top_title_text);
		mHeaderText.setVisibility(View.GONE);

		ImageView mHeaderView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);

		rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("评论");

		Drawable drawableRight = getResources().getDrawable(R.drawable.top_rightbtn_bg);
		rightButton.setBackgroundDrawable(drawableRight);

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in=new Intent(NewsDetaildActivity.this,DiscussListActivity.class);
				in.putExtra("ID", currentNews.getId());
				in.putExtra("comment_type", "comment_type_news");
				startActivity(in);
			}
		});

		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		Button  leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	private void updateRightButton(String count){
		rightButton.setText("评论("+count+")");
	}

	private void initView() {

		mHeaderLayout = (LinearLayout) findViewById(R.id.detail_news_header);
		mFooterLayout = (LinearLayout) findViewById(R.id.detail_news_footer);
		mWebView = (WebView) findViewById(R.id.urlwebview);
		mScrollView = (ScrollView) findViewById(R.id.nd_scrollview);  // 底部滚动


		relatedTitle = (TextView)findViewById(R.id.nd_related_title);
		relatedContainer = (LinearLayout)findViewById(R.id.nd_related_container);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		// JavaScript stays on because the generated page's imageClick function calls the JsUseJava
		// bridge registered below.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.emulateShiftHeld();
		mWebView.requestFocus();
		// The page is always rebuilt from a freshly written local file, so the WebView cache is
		// not used.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"JsUseJava");

		mWebView.setLongClickable(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page has finished loading, so its full height is known; the WebView is
				// resized so the outer ScrollView does the scrolling.
				updateWebViewHeight();

				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("rttp://")){ // 重定向 rttp://
					if(url.indexOf("redirect-")!=-1){
						String temp[]=url.split("-");
						if(temp.length==3){
							String _type=temp[1];
							String _id=temp[2];
							if(_type.equals("news")){
								showDetailsWithID(_id,true);
							}else if(_type.equals("article")){
								showDetailsWithID(_id,false);
							}
						}
					}
				}else{
					// Any other link goes to the system as a view intent, with a MIME type guessed
					// from the file extension. Returning true keeps the WebView from loading the
					// link itself.
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
					mediaIntent.setDataAndType(Uri.parse(url), mimeType);
					startActivity(mediaIntent);
				}
				return true;
			}
		});

		mWebView.setPictureListener(new PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// Fires as content draws, for example when images arrive later, so the height
				// stays in step with what the page has grown to.
				updateWebViewHeight();
			}
		});
	}

	private void loadUrl(final WebView _webview , final String _url){
		// Posts the load to the main thread, so a caller may run on any thread.
		runOnUiThread(new Runnable(){
			public void run(){
				_webview.loadUrl(_url);
			}
		});
	}

	private void startProgressDialog(){
		if (pd == null){
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}

	/**
	 * @param id
	 * @param isNews 如果为news，则跳转新闻页；如果为article，则跳转文章页
	 */
	private void showDetailsWithID(String id,boolean isNews){
		// An empty or null id from a redirect link opens nothing. Title, time and summary go as
		// empty strings because the link carries only the id; the new screen gets them from its
		// own fetch.
		if(id==null||id.length()==0){
			return;
		}
		if(isNews){ // 新闻
			Intent intent = new Intent(NewsDetaildActivity.this,
					NewsDetaildActivity.class);
			intent.putExtra("newsid", id);
			intent.putExtra("newstime", "");
			intent.putExtra("newstitle", "");
			intent.putExtra("newsdes", "");

			startActivity(intent);

		}else{
			Intent intent = new Intent(NewsDetaildActivity.this,
					AriticleDetailsActivity.class);
			intent.putExtra("newsid", id);
			intent.putExtra("newstime", "");
			intent.putExtra("newstitle", "");
			intent.putExtra("newsdes", "");

			startActivity(intent);

		}
	}

	private void stopProgressDialog(){
		if(pd!= null){
			pd.dismiss();
			pd = null;
		}
	}

	public void updateWebViewHeight() {
		// The WebView's height is its content height times its scale, rounded down. For example,
		// 1000 content pixels at scale 1.5 become a 1500-pixel view, so the WebView never scrolls
		// on its own and the ScrollView scrolls the whole page.
		int height = (int) Math.floor(mWebView.getContentHeight()
				* mWebView.getScale());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mWebView.setLayoutParams(layoutParams);
	}

	final class DemoJavaScriptInterface {

		/**
		 * Called from page JavaScript on a WebView background thread, so the activity start is
		 * posted to the main-thread handler. The tapped image's src is passed to ImageZoomActivity
		 * under "URL".
		 */
		public void clickOnAndroid(final String src) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent();
					mIntent.setClass(NewsDetaildActivity.this, ImageZoomActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", src);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
				}
			});
		}
	}


	private void updateRelative(){
		// One single-line row is added per related item, with its list index stored as a string
		// tag for relativeClickListener. An empty list hides the whole related section instead.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(releatedList.size()>0){
					for(int i=0;i<releatedList.size();i++){
						News news=releatedList.get(i);
						TextView textView=new TextView(NewsDetaildActivity.this);
						textView.setText(news.getTitle());
						textView.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.xgitem));
						textView.setTextSize(15);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						textView.setPadding(15, 2, 15, 0);
						textView.setTag(String.valueOf(i));
						textView.setClickable(true);
						textView.setSingleLine();
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setTextColor(getResources().getColor(R.color.black));

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						textView.setOnClickListener(relativeClickListener);
						textView.setLayoutParams(params);
						relatedContainer.addView(textView);
					}
				}else{
					relatedTitle.setVisibility(View.GONE);
					relatedContainer.setVisibility(View.GONE);
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// In full screen, Back only restores the header and footer and consumes the key; otherwise
		// it keeps the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
			hideFullScreen();
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}

		return isTrue;
	}


	@Override
	protected void onDestroy() {
		if(dbHelper!=null){
			dbHelper.close();
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(NewsDetaildActivity.this);
		// Each visible period is timed as a "news" event keyed by "newsId" in both analytics
		// agents; onPause ends the same events.
		MobclickAgent.onKVEventBegin(NewsDetaildActivity.this,"news", NetUtil.umParameters(currentNews, true), "newsId");

		PlayDataAgent.onResume(this);
		PlayDataAgent.onKVEventBegin(this, "news", NetUtil.umParameters(currentNews, true), "newsId");
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(NewsDetaildActivity.this);
		MobclickAgent.onKVEventEnd(NewsDetaildActivity.this, "news", "newsId");
		PlayDataAgent.onPause(this);
		PlayDataAgent.onKVEventEnd(this, "news", "newsId");
	}

	private Map<String, String> getParams_2() {//新闻详细页面 API

		Map<String,String> params = new HashMap<String, String>();

		// Re-reads the id from the intent rather than from currentNews. A missing extra puts a
		// null value under "newsID".
		Intent intent = getIntent();

		if(intent!=null){
			String newsId= intent.getStringExtra("newsid");
			params.put("newsID", newsId);

		}
		return params;
	}


	/**
	 * The handler is created with the activity on the main thread, so every message and posted
	 * Runnable runs there and may touch views. Each message first dismisses the progress dialog;
	 * later messages find it already null.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			stopProgressDialog();

			switch (msg.what) {
			case RESULT_OK: {
				News newsinfo = (News) msg.obj;
				currentNews.setNewUrl(newsinfo.getNewUrl());
				if(newsinfo.getContent()!=null){
					String localPath=mFileUtils.creatCacheWithFileName(generateNewsFileName(newsinfo.getId()), 
							generateHtml(newsinfo.getContent()));

					String urlPath="file://"+localPath;

					loadUrl(mWebView, urlPath);

					updateRightButton(newsinfo.getCommentCount());
				}

			}
			break;
			case RESULT_ERROR:	  //error
				
				Toast.makeText(NewsDetaildActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();	
				
				break;

			case RELATE_RESULT_OK:
				@SuppressWarnings("unchecked")
				List<News> relative = (List<News>) msg.obj;
				// Replaces the list contents and then adds rows; the rows are built in a later
				// posted Runnable.
				releatedList.clear();
				releatedList.addAll(relative);
				updateRelative();
				break;

			case RELATE_RESULT_ERROR:
				relatedTitle.setVisibility(View.GONE);
				relatedContainer.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};


	/**
	 * 相关新闻
	 */
	OnClickListener relativeClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in updateRelative is the row's index in releatedList, and the tapped
			// item's fields are passed on so the new screen shows them before its own fetch
			// returns.
			int item=Integer.parseInt((String)v.getTag());
			Intent intent = new Intent(NewsDetaildActivity.this,
					NewsDetaildActivity.class);
			intent.putExtra("newsid", releatedList.get(item).getId());
			intent.putExtra("newstime", releatedList.get(item).getCreateDate());
			intent.putExtra("newstitle", releatedList.get(item).getTitle());
			intent.putExtra("newsdes", releatedList.get(item).getListinfo());
			startActivity(intent);

		}
	};



	/**
	 * Builds the name of the rendered page file, for example id 42 gives "news_42.html"; the raw
	 * server reply is cached under NetUtil's name instead.
	 */
	public String generateNewsFileName(String newsId){
		StringBuilder sb = new StringBuilder();
		sb.append("news_");
		sb.append(newsId);
		sb.append(".html");
		return sb.toString();
	}

	public String generateHtml(String content){

		StringBuilder sb = new StringBuilder();

		// The page is a fixed UTF-8 header plus a script whose imageClick(src) calls back into
		// DemoJavaScriptInterface.clickOnAndroid, followed by the decoded body.
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\" dir=\"ltr\">");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		sb.append("<script language=\"javascript\" type=\"text/javascript\">");
		sb.append("function imageClick(src){window.JsUseJava.clickOnAndroid(src);}");
		sb.append("</script>");
		// The service's <string> reply escapes the body's markup; fromHtml decodes it back to markup.
		sb.append(Html.fromHtml(content));
		sb.append("</html>");
		return sb.toString();
	}



	/****
	 * 新闻详细
	 */
	private void getNewsDetails(){
		// Runs off the main thread because both the network request and the file reads block;
		// results go back only through handler messages.
		new Thread(){

			public void run(){
				super.run();
				try{

					String info=null; 
					// Offline, the cached raw reply is read if present. If no cache file exists,
					// info stays null and the substring below throws, which sends RESULT_ERROR.
					if(!NetUtil.checkNet(NewsDetaildActivity.this)){

						String filename = NetUtil.generateNewsFileName(currentNews.getId());
						if(mFileUtils.isFileExist(filename)){
							String localPath=mFileUtils.cachePathName(filename);
							info =mFileUtils.readFile(localPath);
						}

					}else{
						// Online, the raw reply is cached before it is parsed, so the offline
						// branch later reads the same wrapped form.
						info= HttpObject.sendPostRequest(URL_PATH, getParams_2(), "utf-8");

						String filename = NetUtil.generateNewsFileName(currentNews.getId());
						mFileUtils.creatCacheWithFileName(filename, info);

					}

					// Cuts a fixed 81 characters from the front and 9 from the end of the reply to
					// leave the JSON object. The cached copy keeps the wrapper, so both branches
					// need this cut.
					info=info.substring(81, info.length()-9);

					JSONObject jsonObject=new JSONObject(info);
					News news=new News();
					// org.json getString throws on a missing key rather than returning null, so
					// any missing field here ends in RESULT_ERROR.
					if(jsonObject.getString("Content")!=null){
						news.setContent(jsonObject.getString("Content")); //详细新闻内容
					}
					if(jsonObject.getString("NewsURL")!=null){
						news.setNewUrl(jsonObject.getString("NewsURL")); //新闻链接
					}

					if(jsonObject.getString("NewsID")!=null){ //新闻Id
						news.setId(jsonObject.getString("NewsID"));
					}

					if(jsonObject.getString("CommentCount")!=null){ //本条新闻评论数
						news.setCommentCount(jsonObject.getString("CommentCount"));
					}


					// The main content is sent before related news is parsed, so a failure in the
					// related part cannot hide the article.
					Message msg=Message.obtain(handler);
					msg.what=RESULT_OK;
					msg.obj=news;
					handler.sendMessage(msg);

					// 相关文章列表
					try{

						// Related news has its own try: a missing key or array sends
						// RELATE_RESULT_ERROR, which hides only the related section. An empty
						// array sends no message, so the section stays as laid out.
						JSONArray relateArray=jsonObject.getJSONArray("RelerNews");

						if(relateArray!=null&&relateArray.length()>0){

							ArrayList<News> temp=new ArrayList<News>();
							for(int j=0;j<relateArray.length();j++){
								JSONObject relateNews  = relateArray.optJSONObject(j);

								// Array entries that are not objects are skipped rather than
								// failing the whole list.
								if(relateNews!=null){
									News itemNews=new News();

									if(relateNews.getString("Introduction")!=null){ //概要
										itemNews.setListinfo(relateNews.getString("Introduction"));
									}

									if(relateNews.getString("IssueDate")!=null){ //新闻时间
										itemNews.setCreateDate(relateNews.getString("IssueDate"));
									}

									if(relateNews.getString("NewsID")!=null){ //新闻id
										itemNews.setId(relateNews.getString("NewsID"));
									}

									if(relateNews.getString("Title")!=null){ //标题
										itemNews.setTitle(relateNews.getString("Title"));
									}


									temp.add(itemNews);
								}
							}

							Message relateMsg=Message.obtain(handler);
							relateMsg.what=RELATE_RESULT_OK;
							relateMsg.obj=temp;
							handler.sendMessage(relateMsg);
						}

					}catch(Exception e){
						handler.sendEmptyMessage(RELATE_RESULT_ERROR);
					}



				}catch(Exception e){

					// Any failure in the request, file access, trimming or main JSON fields ends
					// here with a single error message.
					handler.sendEmptyMessage(RESULT_ERROR);
				}
			}
		}.start();
	}

}
