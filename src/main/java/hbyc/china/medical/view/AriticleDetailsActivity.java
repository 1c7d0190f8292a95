/*
 * Shows the full text of one article, identified by the id in the launching intent.
 * getArticleDetails runs on a worker thread: it reads the article from the network, or from a
 * cached reply when offline, and then loads its images and related articles. It reports each
 * result to handler on the main thread, and handler fills the WebView, the image gallery, the
 * related list, the slider panel and the comment button. A slide-in panel shows the average rating
 * and accepts the user's rating. Footer buttons scroll the page, switch to full screen, save the
 * article to the local DB and share it.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.ArticelImageAdapter;
import hbyc.china.medical.dataservice.FileUtils;
import hbyc.china.medical.domain.ArticleImageItem;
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

/**
 * 文章详情Activity
 */

public class AriticleDetailsActivity extends Activity {
	private WebView mWebView;
	private LinearLayout mHeaderLinearLayout;
	private LinearLayout mFooterLinearLayout;
	/**
	 * Back key handling in onKeyDown reads this, so Back leaves full screen first and only closes
	 * the screen when the flag is false.
	 */
	private boolean isFullScreen;// 全屏
	private ScrollView mScrollView;
	private LinearLayout related_Container;
	private View mHeaderImageView;
	private Gallery picGallery;
	/**
	 * The same list instance is held by imageAdapter, so the RESULT_OK_TWO branch must append to
	 * it in place and then call notifyDataSetChanged rather than replace it.
	 */
	private List<ArticleImageItem> picList;
	private ArticelImageAdapter imageAdapter;
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builder1;
	private String[] mShareType;
	private DBHelper dbHelper;
	/**
	 * Set only when a RESULT_OK_ONE message arrives, so the slider buttons and the comment-count
	 * button read it on the assumption that the detail load succeeded.
	 */
	private News netArticle;
	/**
	 * Built from intent extras in dealIntent before any other setup; its id is the key for every
	 * request, the favourites row and the analytics events.
	 */
	private News currentArticle;
	/**
	 * Text form of the last rating chosen, such as "4.0"; getPointParams sends only its first
	 * character.
	 */
	private String point;
	private SharedPreferences sp;
	private Button rightButton;
	private String URL_PATH = Cache.ip 
			+ "/MedicalForum/WebService.asmx/GetArticleDtlToJSON";
	/**
	 * Null whenever no dialog is showing, because stopProgressDialog clears it after dismissing.
	 */
	private CustomProgressDialog pd = null;
	private RelativeLayout sliderContainer;
	private View sliderView;
	/**
	 * Filled once by RESULT_OK_THREE; relativeClickListener maps a row's tag back to an index into
	 * this list.
	 */
	private List<News> relativeList;
	private FileUtils mFileUtils;
	/**
	 * Values for Message.what; workers send them and handler switches on them to choose the UI
	 * update.
	 */
	private final int RESULT_OK_ONE = 1;
	private final int RESULT_OK_TWO = 2;
	private final int RESULT_OK_TWO_EMPTY = 3;
	private final int RESULT_OK_THREE = 4;
	private final int RESULT_ERROR = 5;
	private final int RESULT_RATING = 6;
	private final int RESULT_RATING_POINT = 7;
	/**
	 * Created while the activity is constructed on the main thread, so it uses the main looper and
	 * every branch may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result, success or error, dismisses the loading dialog; after the first
			// message pd is null, so later messages make this a no-op.
			stopProgressDialog();
			switch (msg.what) {
			case RESULT_OK_ONE:
				News newsinfo = (News) msg.obj;
				netArticle = newsinfo;
				if (newsinfo.getContent() != null) {
					String localFile = mFileUtils.creatCacheWithFileName(
							generateArticleFileName(newsinfo.getId()), 
							generateHtml(newsinfo.getContent()));
					String filePath = "file://".concat(localFile);
					
					loadUrl(mWebView, filePath);
					
					// Both updates read netArticle, which is why they run only after it has been
					// assigned above.
					updateSliderViewInfo();
					updateRightButton();
				}
				break;
			case RESULT_OK_TWO:
				List<ArticleImageItem> pic = (List<ArticleImageItem>) msg.obj;
				picGallery.setVisibility(View.VISIBLE);
				// Appends the decoded images and makes the gallery visible; RESULT_OK_TWO_EMPTY
				// hides it when the article has no images.
				picList.addAll(pic);
				imageAdapter.notifyDataSetChanged();
				break;
			case RESULT_OK_TWO_EMPTY:
				picGallery.setVisibility(View.GONE);
				break;
			case RESULT_OK_THREE:
				List<News> relative = (List<News>) msg.obj;
				relativeList.addAll(relative);
				updateRelative();
				break;
			case RESULT_ERROR:
				Toast.makeText(AriticleDetailsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case RESULT_RATING:
				String info = (String) msg.obj;
				updateRatingFenshu(info);
				break;
			case RESULT_RATING_POINT:
				String result = (String) msg.obj;
				// A reply of "1" from the rating service counts as success; the label shows that
				// reply until the postRating call that follows in the same worker delivers the
				// average.
				if (result.equals("1")) {
					Toast.makeText(AriticleDetailsActivity.this, "评分成功！", Toast.LENGTH_SHORT).show();
					updateRatingFenshu(result);
				} else {
					Toast.makeText(AriticleDetailsActivity.this, "评分失败！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_article_layout);
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		mFileUtils = new FileUtils(this);
		relativeList = new ArrayList<News>();
		dbHelper = new DBHelper(this);
		mShareType = getResources().getStringArray(R.array.details_share_type);
		dealIntent();
		initTitleBar();
		initView();
		initHeaderImageView();
		initWebView();
		startProgressDialog();
		getArticleDetails();
		initSliderContainerView();
		initSliderView();
		initButtomAction();

	}

	/**
	 * 处理传递过来的文章信息
	 */
	private void dealIntent() {
		// Missing extras leave fields null; links opened through showDetailsWithID pass empty
		// strings instead, so the header title is blank until nothing else fills it.
		Intent intent = getIntent();
		currentArticle = new News();
		currentArticle.setId(intent.getStringExtra("newsid"));
		currentArticle.setTitle(intent.getStringExtra("newstitle"));
		currentArticle.setListinfo(intent.getStringExtra("newsdes"));
		currentArticle.setCreateDate(intent.getStringExtra("newstime"));
	}

