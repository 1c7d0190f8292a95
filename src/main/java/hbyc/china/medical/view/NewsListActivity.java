/*
 * Shows a paged news list with an auto-rotating banner of specials above it, a category popup and
 * a full-text search page, both held in one ViewFlipper. Worker threads POST to the web service,
 * parse the JSON into News or SpecialItem lists and send the result as a message to the single
 * main-thread handler. The handler merges results into the lists that back the adapters, marks
 * rows already recorded as read in the DBHelper table, and schedules the banner's next step.
 * pageNO, NewsType and mReloading are shared by UI callbacks and worker threads: a reload sets
 * mReloading, so getParams_2 asks for page 1 and the handler clears the list before appending.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.NewsListAdapter;
import hbyc.china.medical.adapter.SpecialAdapter;
import hbyc.china.medical.dataservice.MedicAsyncTask;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.CuInfo;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.domain.SpecialItem;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.china.medical.util.DBHelper;
import hbyc.china.medical.util.NetUtil;
import hbyc.china.medical.util.ShareTool;
import hbyc.china.medical.util.TimeUtil;
import hbyc.china.medical.widget.PullListView;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends Activity {
	/**
	 * Delay in milliseconds between banner steps; each MESSAGE_AUTO_FOCUS message posts the next
	 * one after this delay.
	 */
	private final static int FOCUS_SLEEP_TIME = 5000;
	private PullListView listView;
	private ListView searchListView;

	private NewsListAdapter mAdapter;
	private NewsListAdapter mSearchAdapter;
	private List<News> newslist;
	private List<News> searchList;
	/**
	 * Set before every reload. getParams_2 reads it on the worker thread to reset pageNO to 1.
	 * MESSAGE_LIS_OK reads it to clear newslist before appending, then clears the flag.
	 */
	private boolean mReloading;
	/**
	 * Sent to the server and also parsed in MESSAGE_MORE_OK: a "more" page with fewer than 20
	 * items turns the footer into "没有更多".
	 */
	private String pageSize = "20";
	/**
	 * One-based page of the main list. A "more" tap increments it, MESSAGE_MORE_ERROE decrements
	 * it, and getParams_2 resets it to 1 on a reload.
	 */
	private int pageNO = 1;

	/**
	 * Category code sent as NewsType, from "0" to "6". setTilteText also parses it as an index
	 * into mNewsTitle.
	 */
	private String NewsType = "0";
	private String path = Cache.ip
			+ "/MedicalForum/WebService.asmx/GetNewsListToJSONWithSpecial";
	public DBHelper db;
	public ContentValues cv;
	private CustomProgressDialog pd = null;
	private String userName;
	private SharedPreferences sp;
	private EditText editText;
	private AlertDialog.Builder builder;

	/**
	 * Labels of the long-press dialog. The index of the tapped label picks the case in innitBuild:
	 * 0 collects the row, 1 to 3 share it.
	 */
	private String[] Info;
	private boolean has = false;
	/**
	 * Index into newslist of the long-pressed row; set before innitBuild and read later in the
	 * dialog callback.
	 */
	private int posi;
	private List<News> news;

	/**
	 * Read records loaded from the database each time a first page arrives; used to mark rows as
	 * read on first pages and on "more" pages.
	 */
	private List<CuInfo> ctList;
	private Cursor cu;
	private String searchKeyWords;

	private View mPopView;
	private PopupWindow popupWindow;
	private TextView currentTextView;
	private TextView mTitleView;
	private ImageView mHeaderView;
	/**
	 * Search paging. Nothing in this class changes pageNO1, so each search asks for page 1 with up
	 * to 30 results.
	 */
	private String pageSize1 = "30";
	private int pageNO1 = 1;
	
	
	private View specialViewFocus;
	private Gallery specialGallery;
	private SpecialAdapter specialAdapter;
	private LinearLayout specialIndexLayout;
	private TextView specialTextView;
	private List<SpecialItem> specialList;
	
	/**
	 * Index of the banner item in view. The auto-advance tick moves it on, and the gallery's
	 * selection listener keeps it in step.
	 */
	private int sepcial_focus_pos;
	
	
	private String[] mNewsTitle;
	/**
	 * Footer holding the "more" button; addPageMore inflates it once and reuses it.
	 */
	private View view;
	private Button moreTextView;
	private LinearLayout loadProgressBar;
	private ViewFlipper viewFlipper;
	/**
	 * 0 while the list page shows and 1 while the search page shows, kept in step with
	 * viewFlipper; onKeyDown uses it to decide what back does.
	 */
	private int viewPageCode;


	/**
	 * Codes for results posted to handler. Each *_OK message carries the parsed list in obj, and
	 * each *_ERROE message is empty.
	 */
	private final int MESSAGE_LIS_OK = 1001;
	private final int MESSAGE_LIS_ERROE = 1002;
	private final int MESSAGE_MORE_OK = 1003;
	private final int MESSAGE_MORE_ERROE = 1004;
	private final int MESSAGE_SPECIAL_OK = 1005;
	private final int MESSAGE_SPECIAL_ERROE = 1006;
	private final int MESSAGE_SEARCH_OK = 1007;
	private final int MESSAGE_SEARCH_ERROE = 1008;
	private final int MESSAGE_AUTO_FOCUS = 1009;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlippernews);
		viewFlipper.setDisplayedChild(0);
		viewPageCode = 0;
		newslist = new ArrayList<News>();
		db = new DBHelper(NewsListActivity.this);
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		// Empty string when no name is stored; this value is written with every read record.
		userName = sp.getString("name", "");
		ctList = new ArrayList<CuInfo>();
		Info = getResources().getStringArray(R.array.share_type);
		mNewsTitle = getResources().getStringArray(R.array.news_title_array);
		startProgressDialog();
		initTitleBar();
		initSearchTitleBar();
		initSousuoView();
		initPopView();
		initView();
	}

	/**
	 * Wires the list page header. The right button closes the category popup and opens the options
	 * menu, which holds the search item. The left button drops the category popup below itself,
	 * offset by -8 and -3 pixels.
	 */
	private void initTitleBar() {

		View headervView = findViewById(R.id.news_header);
		mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mHeaderView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopView();
				openOptionsMenu();
			}
		});
		Button leftButton = (Button) headervView
				.findViewById(R.id.top_btn_left);

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(v, -8, -3);

			}
		});
	}

	/**
	 * On the search page header, the right button is hidden and the left button becomes a back
	 * button that flips to the list page.
	 */
	private void initSearchTitleBar() {
		View headervView = findViewById(R.id.news_sousuo_header);
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		Button leftButton = (Button) headervView
				.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				viewPageCode = 0;

			}
		});
	}

	/**
	 * Sets up the search page. A tap on a result records it as read and opens its detail. The
	 * search button runs the query on a worker thread, and the handler replaces searchList with
	 * the result.
	 */
	private void initSousuoView() {
		editText = (EditText) findViewById(R.id.ed_news_search);
		Button search = (Button) findViewById(R.id.news_search_btn);
		searchListView = (ListView) findViewById(R.id.ss_newslistview);
		searchList = new ArrayList<News>();
		mSearchAdapter = new NewsListAdapter(searchList, this, searchListView);
		searchListView.setAdapter(mSearchAdapter);
		searchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The search list has no header, so arg2 indexes searchList directly.
				if (searchList == null || arg2 >= searchList.size()
						|| arg2 < 0) {
					return;
				}
				// Writes a read record with artid "-1", the same value the main list writes for
				// news rows.
				cv = new ContentValues();
				cv.put("name", userName);
				cv.put("newsid", searchList.get(arg2).getId());
				cv.put("artid", "-1");
				db.insert(cv);
				mSearchAdapter.update(false, arg2);
				Intent intent = new Intent(NewsListActivity.this,
						NewsDetaildActivity.class);
				intent.putExtra("newsid", searchList.get(arg2).getId());
				intent.putExtra("newstime",
						searchList.get(arg2).getCreateDate());
				intent.putExtra("newstitle", searchList.get(arg2).getTitle());
				intent.putExtra("newsdes", searchList.get(arg2).getListinfo());

				startActivity(intent);

			}
		});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// handler dismisses this dialog on either search message.
				startProgressDialog();
				// The keyword is stored in a field on the UI thread and read by the worker. A
				// second tap before the first request ends overwrites it.
				searchKeyWords = editText.getText().toString().trim();
				Log.v("searchKeyWords", searchKeyWords);
				new Thread() {
					public void run() {
						super.run();
						try {
							List<News> newlist = new ArrayList<News>();
							Map<String, String> params1 = new HashMap<String, String>();
							params1.put("searchKeyWords", searchKeyWords);
							params1.put("pageNO", pageNO1 + "");
							params1.put("pageSize", pageSize1);
							String info = HttpObject
									.sendPostRequest(
											Cache.ip
													+ "/MedicalForum/WebService.asmx/GetNewsListForFullTextToJSON",
											params1, "utf-8");
							// strip the XML envelope around the JSON payload
							info = info.substring(81, info.length() - 9);
							// The search response is a bare JSON array, whereas the list service
							// returns an object with "news" and "special" fields.
							JSONArray jsonArray = new JSONArray(info);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								News news = new News();
								// org.json getString throws when the key is absent. So if any item
								// lacks one of these keys, the outer catch reports the whole
								// search as MESSAGE_SEARCH_ERROE.
								if (jsonObject2.getString("Title") != null)
									news.setTitle(jsonObject2.getString("Title"));
								if (jsonObject2.getString("Introduction") != null)
									news.setListinfo(jsonObject2
											.getString("Introduction"));
								if (jsonObject2.getString("NewsID") != null)
									news.setId(jsonObject2.getString("NewsID"));
								if (jsonObject2.getString("IssueDate") != null)
									news.setCreateDate(jsonObject2
											.getString("IssueDate"));
								newlist.add(news);
							}
							Message msg = Message.obtain(handler);
							msg.what = MESSAGE_SEARCH_OK;
							msg.obj = newlist;
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(MESSAGE_SEARCH_ERROE);
							e.printStackTrace();
						}
					}
				}.start();

			}
		});

	}

	/**
	 * Builds the category popup. setOutsideTouchable lets a touch outside it dismiss it. "All"
	 * starts highlighted and becomes currentTextView, the label whose highlight popClickListener
	 * moves.
	 */
	private void initPopView() {
		mPopView = getLayoutInflater().inflate(R.layout.pop_news_layout, null);
		popupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		Drawable drawable = getResources().getDrawable(
				R.drawable.pop_text_bg_select);
		currentTextView = (TextView) mPopView.findViewById(R.id.news_type_all);
		mPopView.findViewById(R.id.news_type_all)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_all)
				.setBackgroundDrawable(drawable);
		mPopView.findViewById(R.id.news_type_xinnaoxueguan)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_zhongliu)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_neifenmi)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_xiaohuaganbing)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_waike)
				.setOnClickListener(popClickListener);
		mPopView.findViewById(R.id.news_type_chonghe)
				.setOnClickListener(popClickListener);
	}

	/**
	 * Index 0 shows the header image instead of text. Any other index shows mNewsTitle[typeIndex]:
	 * for example, 3 shows mNewsTitle[3]. The array must therefore have at least seven entries for
	 * codes 0 to 6.
	 */
	private void setTilteText(int typeIndex) {
		if (typeIndex == 0) {
			mTitleView.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setText(mNewsTitle[typeIndex]);
			mTitleView.setVisibility(View.VISIBLE);
			mHeaderView.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the highlight to the tapped label and maps its id to a NewsType code. It then sets
	 * mReloading before starting the refresh, so the fetch asks for page 1 and replaces the list.
	 */
	View.OnClickListener popClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hidePopView();
			Drawable drawableNormal = getResources().getDrawable(
					R.drawable.pop_text_bg);
			Drawable drawableSelect = getResources().getDrawable(
					R.drawable.pop_text_bg_select);
			currentTextView.setBackgroundDrawable(drawableNormal);
			v.setBackgroundDrawable(drawableSelect);
			currentTextView = (TextView) v;
			// Ids not listed here leave NewsType unchanged.
			switch (v.getId()) {
			case R.id.news_type_all:
				NewsType = "0";
				break;
			case R.id.news_type_xinnaoxueguan:
				NewsType = "1";
				break;
			case R.id.news_type_zhongliu:
				NewsType = "2";
				break;
			case R.id.news_type_neifenmi:
				NewsType = "3";
				break;
			case R.id.news_type_xiaohuaganbing:
				NewsType = "4";
				break;
			case R.id.news_type_waike:
				NewsType = "5";
				break;
			case R.id.news_type_chonghe:
				NewsType = "6";
				break;
			}
			mReloading = true;
			listView.startRefresh();
			// NewsType holds one of "0" to "6" here, so the parsed value is the title index.
			setTilteText(Integer.parseInt(NewsType));
		}
	};

	/**
	 * Builds the banner header (gallery, caption and dot row) and wires the pull-to-refresh list.
	 * It adds the header before setAdapter, which older ListView versions require.
	 */
	private void initView() {
		specialViewFocus = LayoutInflater.from(NewsListActivity.this).inflate(
				R.layout.special_focus, null);
		specialTextView = (TextView) specialViewFocus
				.findViewById(R.id.text_focus_picutre_title);
		specialIndexLayout = (LinearLayout) specialViewFocus
				.findViewById(R.id.linearlayout_focus_picutre_icon);
		specialGallery = (Gallery) specialViewFocus
				.findViewById(R.id.gallery_focus_picutre);

		specialGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewsListActivity.this,
						SpeciaDetailActivity.class);
				// Gallery positions match specialList indexes one to one.
				intent.putExtra("specialid", specialList.get(arg2)
						.getSpeciaId());
				intent.putExtra("specialtype", "specialtype_news");

				startActivity(intent);

			}
		});

		specialGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Runs for touch selections and for the animated setSelection of the auto-advance.
				// It refreshes the caption and dots and records the position, so the next tick
				// continues from here.
				setCurrentSpecialIndex(arg2);
				sepcial_focus_pos = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		specialList = new ArrayList<SpecialItem>();
		specialAdapter = new SpecialAdapter(NewsListActivity.this, specialList);
		specialGallery.setAdapter(specialAdapter);

		listView = (PullListView) findViewById(R.id.news_list);
		listView.addHeaderView(specialViewFocus);
		listView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Drops the pending banner step, because MESSAGE_SPECIAL_OK schedules a new one
				// once the fetch returns.
				mReloading = true;
				handler.removeMessages(MESSAGE_AUTO_FOCUS);
				initThread();
			}
		});
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePopView();
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3, the row id, is used as the newslist index. The header and footer rows get
				// -1 from HeaderViewListAdapter, so the < 0 test rejects them.
				if (newslist == null || arg3 >= newslist.size() || arg3 < 0) {
					return;
				}
				// A SpecialId of "0" marks an ordinary news row, which is recorded as read and
				// opened in NewsDetaildActivity. Any other value opens that special instead.
				if (newslist.get((int) arg3).getSpecialId().equals("0")) {
					cv = new ContentValues();
					cv.put("name", userName);
					cv.put("newsid", newslist.get((int) arg3).getId());
					cv.put("artid", "-1");
					db.insert(cv);
					// Once a header or footer is added, getAdapter returns the
					// HeaderViewListAdapter wrapper, so the NewsListAdapter has to be unwrapped.
					HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView
							.getAdapter();
					NewsListAdapter wrappAdapter = (NewsListAdapter) adapter
							.getWrappedAdapter();
					wrappAdapter.update(false, (int) arg3);
					Intent intent = new Intent(NewsListActivity.this,
							NewsDetaildActivity.class);
					intent.putExtra("newsid", newslist.get((int) arg3).getId());
					intent.putExtra("newstime",
							newslist.get((int) arg3).getCreateDate());
					intent.putExtra("newstitle",
							newslist.get((int) arg3).getTitle());
					intent.putExtra("newsdes",
							newslist.get((int) arg3).getListinfo());

					startActivity(intent);
				} else {

					Intent intent = new Intent(NewsListActivity.this,
							SpeciaDetailActivity.class);
					intent.putExtra("specialid", newslist.get((int) arg3)
							.getSpecialId());
					intent.putExtra("specialtype", "specialtype_news");

					startActivity(intent);

				}

			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Resolves the row from the id, as the click listener does, and keeps it in posi
				// for the dialog callback.
				posi = (int) id;
				if (posi >= newslist.size() || posi < 0) {
					return false;
				}

				has = false;
				if (newslist.get(posi).getSpecialId().equals("0")) {
					// Only ordinary news rows get the collect and share dialog. Special rows fall
					// through to return false, so the normal click handling still runs.
					innitBuild();
					// Consumed, so lifting the finger does not also open the row.
					return true;
				}

				return false;
			}
		});
		// Starts the first load. Results come back as handler messages, which run on the main
		// thread only after this method has set the adapter.
		listView.startRefresh();
		mAdapter = new NewsListAdapter(newslist, this, listView);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Adds one dot per special, in order, so child i of specialIndexLayout stands for specialList
	 * item i; setCurrentSpecialIndex depends on this.
	 */
	private void addFocusImageView() {
		specialIndexLayout.removeAllViews();
		for (int i = 0; i < specialList.size(); i++) {
			ImageView switchBtn = new ImageView(this);
			LayoutParams params = new LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			switchBtn.setLayoutParams(params);
			switchBtn.setBackgroundResource(R.drawable.focus_icon_normal);
			specialIndexLayout.addView(switchBtn);
		}
	}

	/**
	 * Out-of-range indexes are ignored. Example with three items and index 1: the caption becomes
	 * item 1's title, dot 1 is selected, and dots 0 and 2 are normal.
	 */
	private void setCurrentSpecialIndex(int currentIndex) {
		if (currentIndex >= specialList.size() || currentIndex < 0) {
			return;
		}
		if (specialList.size() < 1) {
			return;
		}
		specialTextView.setText(specialList.get(currentIndex).getTitle());
		int size = specialList.size();
		for (int i = 0; i < size; i++) {
			ImageView imgIcon = (ImageView) specialIndexLayout.getChildAt(i);
			if (currentIndex == i) {
				imgIcon.setBackgroundResource(R.drawable.focus_icon_selected);
			} else {
				imgIcon.setBackgroundResource(R.drawable.focus_icon_normal);
			}
		}
	}

	/**
	 * Returns true only when the popup was showing, so callers consume the touch only when it
	 * closed the popup.
	 */
	private boolean hidePopView() {
		boolean b = false;
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			b = true;
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = hidePopView();
		return b ? true : super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agents are paused here and resumed in onResume, so each pair brackets the
		// visible time.
		MobclickAgent.onPause(NewsListActivity.this);
		PlayDataAgent.onPause(this);
		hidePopView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(NewsListActivity.this);
		PlayDataAgent.onResume(this);

	}

	@Override
	protected void onDestroy() {
		// Closes the helper shared by the read-record and collect operations.
		if (db != null)
			db.close();
		// The specials' self-reposting tick would otherwise keep running after the screen is gone.
		handler.removeMessages(MESSAGE_AUTO_FOCUS);
		super.onDestroy();
	}

	/**
	 * Created on the UI thread, so every result posted by the workers is handled there. Each
	 * message first dismisses the progress dialog and ends the pull-refresh animation, whatever
	 * its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			listView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_LIS_OK: {
				@SuppressWarnings("unchecked")
				ArrayList<News> tempList = (ArrayList<News>) msg.obj;
				// Cursor over every stored read record.
				cu = db.newsid();

				// collect the news ids that have already been read
				if (cu.moveToFirst()) {
					do {
						CuInfo cuInfo = new CuInfo();
						cuInfo.setName(cu.getString(cu.getColumnIndex("name")));
						cuInfo.setNewsid(cu.getString(cu
								.getColumnIndex("newsid")));
						cuInfo.setArtid(cu.getString(cu.getColumnIndex("artid")));
						ctList.add(cuInfo);

					} while (cu.moveToNext());
					cu.close();
				}

				else {
					cu.close();
				}

				// Items whose id is already recorded as read are flagged with setUnread(false)
				// before they reach the adapter.
				for (int n = 0; n < tempList.size(); n++) {
					for (int t = 0; t < ctList.size(); t++) {
						if (tempList.get(n).getId().equals(ctList.get(t).getNewsid())) {
							tempList.get(n).setUnread(false);
						}
					}

				}
				// A reload replaces the list; otherwise the page is appended.
				if (mReloading) {
					newslist.clear();
					mReloading = false;
				}
				newslist.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				// Resets the footer to its "more" state after every first page.
				addPageMore();
				break;
			}
			case MESSAGE_LIS_ERROE:
				Toast.makeText(NewsListActivity.this, "没有获取到相关内容！",
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_MORE_OK:
				news = (List<News>) msg.obj;
				// Rows already read show in the read colours, as on the first page.
				for (News item : news) {
					for (CuInfo read : ctList) {
						if (item.getId().equals(read.getNewsid())) {
							item.setUnread(false);
						}
					}
				}
				newslist.addAll(news);

				mAdapter.notifyDataSetChanged();
				loadProgressBar.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				// With pageSize "20", a 12-item page disables the button and shows "没有更多", while a
				// full 20-item page keeps it clickable.
				if (news.size() < Integer.parseInt(pageSize)) {
					moreTextView.setText("没有更多");
					moreTextView.setClickable(false);
				} else {
					moreTextView.setClickable(true);
				}
				break;
			case MESSAGE_MORE_ERROE:
				// The page that failed or came back empty is asked for again on the next tap.
				pageNO--;
				loadProgressBar.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				moreTextView.setClickable(true);
				break;
			// Both the first-page fetch and each "more" fetch send this. Each time it replaces the
			// banner contents, rebuilds the dots, returns to item 0 and, if there are two or more
			// items, schedules the first step.
			case MESSAGE_SPECIAL_OK:
				specialList.clear();
				List<SpecialItem> tempSpecial = (List<SpecialItem>) msg.obj;
				specialList.addAll(tempSpecial);
				specialAdapter.notifyDataSetChanged();
				addFocusImageView();
				sepcial_focus_pos = 0;
				setCurrentSpecialIndex(sepcial_focus_pos);
				if (specialList.size() > 1) {
					handler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS,
							FOCUS_SLEEP_TIME);
				}
				break;
			// With no specials, or specials that fail to parse, the banner header is taken out of
			// the list.
			case MESSAGE_SPECIAL_ERROE:
				listView.removeHeaderView(specialViewFocus);
				break;
			case MESSAGE_SEARCH_OK:
				List<News> search = (List<News>) msg.obj;
				searchList.clear();
				searchList.addAll(search);
				mSearchAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_SEARCH_ERROE:
				Toast.makeText(NewsListActivity.this, "没有获取到相关内容！",
						Toast.LENGTH_SHORT).show();
				break;
			// Advances the banner and wraps around: with 3 items, position 2 becomes 3 and then 0.
			// It reposts itself until a reload, a "more" tap or onDestroy removes the pending
			// message. An empty list returns without reposting.
			case MESSAGE_AUTO_FOCUS:
				if (specialGallery == null || specialList.size() <= 0) {
					return;
				}
				sepcial_focus_pos++;
				if (sepcial_focus_pos >= specialList.size()) {
					sepcial_focus_pos = 0;
				}
				specialGallery.setSelection(sepcial_focus_pos, true);
				handler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS,
						FOCUS_SLEEP_TIME);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A single POST returns both news and specials. Each half is parsed in its own try, so one
	 * malformed half reports its own error while the other half is still delivered. Network or
	 * envelope failures reach the outer catch, which sends only MESSAGE_LIS_ERROE.
	 */
	private void initThread() {
		new Thread() {
			public void run() {
				super.run();
				try {
					List<News> newlist = new ArrayList<News>();
					List<SpecialItem> spList = new ArrayList<SpecialItem>();
					String info = HttpObject.sendPostRequest(path,
							getParams_2(), "utf-8");
					// strip the XML envelope around the JSON payload
					info = info.substring(81, info.length() - 9);
					JSONObject jsonObject = new JSONObject(info);
					try {
						// The field is tested as a string, so an empty array "[]" (length 2)
						// counts as no content and sends MESSAGE_LIS_ERROE.
						if (jsonObject.getString("news").length() > 2) {
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("news"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								News news = new News();
								if (jsonObject2.getString("Title") != null)
									news.setTitle(jsonObject2
											.getString("Title"));
								if (jsonObject2.getString("Introduction") != null)
									news.setListinfo(jsonObject2
											.getString("Introduction"));
								if (jsonObject2.getString("NewsID") != null)
									news.setId(jsonObject2.getString("NewsID"));
								if (jsonObject2.getString("IssueDate") != null)
									news.setCreateDate(jsonObject2
											.getString("IssueDate"));
								if (jsonObject2.getString("ThumPic") != null)
									news.setImageUrl(jsonObject2
											.getString("ThumPic"));
								if (jsonObject2.getString("ThumPic") != null)
									news.setImageUrl(jsonObject2
											.getString("ThumPic"));
								if (jsonObject2.getString("SpecialID") != null)
									news.setSpecialId(jsonObject2
											.getString("SpecialID"));
								// NewsURL is optional: a missing key is ignored here. The other
								// keys are required, and a missing one fails the whole news half.
								try {
									if (jsonObject2.getString("NewsURL") != null)
										news.setNewUrl(jsonObject2
												.getString("NewsURL"));
								} catch (Exception e) {
								}

								newlist.add(news);
							}
							Message msg = Message.obtain(handler);
							msg.what = MESSAGE_LIS_OK;
							msg.obj = newlist;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MESSAGE_LIS_ERROE);
						}

					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_LIS_ERROE);
					}

					try {
						if (jsonObject.getString("special").length() > 2) {
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("special"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								SpecialItem specialItem = new SpecialItem();
								if (jsonObject2.getString("title") != null)
									specialItem.setTitle(jsonObject2
											.getString("title"));
								if (jsonObject2.getString("issueDate") != null)
									specialItem.setCreatDate(jsonObject2
											.getString("issueDate"));
								if (jsonObject2.getString("logo") != null)
									specialItem.setLogo(jsonObject2
											.getString("logo"));
								if (jsonObject2.getString("id") != null)
									specialItem.setSpeciaId(jsonObject2
											.getString("id"));
								spList.add(specialItem);
							}
							Message msg = Message.obtain(handler);
							msg.what = MESSAGE_SPECIAL_OK;
							msg.obj = spList;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MESSAGE_SPECIAL_ERROE);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_SPECIAL_ERROE);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_LIS_ERROE);
					e.printStackTrace();

				}
			}

		}.start();
	}

	/**
	 * True when db.getSourceById returns a cursor with at least one row. A null cursor gives
	 * false, and the cursor is closed on both non-null paths.
	 */
	private boolean isCached(String id) {
		boolean isC = false;
		Cursor cursor = db.getSourceById(id);
		if (cursor != null) {
			int coursecount = cursor.getCount();
			if (coursecount == 0) {
				cursor.close();
			} else {

				cursor.close();
				isC = true;
			}
		}
		return isC;
	}

	/**
	 * Opens the long-press dialog titled with the row's title. Case 0 collects the row unless
	 * isCached finds it. It inserts the row with the current time and asks the main tab's service
	 * to download its details. Cases 1 to 3 build share text from the title, summary and URL, then
	 * hand it to ShareTool.
	 */
	public void innitBuild() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle(newslist.get(posi).getTitle());
		builder.setItems(Info, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {

					if (isCached(newslist.get(posi).getId())) {
						Toast.makeText(NewsListActivity.this, "您已收藏本条新闻！",
								Toast.LENGTH_SHORT).show();
					} else {
						db.insertCollect(newslist.get(posi).getId(),
								newslist.get(posi).getTitle(),
								newslist.get(posi).getCreateDate(),
								newslist.get(posi).getListinfo(),
								TimeUtil.getCurTime(), 0);
						// Requires MainTabActivity.getInstance() to be non-null when the collect
						// option is chosen.
						MainTabActivity.getInstance().appService
								.downLoadDetails(true, newslist.get(posi).getId());
						Toast.makeText(NewsListActivity.this, "收藏成功！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				case 1: {
					String weiboContent = NetUtil.generateWBString(newslist
							.get(posi).getTitle(), newslist.get(posi)
							.getListinfo(), newslist.get(posi).getNewUrl());
					ShareTool share = new ShareTool(NewsListActivity.this,
							weiboContent);
					share.setShareTool(newslist.get(posi).getTitle(), newslist
							.get(posi).getListinfo(), newslist.get(posi)
							.getNewUrl());
					share.share();
					break;
				}
				case 2: {
					String weiboContent = NetUtil.generateWBString(newslist
							.get(posi).getTitle(), newslist.get(posi)
							.getListinfo(), newslist.get(posi).getNewUrl());
					ShareTool share = new ShareTool(NewsListActivity.this,
							weiboContent);
					share.setShareTool(newslist.get(posi).getTitle(), newslist
							.get(posi).getListinfo(), newslist.get(posi)
							.getNewUrl());
					share.share();
					break;
				}
				case 3: {
					String weiboContent = NetUtil.generateWBString(newslist
							.get(posi).getTitle(), newslist.get(posi)
							.getListinfo(), newslist.get(posi).getNewUrl());
					ShareTool share = new ShareTool(NewsListActivity.this,
							weiboContent);
					share.setShareTool(newslist.get(posi).getTitle(), newslist
							.get(posi).getListinfo(), newslist.get(posi)
							.getNewUrl());
					share.share();
					break;
				}
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Called on worker threads. Example: after two "more" taps pageNO is 3; a reload sets
	 * mReloading, so this sends pageNO=1, and the next "more" asks for page 2.
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		if (mReloading) {
			pageNO = 1;
		}
		params.put("NewsType", NewsType);
		params.put("pageNO", pageNO + "");
		params.put("pageSize", pageSize);
		return params;
	}

	/**
	 * Reuses the dialog if one exists. stopProgressDialog nulls it, so the next call builds a
	 * fresh one.
	 */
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
			pd = null;
		}
	}

	/**
	 * Adds the search item with id 1, which onOptionsItemSelected handles by flipping to the
	 * search page.
	 */
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		menu.add(1, 1, 3, "搜索").setIcon(R.drawable.menu_search);
		return super.onCreatePanelMenu(featureId, menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			viewFlipper.setDisplayedChild(1);
			viewPageCode = 1;
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On the list page, back exits through MedicAppLication.exit. On the search page, back returns
	 * to the list. Both back cases report the key as handled; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && viewPageCode == 0) {
			MedicAppLication.exit(this);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && viewPageCode == 1) {
			viewFlipper.showPrevious();
			viewPageCode = 0;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Runs after every first page. It resets the button text and state and sets a new click
	 * listener each time, but adds the footer only when the list has none.
	 */
	private void addPageMore() {
		// The footer is inflated and added to the list once; each reload resets it to "更多".
		if (view == null) {
			view = LayoutInflater.from(NewsListActivity.this).inflate(
					R.layout.list_page_load, null);
		}
		moreTextView = (Button) view.findViewById(R.id.more_id);
		moreTextView.setText("更多");
		moreTextView.setVisibility(View.VISIBLE);
		moreTextView.setClickable(true);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		loadProgressBar.setVisibility(View.GONE);
		moreTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pageNO is incremented before the worker starts so that getParams_2 sends the new
				// page. The banner step is cancelled because this fetch also sends a specials
				// message, which reschedules it.
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				pageNO++;
				handler.removeMessages(MESSAGE_AUTO_FOCUS);
				new Thread() {
					public void run() {
						super.run();
						try {
							List<News> newlist = new ArrayList<News>();
							List<SpecialItem> spList = new ArrayList<SpecialItem>();
							String info = HttpObject.sendPostRequest(path,
									getParams_2(), "utf-8");
							// strip the XML envelope around the JSON payload
							info = info.substring(81, info.length() - 9);
							JSONObject jsonObject = new JSONObject(info);
							try {
								// Same "[]" test as the first-page fetch. An empty page sends
								// MESSAGE_MORE_ERROE, which steps pageNO back.
								if (jsonObject.getString("news").length() > 2) {
									JSONArray jsonArray = new JSONArray(
											jsonObject.getString("news"));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.opt(i);
										News news = new News();
										if (jsonObject2.getString("Title") != null)
											news.setTitle(jsonObject2
													.getString("Title"));
										if (jsonObject2.getString("Introduction") != null)
											news.setListinfo(jsonObject2
													.getString("Introduction"));
										if (jsonObject2.getString("NewsID") != null)
											news.setId(jsonObject2
													.getString("NewsID"));
										if (jsonObject2.getString("IssueDate") != null)
											news.setCreateDate(jsonObject2
													.getString("IssueDate"));
										if (jsonObject2.getString("ThumPic") != null)
											news.setImageUrl(jsonObject2
													.getString("ThumPic"));
										if (jsonObject2.getString("SpecialID") != null)
											news.setSpecialId(jsonObject2
													.getString("SpecialID"));
										try {
											if (jsonObject2.getString("NewsURL") != null)
												news.setNewUrl(jsonObject2
														.getString("NewsURL"));
										} catch (Exception e) {
										}
										newlist.add(news);
									}
									Message msg = Message.obtain(handler);
									msg.what = MESSAGE_MORE_OK;
									msg.obj = newlist;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(MESSAGE_MORE_ERROE);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(MESSAGE_MORE_ERROE);
							}

							try {
								if (jsonObject.getString("special").length() > 2) {
									JSONArray jsonArray = new JSONArray(
											jsonObject.getString("special"));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.opt(i);
										SpecialItem specialItem = new SpecialItem();
										if (jsonObject2.getString("title") != null)
											specialItem.setTitle(jsonObject2
													.getString("title"));
										if (jsonObject2.getString("issueDate") != null)
											specialItem.setCreatDate(jsonObject2
													.getString("issueDate"));
										if (jsonObject2.getString("logo") != null)
											specialItem.setLogo(jsonObject2
													.getString("logo"));
										if (jsonObject2.getString("id") != null)
											specialItem.setSpeciaId(jsonObject2
													.getString("id"));
										spList.add(specialItem);
									}
									Message msg = Message.obtain(handler);
									msg.what = MESSAGE_SPECIAL_OK;
									msg.obj = spList;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(MESSAGE_SPECIAL_ERROE);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(MESSAGE_SPECIAL_ERROE);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(MESSAGE_MORE_ERROE);
							e.printStackTrace();

						}
					}

				}.start();

			}
		});
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(view);
		}
	}

	class GetNewsTask extends MedicAsyncTask<Void, Integer, List<News>> {

		private String exception = null;

		public GetNewsTask(Activity ctx) {
			super(ctx, null, true, true, true);
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			List<News> newlist = new ArrayList<News>();

			return newlist;
		}
	}

}