	private void initView() {
		mHeaderLinearLayout = (LinearLayout) findViewById(R.id.detail_article_header);// 头部
		mFooterLinearLayout = (LinearLayout) findViewById(R.id.detail_article_footer);// 底部
		mScrollView = (ScrollView) findViewById(R.id.article_scrollview);// 详情内容
		related_Container = (LinearLayout) findViewById(R.id.ad_related_container);// 相关文章列表
		sliderContainer = (RelativeLayout) findViewById(R.id.slider_container);
		sliderView = findViewById(R.id.slider_view);
	}

	/**
	 * 初始化图片轮播
	 */
	private void initHeaderImageView() {
		// The gallery and its title sit inside the ad_header view, so both are looked up from it.
		mHeaderImageView = findViewById(R.id.ad_header);
		Gallery gallery = (Gallery) mHeaderImageView
				.findViewById(R.id.article_header_gallery);
		picGallery = gallery;
		picList = new ArrayList<ArticleImageItem>();
		imageAdapter = new ArticelImageAdapter(this, picList);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				mIntent.setClass(AriticleDetailsActivity.this,
						ImageZoomActivity.class);
				Bundle bundle = new Bundle();
				// Tapping a gallery item opens ImageZoomActivity with that image's URL, read from
				// picList by the tapped position.
				bundle.putString("URL", picList.get(position).getImageUrl());
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
		});
		// 添加标题
		TextView textView = (TextView) mHeaderImageView
				.findViewById(R.id.article_header_title);
		textView.setText(currentArticle.getTitle());
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.ad_webview);
		// JavaScript must stay on because the generated page calls imageClick, which reaches
		// clickOnAndroid through the bridge registered below.
		mWebView.getSettings().setJavaScriptEnabled(true);// 允许JS
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.emulateShiftHeld();
		mWebView.requestFocus();
		// Cache mode is LOAD_NO_CACHE, so the WebView does not use its own cache; offline reading
		// depends on the file cache written by getArticleDetails.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 禁用缓存
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动
		// The bridge name "JsUseJava" must match window.JsUseJava in the script that generateHtml
		// writes.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"JsUseJava");
		mWebView.setLongClickable(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The WebView sits in a ScrollView, so its height is reset to the rendered content
				// height whenever a page finishes or a new picture is drawn.
				updateWebViewHeight();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("rttp://")) {
					if (url.indexOf("redirect-") != -1) {
						String[] temp = url.split("-");
		        		if (temp.length == 3) {
		        			String _type = temp[1];
		    				String _id = temp[2];
		    				if (_type.equals("news")) {
		    					showDetailsWithID(_id, true);
		    				} else if (_type.equals("article")) {
		    					showDetailsWithID(_id, false);
		    				}
		    			}
					}
					
				} else {
					// Any other URL is handed to an external viewer, with the MIME type guessed
					// from the file extension; an unknown extension gives a null type.
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		            String mimeType = MimeTypeMap.getSingleton()
		                    .getMimeTypeFromExtension(extension);
		            Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
		            mediaIntent.setDataAndType(Uri.parse(url), mimeType);  
		            startActivity(mediaIntent);
				}
				// Always returns true, so the WebView never navigates away from the article page
				// itself.
				return true;
			}
			
		});
		
		mWebView.setPictureListener(new WebView.PictureListener() {
			
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				updateWebViewHeight();
			}
		});
		
	}
	
	private void showDetailsWithID(String id, boolean isNews) {
		// A null or empty id is ignored. Otherwise the target screen is started with empty time,
		// title and description extras, because only the id is known from the link.
		if (id == null || id.length() == 0) {
			return;
		}
		
		if (isNews) {
			Intent intent = new Intent(this, NewsDetaildActivity.class);
			intent.putExtra("newsid", id);
			intent.putExtra("newstime", "");
			intent.putExtra("newstitle", "");
			intent.putExtra("newsdes", "");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AriticleDetailsActivity.class);
			intent.putExtra("newsid", id);
			intent.putExtra("newstime", "");
			intent.putExtra("newstitle", "");
			intent.putExtra("newsdes", "");
			startActivity(intent);
		}
	}
	private void initButtomAction() {
		View footerView = findViewById(R.id.details_article_footer_include);
		// 回到顶部
		Button toTop = (Button) footerView.findViewById(R.id.bt_totop);
		toTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the outer ScrollView, which holds the header, the full-height WebView
				// and the related list.
				mScrollView.smoothScrollTo(0, 0);
			}
		});
		// 到底部
		Button toButtom = (Button) footerView.findViewById(R.id.bt_tobuttom);
		toButtom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ScrollView clamps the target to its maximum scroll, so 20000 reaches the bottom
				// of any page shorter than that.
				mScrollView.smoothScrollTo(0, 20000);
			}
		});
		// 全屏
		Button toFullScreen = (Button) footerView
				.findViewById(R.id.bt_fuscreen);
		toFullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFullScreen();
			}
		});
		// 收藏
		Button toCollect = (Button) footerView.findViewById(R.id.bt_collect);
		toCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the article as a favourite unless a row with this id already exists.
				checkCollect();
			}
		});
		// 转发
		Button toShare = (Button) footerView.findViewById(R.id.bt_zhuanfa);
		toShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String weiboContent = NetUtil.generateWBString(currentArticle.getTitle(), currentArticle.getListinfo(), currentArticle.getNewUrl());
				ShareTool share = new ShareTool(AriticleDetailsActivity.this, weiboContent);
				share.setShareTool(currentArticle.getTitle(), currentArticle.getListinfo(), currentArticle.getNewUrl());
				share.share();
			}
		});
	}

	/**
	 * 全屏
	 */
	private void showFullScreen() {
		mHeaderLinearLayout.setVisibility(View.GONE);
		mFooterLinearLayout.setVisibility(View.GONE);
		isFullScreen = true;
	}

	/**
	 * 退出全屏
	 */
	private void hideFullScreen() {
		mHeaderLinearLayout.setVisibility(View.VISIBLE);
		mFooterLinearLayout.setVisibility(View.VISIBLE);
		isFullScreen = false;
	}

	/**
	 * 收藏
	 */
	private void checkCollect() {
		// Without an id there is nothing to key the row on, so the tap does nothing.
		if (currentArticle.getId() != null) {
			boolean isCache = false;
			try {
				Cursor cursor = dbHelper.getSourceById(currentArticle.getId());
				// A non-empty cursor means the article is already saved; a null cursor or an
				// exception during the lookup is treated as not saved.
				if (cursor != null) {
					int coursecount = cursor.getCount();
					if (coursecount == 0) {
						cursor.close();
						isCache = false;
					} else {
						cursor.close();
						isCache = true;
					}
				} else {
					isCache = false;
				}
			} catch (Exception e) {
			}
			if (isCache) {
				Toast.makeText(this, "您已收藏本文章", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// A null creation date is stored as an empty string; the save time comes from
					// TimeUtil and the last argument is passed as 1.
					String sourceTime = currentArticle.getCreateDate();
					if (sourceTime == null) {
						sourceTime = "";
					}
					dbHelper.insertCollect(currentArticle.getId(),
							currentArticle.getTitle(), sourceTime,currentArticle.getListinfo() ,
							TimeUtil.getCurTime(), 1);
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 转发
	 */
	private void innitBuild() {// 创建菜单对话框
		// Builds a share menu from the details_share_type strings. Choices 0 to 2 all run the same
		// ShareTool flow, and any other index does nothing.
		builder = new AlertDialog.Builder(this);
		builder.setItems(mShareType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 分享操作
				switch (which) {
				case 0:
				case 1:
				case 2:
					String weiboContent = NetUtil.generateWBString(currentArticle.getTitle(), currentArticle.getListinfo(), currentArticle.getNewUrl());
					ShareTool share = new ShareTool(AriticleDetailsActivity.this, weiboContent);
					share.setShareTool(currentArticle.getTitle(), currentArticle.getListinfo(), currentArticle.getNewUrl());
					share.share();
					break;
				}
			}
		});
		builder.create().show();
	}
	
	public void updateWebViewHeight() {
		// The content height in CSS pixels times the current zoom gives on-screen pixels; for
		// example, 1000 × 1.5 gives a height of 1500.
		int contentHeight = (int)Math.floor(mWebView.getContentHeight() * mWebView.getScale());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, contentHeight);
        mWebView.setLayoutParams(layoutParams);
	}
	
	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		View headervView = findViewById(R.id.details_article_header_include);
		TextView titleTextView = ((TextView) headervView.findViewById(R.id.top_title_text));
		titleTextView.setVisibility(View.GONE);
		ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);
		// This local shadows the field; it is stored into the field below so updateRightButton can
		// later write the comment count on it.
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		Drawable drawableRight = getResources().getDrawable(R.drawable.top_rightbtn_bg);
		Drawable disableRight = getResources().getDrawable(R.drawable.disb);
		rightButton.setBackgroundDrawable(drawableRight);
		this.rightButton = rightButton;
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button opens the comment list for this article and tags the request as
				// an article comment.
				Intent in = new Intent(AriticleDetailsActivity.this, DiscussListActivity.class);
				in.putExtra("ID", currentArticle.getId());
				in.putExtra("comment_type", "comment_type_article");
				startActivity(in);
			}
		});
		
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示评分面板
	 */
	private void showRatingBar() {
		// The container is shown first, then the panel slides in from one panel-width to the right
		// to its place over 400 ms.
		sliderContainer.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(400);
		animationSet.addAnimation(translateAnimation);
		sliderView.startAnimation(animationSet);
	}

	/**
	 * Runs on a worker thread and asks the service for the average rating of this article, then
	 * posts it as RESULT_RATING.
	 */
	private void postRating() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("articleID", currentArticle.getId());
			String url = Cache.ip
					+ "/MedicalForum/WebService.asmx/GetArticlePointForAVG";
			String info = HttpObject.sendPostRequest(url, params, "utf-8");

			// HttpObject signals a network failure with this exact reply text, which becomes
			// RESULT_ERROR.
			if (info.equals("连接失败")) {
				handler.sendEmptyMessage(RESULT_ERROR);
			} else {
				// Keeps the reply without its first 81 and last 9 characters; the rest is the
				// payload. A reply shorter than 90 characters throws here and is only logged.
				String info_q = info.substring(81, info.length() - 9);
				Message msg = Message.obtain(handler);
				msg.what = RESULT_RATING;
				msg.obj = info_q;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getRatingInfo() {
		// The HTTP call blocks, so it runs off the main thread and reports back through handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				postRating();
			}
		}.start();
	}

	private void initSliderContainerView() {
		TextView textView = (TextView) findViewById(R.id.btn_slider_handle);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the handle slides the panel in on the main thread and, in parallel,
				// fetches the current average.
				handler.post(new Runnable() {
					public void run() {
						showRatingBar();
					}
				});
				getRatingInfo();
			}
		});
	}

	/**
	 * 初始化slider抽屉
	 */
	private void initSliderView() {
		Button button = (Button) sliderView.findViewById(R.id.bt_close_slider);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing reverses the opening slide; the container is hidden only in
				// onAnimationEnd, so the panel stays visible while it moves out.
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = 
					new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation.setDuration(400);
				animationSet.addAnimation(translateAnimation);
				sliderView.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						sliderContainer.setVisibility(View.INVISIBLE);
					}

				});

			}
		});

		RatingBar ratingBar = (RatingBar) sliderView.findViewById(R.id.ratingBarnewinfo);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar.setRating(rating);
				// For example, a rating of 3.5 gives "3.5", and getPointParams then sends "3".
				point = new StringBuilder().append(rating).toString();
				Log.v("pont", "pont = " + point);
				// Submits the rating on a worker thread and posts the trimmed reply as
				// RESULT_RATING_POINT.
				new Thread() {
					public void run() {
						super.run();
						try {
							String url = Cache.ip + "/MedicalForum/WebService.asmx/ArticlePointAdd";
							String info = HttpObject.sendPostRequest(url,getPointParams(), "utf-8");
							if (info.equals("连接失败")) {
								handler.sendEmptyMessage(RESULT_ERROR);
							} else {
								
								String info_q = info.substring(81, info.length() - 9);
								Message msg = Message.obtain(handler);
								msg.what = RESULT_RATING_POINT;
								msg.obj = info_q;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when the submission failed, so the panel is refreshed with the
						// latest average after every rating change.
						postRating();
					}
				}.start();
			}

		});

	}

	private void updateRightButton() {
		// Uses the comment count from the loaded detail.
		rightButton.setText("评论(" + netArticle.getCommentCount() + ")");
	}

	/**
	 * 加载数据抽屉
	 */
	private void updateSliderViewInfo() {
		// Wires the slider buttons from netArticle; this method is called only from RESULT_OK_ONE,
		// so the buttons do nothing before the detail loads.
		Button author = (Button) sliderView.findViewById(R.id.bt_newiauthor);
		author.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						AriticleDetailsActivity.this,
						AuthorDetailsActivity.class);
				
				// A comma in the author ID list means several authors. Names and IDs are paired by
				// position, so both lists must hold the same number of entries. For example, IDs
				// "12,34" and names "A,B" show a chooser, and picking the second opens author 34
				// named B.
				int commaIndex = netArticle.getAuthID().indexOf(",");
				if (commaIndex >= 0) {
					final String[] arry = netArticle.getAuthorname().split(",");
					final String[] ids = netArticle.getAuthID().split(",");
					builder1 = new AlertDialog.Builder(
							AriticleDetailsActivity.this);
					builder1.setItems(arry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									intent.putExtra("authorid", ids[which]);
									intent.putExtra("authorname", arry[which]);
									AriticleDetailsActivity.this.startActivity(intent);
								}
							});
					builder1.create().show();

				} else {
					intent.putExtra("authorid", netArticle.getAuthID());
					intent.putExtra("authorname", netArticle.getAuthorname());
					AriticleDetailsActivity.this.startActivity(intent);
				}
			}
		});

		Button typeButton = (Button) sliderView.findViewById(R.id.bt_newiqinum);
		typeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AriticleDetailsActivity.this, QiKanAcitivity.class);
				// Opens QiKanAcitivity for this article's column, with page type 2; the issue
				// button below opens its journal with page type 1.
				in.putExtra("columntype", netArticle.getColumnType());
				in.putExtra("qikanpagetype", 2);
				startActivity(in);

			}
		});

		Button qiButton = (Button) sliderView.findViewById(R.id.bt_newilanmu);
		qiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AriticleDetailsActivity.this, QiKanAcitivity.class);
				in.putExtra("journalID", netArticle.getJournalID());
				in.putExtra("qikanpagetype", 1);
				startActivity(in);
			}
		});

		Button bianjiButton = (Button) sliderView.findViewById(R.id.bt_share);
		bianjiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// With no editor address known, the email intent gets an empty recipient list
				// rather than null.
				String[] emailReceiver = new String[0];
				if (netArticle.getEmail() != null) {
					emailReceiver = new String[] { netArticle.getEmail() };
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentArticle.getTitle());
				// The body is empty when the loaded detail has no introduction; otherwise it is
				// the fixed prefix plus the introduction passed in the intent.
				if (netArticle.getListinfo() == null) {
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				} else {
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "来自中国医学论坛手机android客户端：" + currentArticle.getListinfo());
				}
				startActivity(emailIntent);
			}
		});
		// Fields missing from the reply keep the layout's default text, apart from author and
		// editor, which fall back to their bare labels.
		if (netArticle.getIssueNO() != null) {
			qiButton.setText("第" + netArticle.getIssueNO() + "期");
		}

		if (netArticle.getAuthorname() != null) {
			author.setText("作者:" + netArticle.getAuthorname());
		} else {
			author.setText("作者:");// 作者
		}
		
		if (netArticle.getColumname() != null) {
			typeButton.setText(netArticle.getColumname());
		}

		if (netArticle.getEditorName() != null) {
			bianjiButton.setText("编辑：" + netArticle.getEditorName());
		} else {
			bianjiButton.setText("编辑：");
		}
	}

	private void updateRatingFenshu(String pingf) {
		// Writes whatever string is given; it is used for both the average and the submit reply.
		TextView fenshuTextView = (TextView) sliderView.findViewById(R.id.tv_pingfen);
		fenshuTextView.setText("评分:" + pingf);
	}

	/**
	 * 点击相关文章，打开其详情
	 */
	View.OnClickListener relativeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each related row's tag is its index into relativeList as a string, set in
			// updateRelative; the extras passed on let the new screen show the title before its
			// own load finishes.
			int item = Integer.parseInt((String) v.getTag());
			Intent intent = new Intent(AriticleDetailsActivity.this, 
					AriticleDetailsActivity.class);
			intent.putExtra("newsid", relativeList.get(item).getId());
			intent.putExtra("newstime", relativeList.get(item).getCreateDate());
			intent.putExtra("newstitle", relativeList.get(item).getTitle());
			intent.putExtra("newsdes", relativeList.get(item).getListinfo());
			startActivity(intent);
		}
	};
	
	/**
	 * 更新相关文章
	 */
	private void updateRelative() {
		// Posted to handler even though the caller already runs on the main thread, so the rows
		// are added on a later pass of the message queue.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// One single-line, end-ellipsized, clickable row is appended per related article;
				// an empty list adds nothing.
				if (relativeList.size() > 0) {
					for (int i = 0; i < relativeList.size(); i++) {
						News news = relativeList.get(i);
						TextView textView = new TextView(AriticleDetailsActivity.this);
						textView.setText(news.getTitle());
						textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.xgitem));
						textView.setTextSize(15f);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						textView.setPadding(15, 2, 15, 0);
						textView.setTag(String.valueOf(i));
						textView.setClickable(true);
						textView.setSingleLine();
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setTextColor(getResources().getColor(R.color.black));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						textView.setOnClickListener(relativeClickListener);
						textView.setLayoutParams(params);
						related_Container.addView(textView);
					}
				}
			}
		});
	}

	/**
	 * Exposed to page script as JsUseJava. Its method is called from the WebView's JavaScript
	 * thread, not the main thread, which is why it posts its work to handler before starting an
	 * activity.
	 */
	final class DemoJavaScriptInterface {

		
		public void clickOnAndroid(final String src) {
			handler.post(new Runnable() {
				public void run() {
					Intent mIntent = new Intent();
					mIntent.setClass(AriticleDetailsActivity.this,
							ImageZoomActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", src);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, Back restores the header and footer and consumes the key instead of
		// closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isFullScreen) {
			hideFullScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The DB helper and any visible dialog belong to this activity and are released with it.
		if (dbHelper != null) {
			dbHelper.close();
		}
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A keyed event begins here and ends in onPause, so every resume is matched by one end for
		// the same "article" event in both analytics agents.
		MobclickAgent.onKVEventBegin(this, "article", NetUtil.umParameters(currentArticle, false), "articleId");
		PlayDataAgent.onResume(this);
		PlayDataAgent.onKVEventBegin(this, "article", NetUtil.umParameters(currentArticle, false), "articleId");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onKVEventEnd(this, "article", "articleId");
		
		PlayDataAgent.onPause(this);
		PlayDataAgent.onKVEventEnd(this, "article", "articleId");
	}

	private void startProgressDialog() {
		// The dialog is created lazily and again after each stopProgressDialog, since that sets pd
		// to null.
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}

	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the id straight from the intent, the same value dealIntent stored in
			// currentArticle; with no intent the map stays empty.
			String newsId = intent.getStringExtra("newsid");
			params.put("articleID", newsId);
		}
		return params;
	}
	
	private Map<String, String> getPointParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleID", currentArticle.getId());
		// Only the first character of point is sent, so 4.0 becomes "4". The user id falls back to
		// 999 when no "uid" is stored in the USER preferences.
		params.put("point", point.substring(0, 1));
		params.put("userID", new StringBuilder().append(sp.getInt("uid", 999)).toString());
		return params;
	}
	
	private Map<String, String> getRelativeParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleID", currentArticle.getId());
		// Requests the first page of at most three related articles.
		params.put("pageNO", "1");
		params.put("pageSize", "3");
		return params;
	}
	
	/**
	 * 生成文章本地缓存文件名
	 * @param newsId
	 * @return
	 */
	public String generateArticleFileName(String newsId) {
		// For example, id "57" gives "article_57.html", the name RESULT_OK_ONE writes the page
		// under.
		StringBuilder sb = new StringBuilder();
		sb.append("article_");
		sb.append(newsId);
		sb.append(".html");
		return sb.toString();
	}
	
	/**
	 * 生成 HTML 文件
	 * @param content
	 * @return
	 */
	public String generateHtml(String content) {
		StringBuilder sb = new StringBuilder();
		// Html.fromHtml parses the content and append keeps only the resulting characters, so
		// entity-escaped markup in the content comes out as real tags while unescaped tags are
		// dropped. The inline script defines imageClick, which forwards an image source to
		// clickOnAndroid.
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\" dir=\"ltr\">")
		.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">")
		.append("<script language=\"javascript\" type=\"text/javascript\">" +
				"function imageClick(src){" +
	            "window.JsUseJava.clickOnAndroid(src);" +
	        "}" +
	        "</script>")
		.append(Html.fromHtml(content))
		.append("</html>");
		return sb.toString();
	}
	
	private void loadUrl(final WebView _webview, final String _url) {
		// runOnUiThread runs the load at once when called on the main thread, as it is from
		// handler, and queues it otherwise.
		runOnUiThread(new Runnable() {
			public void run() {
				_webview.loadUrl(_url);
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void getArticleDetails() {
		// Does all loading off the main thread: first the detail, then the images and then the
		// related list, each posted to handler as soon as it is parsed.
		new Thread() {
			public void run() {
				super.run();
				try {
					String info = null;
					// Offline, the cached raw reply for this id is read if present. If no file
					// exists, info stays null, the substring below throws, and the catch shows the
					// error toast.
					if (!NetUtil.checkNet(AriticleDetailsActivity.this)) {
						String filename = NetUtil.generateArticleFileName(currentArticle.getId());
						if (mFileUtils.isFileExist(filename)) {
							String localPath = mFileUtils.cachePathName(filename);
							info = mFileUtils.readFile(localPath);
						}
					} else {
						info = HttpObject.sendPostRequest(URL_PATH, getParams_2(),"utf-8");
						// Online, the raw reply is saved before parsing, so the next offline visit
						// can reuse it.
						mFileUtils.creatCacheWithFileName(NetUtil.generateArticleFileName(currentArticle.getId()), info);
					}
					// Strips the same 81 leading and 9 trailing characters as the other calls to
					// leave the JSON object text.
					String info_q = info.substring(81,info.length() - 9);
					JSONObject jsonObject = new JSONObject(info_q);
					News news = new News();
					// getString throws JSONException when a key is missing, so any absent field
					// ends the whole load in the catch below.
					if (jsonObject.getString("Content") != null) {
						news.setContent(jsonObject.getString("Content"));
					}
					if (jsonObject.getString("ArtName") != null) {
						news.setName(jsonObject.getString("ArtName"));
					}
					if (jsonObject.getString("ArticleID") != null) {
						news.setId(jsonObject.getString("ArticleID")); 
					}
					if (jsonObject.getString("Introduction") != null) {
						news.setListinfo(jsonObject.getString("Introduction"));
					}
					if (jsonObject.getString("AuthorID") != null) {
						news.setAuthID(jsonObject.getString("AuthorID"));
					}
					if (jsonObject.getString("AuthorName") != null) {
						news.setAuthorname(jsonObject.getString("AuthorName"));
					}
					if (jsonObject.getString("ColumnTypeName") != null) {
						news.setColumname(jsonObject.getString("ColumnTypeName"));
					}
					if (jsonObject.getString("ColumnType") != null) {
						news.setColumnType(jsonObject.getString("ColumnType"));
					}
					if (jsonObject.getString("EditorName") != null) {
						news.setEditorName(jsonObject.getString("EditorName"));
					}
					if (jsonObject.getString("IssueNO") != null) {
						news.setIssueNO(jsonObject.getString("IssueNO"));
					}
					if (jsonObject.getString("JournalID") != null) {
						news.setJournalID(jsonObject.getString("JournalID"));
					}
					if (jsonObject.getString("EditorEmail") != null) {
						news.setEmail(jsonObject.getString("EditorEmail"));
					}
					if (jsonObject.getString("CommentCount") != null) {
						news.setCommentCount(jsonObject.getString("CommentCount"));
					}

					// The detail is posted before images and related items are parsed, so the text
					// can show while the rest still loads.
					Message msg = Message.obtain(handler);
					msg.what = RESULT_OK_ONE;
					msg.obj = news;
					handler.sendMessage(msg);
					// "[]" is two characters, so an empty image array, like any value of two
					// characters or fewer, takes the RESULT_OK_TWO_EMPTY branch.
					if (jsonObject.getString("ArticleImages").length() > 2) {
						JSONArray jsonArry = new JSONArray(jsonObject.getString("ArticleImages"));
						List<ArticleImageItem> pics = new ArrayList<ArticleImageItem>();
						for (int i = 0; i < jsonArry.length(); i++) {
							ArticleImageItem imageItem = new ArticleImageItem();
							JSONObject jsonObject2 = (JSONObject) jsonArry.opt(i);
							if (jsonObject2.getString("ImageName") != null) {
								imageItem.setImageName(jsonObject2.getString("ImageName"));// 图片名称
							}
							if (jsonObject2.getString("ArticleImageID") != null) {
								imageItem.setImageId(jsonObject2.getString("ArticleImageID"));// 图片ID
							}
							if (jsonObject2.getString("ImageUrl") != null) {
								imageItem.setImageUrl(jsonObject2.getString("ImageUrl"));// 图片Url
							}
							if (jsonObject2.getString("ImageExplain") != null) {
								imageItem.setImageExplain(jsonObject2.getString("ImageExplain"));// 图片说明
							}
							pics.add(imageItem);
						}

						Message msg1 = Message.obtain(handler);
						msg1.what = RESULT_OK_TWO;
						msg1.obj = pics;
						handler.sendMessage(msg1);
					} else {
						Message msg2 = Message.obtain(handler);
						msg2.what = RESULT_OK_TWO_EMPTY;
						handler.sendMessage(msg2);
					}
					// The related list is always fetched from the network, even when the detail
					// came from the offline cache.
					String reInfo = HttpObject.sendPostRequest(
							Cache.ip + "/MedicalForum/WebService.asmx/GetArticleListForRelevanceArticleToJSON",
							getRelativeParam(), "UTF-8");
					// A reply of 83 characters or fewer is skipped and no related rows are shown.
					if (reInfo.length() > 83) {
						String reInfo2 = reInfo.substring(81,reInfo.length() - 9);
						Log.i("reInfo2", reInfo2);
						JSONArray jsonArray = new JSONArray(reInfo2);
						List<News> reList = new ArrayList<News>();
						for (int j = 0; j < jsonArray.length(); j++) {
							News reNews = new News();
							JSONObject jsonObj = (JSONObject) jsonArray.opt(j);
							if (jsonObj.getString("ArticleID") != null) {
								reNews.setId(jsonObj.getString("ArticleID"));
							}
							if (jsonObj.getString("Title") != null) {
								reNews.setTitle(jsonObj.getString("Title"));
							}
							if (jsonObj.getString("Introduction") != null) {
								reNews.setListinfo(jsonObj.getString("Introduction"));
							}
							if (jsonObj.getString("IssueDate") != null) {
								reNews.setCreateDate(jsonObj.getString("IssueDate"));
							}
							reList.add(reNews);
						}

						Message reMsg = Message.obtain(handler);
						reMsg.what = RESULT_OK_THREE;
						reMsg.obj = reList;
						handler.sendMessage(reMsg);
					}
				} catch (Exception e) {
					// Any failure in the chain, network, trimming or JSON, ends here; the detail
					// may already have been posted, so the error toast can appear over a loaded
					// page.
					Message msg = Message.obtain(handler);
					msg.what = RESULT_ERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
