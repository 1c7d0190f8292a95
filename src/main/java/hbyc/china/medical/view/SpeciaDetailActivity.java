/*
 * Shows one special issue: a gallery header of special items above a list of news or article
 * entries, both filled from a single POST to the web service picked by the "specialtype" extra.
 * onCreate reads the intent, builds the title bar and list, shows a progress dialog and starts a
 * worker thread. The thread parses the response and posts list and gallery results to the handler,
 * which updates the adapters on the UI thread and marks rows already opened using local read
 * records. Tapping a row records it as read and opens a detail screen; long-pressing offers
 * favouriting or sharing. specialList and currentIndex are shared by the list listeners, the share
 * dialog and the handler.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.view.R;
import hbyc.china.medical.adapter.NewsListAdapter;
import hbyc.china.medical.adapter.SpecialAdapter;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.CuInfo;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.domain.SpecialItem;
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
 * 专 刊
 * 
 */
public class SpeciaDetailActivity extends Activity {

	// 内部控件
	private ListView listView;
	/**
	 * Inflated header holding the gallery and its caption; added as the list's header row and
	 * removed again if the gallery data fails.
	 */
	private View specialViewFocus;
	private TextView titleTextView;
	private Gallery specialGallery;

	// 内部数据类
	private List<News> specialList;
	/**
	 * Backing list of specialAdapter for the gallery, appended to by the handler.
	 */
	private List<SpecialItem> specialImageList;

	// 内部数据适配器
	private NewsListAdapter mAdapter;
	private SpecialAdapter specialAdapter;

	// 页面传入值
	private String special_id;
	/**
	 * Either "specialtype_article" or "specialtype_news"; every branch that picks a URL, JSON tag,
	 * id field or detail screen compares against these two values.
	 */
	private String special_Type;

	// 数据分页
	private int pageNO = 1;
	/**
	 * Kept as a string because it goes straight into the request parameter map.
	 */
	private String pageSize = "30";
	private CustomProgressDialog pd = null;

	// 接口地址
	private final String SPECIAL_URL_ARITICLE = Cache.ip
			+ "/MedicalForum/WebService.asmx"
			+ "/GetArticleListBySpecialIdToJSONWithSpecial";
	private final String SPECIAL_URL_NEWS = Cache.ip
			+ "/MedicalForum/WebService.asmx"
			+ "/GetNewsListBySpecialIdToJSONWithSpecial";

	// 接口数据交互Handle
	private final int MESSAGE_LIST_OK = 0x1;
	private final int MESSAGE_LIST_ERROR = 0x2;
	private final int MESSAGE_IMAGE_OK = 0x3;
	private final int MESSAGE_IMAGE_ERROR = 0x4;

	// 数据库
	private DBHelper dbHelper;
	/**
	 * Read from the "USER" preferences, empty string when nobody is stored; saved with each read
	 * record.
	 */
	private String userName;
	/**
	 * Rebuilt from the database on each list result and used only to mark rows as read.
	 */
	private List<CuInfo> readedList;
	/**
	 * Row index chosen by the last long press; the share dialog's listener reads it when an option
	 * is picked.
	 */
	private int currentIndex;

	// 分享内容
	private String[] shareInfo;
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_details_layout);

		// 初始化分享对象
		shareInfo = getResources().getStringArray(R.array.share_type);
		// Opened here and closed in onDestroy; click, favourite and read-record queries all go
		// through this one helper.
		dbHelper = new DBHelper(this);
		SharedPreferences sharedPreferences = getSharedPreferences("USER",
				MODE_PRIVATE);
		userName = sharedPreferences.getString("name", "");
		readedList = new ArrayList<CuInfo>();

		// Must come first, since initListView's listeners and initThread both read special_id and
		// special_Type.
		dealIntent();
		initTitleBar();
		initListView();
		// Dismissed by the first message the handler receives.
		startProgressDialog();
		initThread();

	}

	private void dealIntent() {
		Intent intent = getIntent();
		special_id = intent.getStringExtra("specialid");
		special_Type = intent.getStringExtra("specialtype");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		View headervView = findViewById(R.id.special_details_header);
		// 标题文字
		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		// The title text is hidden and an image header is shown in its place.
		mTitleView.setVisibility(View.GONE);
		ImageView mTitleImage = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		mTitleImage.setVisibility(View.VISIBLE);

		// 右侧按钮
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		// 左侧按钮
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpeciaDetailActivity.this.finish();
			}
		});

	}

	private void initListView() {

		// 头部图片
		specialViewFocus = LayoutInflater.from(this).inflate(
				R.layout.special_focus, null);
		// The header's views are looked up on the inflated view, not the activity, because it is
		// not part of the content layout.
		titleTextView = (TextView) specialViewFocus
				.findViewById(R.id.text_focus_picutre_title);
		specialGallery = (Gallery) specialViewFocus
				.findViewById(R.id.gallery_focus_picutre);
		specialImageList = new ArrayList<SpecialItem>();
		specialAdapter = new SpecialAdapter(this, specialImageList);
		specialGallery.setAdapter(specialAdapter);
		listView = (ListView) findViewById(R.id.special_details_list);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter id is used directly as an index into specialList, so it is
				// range-checked before the dialog reads it.
				int imteId = (int) id;

				currentIndex = imteId;
				if (currentIndex < specialList.size() && currentIndex >= 0) {
					initBuild();
					// Consumed, so lifting the finger does not also open the row.
					return true;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int imteId = (int) id;
				// The header row's id is -1; it opens nothing.
				if (imteId < 0 || imteId >= specialList.size()) {
					return;
				}
				// Only one of the two ids is real; the other is stored as "-1". For example an
				// article with id "57" is recorded as newsid "-1", artid "57".
				String newsId = null;
				String articleId = null;
				if (special_Type.equals("specialtype_article")) {
					newsId = "-1";
					articleId = specialList.get(imteId).getId();
				} else if (special_Type.equals("specialtype_news")) {
					newsId = specialList.get(imteId).getId();
					articleId = "-1";
				}

				ContentValues cv = new ContentValues();
				cv.put("name", userName);
				cv.put("newsid", newsId);
				cv.put("artid", articleId);
				// The read record is written before the detail screen opens, so the row shows as
				// read when the list is next loaded.
				dbHelper.insert(cv);

				// Updates the tapped row's read state in the adapter straight away, without
				// waiting for a reload.
				mAdapter.update(false, imteId);
				if (special_Type.equals("specialtype_article")) {
					Intent intent = new Intent(SpeciaDetailActivity.this,
							AriticleDetailsActivity.class);
					intent.putExtra("newsid", specialList.get(imteId).getId());
					intent.putExtra("newstime", specialList.get(imteId)
							.getCreateDate());
					intent.putExtra("newstitle", specialList.get(imteId)
							.getTitle());
					intent.putExtra("newsdes", specialList.get(imteId)
							.getListinfo());
					startActivity(intent);
				} else if (special_Type.equals("specialtype_news")) {
					Intent intent = new Intent(SpeciaDetailActivity.this,
							NewsDetaildActivity.class);
					intent.putExtra("newsid", specialList.get(imteId).getId());
					intent.putExtra("newstime", specialList.get(imteId)
							.getCreateDate());
					intent.putExtra("newstitle", specialList.get(imteId)
							.getTitle());
					intent.putExtra("newsdes", specialList.get(imteId)
							.getListinfo());
					startActivity(intent);
				}

			}
		});
		// Added before setAdapter, which lets the header row sit at position 0 above the data
		// rows.
		listView.addHeaderView(specialViewFocus);

		specialList = new ArrayList<News>();

		mAdapter = new NewsListAdapter(specialList, this, listView);
		listView.setAdapter(mAdapter);
	}

	private void setCurrentSpecialText() {
		// The caption always shows the first gallery item's title; nothing happens while the list
		// is empty.
		if (specialImageList.size() > 0) {
			SpecialItem item = specialImageList.get(0);
			titleTextView.setText(item.getTitle());
		}
	}

	/**
	 * 组织参数
	 */
	private Map<String, String> getParams_2() {

		Map<String, String> params = new HashMap<String, String>();

		// special_id comes straight from the intent and may be null if the extra was missing.
		params.put("specialId", special_id);
		params.put("pageNO", pageNO + "");
		params.put("pageSize", pageSize);

		return params;
	}

	// 判断此条新闻是否收藏
	private boolean isCached(String id) {

		// Any row returned for the id counts as already favourited; a null cursor counts as not
		// favourited. The cursor is closed on both non-null paths.
		Cursor cursor = dbHelper.getSourceById(id);
		if (cursor == null) {
			return false;
		}

		int coursecount = cursor.getCount();
		if (coursecount == 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	private void initBuild() {
		// A new builder is made on each long press, so the title always matches the pressed row.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(specialList.get(currentIndex).getTitle());
		builder.setItems(shareInfo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the order of the share_type array: 0 stores a favourite, 1 to 3
				// share.
				switch (which) {
				case 0:
					boolean result = isCached(specialList.get(currentIndex)
							.getId());
					if (result) {
						Toast.makeText(SpeciaDetailActivity.this, "您已收藏本条新闻！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Favourites store type 1 for articles and 0 for news; -1 remains only if
						// special_Type matches neither.
						int type = -1;
						if (special_Type.equals("specialtype_article")) {
							type = 1;
						} else if (special_Type.equals("specialtype_news")) {
							type = 0;
						}
						dbHelper.insertCollect(specialList.get(currentIndex)
								.getId(), specialList.get(currentIndex)
								.getTitle(), specialList.get(currentIndex)
								.getCreateDate(), specialList
								.get(currentIndex).getListinfo(), TimeUtil
								.getCurTime(), type);
						Toast.makeText(SpeciaDetailActivity.this, "收藏成功！",
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 1:
				// Cases 1 and 2 have no statements of their own and fall through to case 3, so all
				// three share options run the same code.
				case 2:

				case 3:
					// The text prepared for the share comes from the row's title, summary and URL.
					String weiboContent = NetUtil.generateWBString(
							specialList.get(currentIndex).getTitle(), 
							specialList.get(currentIndex)
									.getListinfo(), specialList
									.get(currentIndex).getNewUrl());

					ShareTool share = new ShareTool(
							SpeciaDetailActivity.this, weiboContent);
					share.setShareTool(specialList.get(currentIndex).getTitle(),
							specialList.get(currentIndex)
									.getListinfo(), specialList.get(currentIndex).getNewUrl());
					share.share();
					break;
				}

			}

		});

		builder.create().show();
	}

	/** 构造Handle */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs for every message; the first of the two messages per request dismisses the
			// dialog and clears pd, so the second finds pd null and does nothing.
			stopProgressDialog();

			switch (msg.what) {
			case MESSAGE_LIST_OK:

				List<News> tempList = (List<News>) msg.obj;
				// Read records are reloaded on each page so rows the user has already opened get
				// setUnread(false). Matching uses artid for articles and newsid for news.
				Cursor cu = dbHelper.newsid();
				// If the table is empty, readedList keeps its previous contents and is still used
				// in the matching below.
				if (cu.moveToFirst()) {
					CuInfo cuInfo;
					readedList.clear();
					do {
						cuInfo = new CuInfo();
						cuInfo.setName(cu.getString(cu.getColumnIndex("name")));
						cuInfo.setNewsid(cu.getString(cu
								.getColumnIndex("newsid")));

						cuInfo.setArtid(cu.getString(cu.getColumnIndex("artid")));

						readedList.add(cuInfo);
					} while (cu.moveToNext());
					cu.close();
				} else {
					cu.close();
				}
				// Each new row is compared against every read record, so the cost is rows ×
				// records. Example: 30 rows and 10 records means 300 id comparisons.
				for (int n = 0; n < tempList.size(); n++) {
					for (int t = 0; t < readedList.size(); t++) {
						if (special_Type.equals("specialtype_article")) {
							if (tempList.get(n).getId()
									.equals(readedList.get(t).getArtid())) {
								tempList.get(n).setUnread(false);
							}
						} else if (special_Type.equals("specialtype_news")) {
							if (tempList.get(n).getId()
									.equals(readedList.get(t).getNewsid())) {
								tempList.get(n).setUnread(false);
							}
						}

					}
				}

				// Rows are appended, so a later page would follow the earlier ones in the same
				// list.
				specialList.addAll(tempList);
				// Invalidated rather than changed, so the list rebuilds all its rows from the new
				// data.
				mAdapter.notifyDataSetInvalidated();

				break;
			case MESSAGE_LIST_ERROR:
				Toast.makeText(SpeciaDetailActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_IMAGE_OK:
				List<SpecialItem> specialItems = (List<SpecialItem>) msg.obj;
				specialImageList.addAll(specialItems);
				specialAdapter.notifyDataSetChanged();
				setCurrentSpecialText();
				break;
			case MESSAGE_IMAGE_ERROR:
				// With no gallery data the whole header is removed, so the list starts directly
				// with its rows.
				listView.removeHeaderView(specialViewFocus);
				Toast.makeText(SpeciaDetailActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};

	private void initThread() {

		new Thread() {
			public void run() {
				try {
					List<News> newlist = new ArrayList<News>();
					List<SpecialItem> spList = new ArrayList<SpecialItem>();
					String baseUrl = null;
					String tagString = null;
					// If special_Type matches neither value, baseUrl and tagString stay null.
					if (special_Type.equals("specialtype_article")) {
						baseUrl = SPECIAL_URL_ARITICLE;
						tagString = "article";
					} else if (special_Type.equals("specialtype_news")) {
						baseUrl = SPECIAL_URL_NEWS;
						tagString = "news";
					}

					String info = HttpObject.sendPostRequest(baseUrl,
							getParams_2(), "utf-8");
					// The first 81 and last 9 characters of the response are cut off before JSON
					// parsing. A shorter response makes substring throw, and the outer catch
					// reports MESSAGE_LIST_ERROR.
					String info2 = info.substring(81, info.length() - 9);
					JSONObject jsonObject = new JSONObject(info2);

					// The list and the gallery are parsed in separate try blocks, so a failure in
					// one still lets the other be posted.
					try {
						// The value's text must be longer than 2 characters: an empty array "[]"
						// is exactly 2, so an empty list takes the error path.
						if (jsonObject.getString(tagString).length() > 2) {
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString(tagString));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								News news = new News();
								if (special_Type
										.equals("specialtype_article")) {
									// org.json's getString throws when a key is missing, so one
									// record without any of these keys sends the whole list to the
									// catch below and posts MESSAGE_LIST_ERROR.
									if (jsonObject2.getString("Title") != null) {
										news.setTitle(jsonObject2
												.getString("Title"));
									}
									if (jsonObject2.getString("Introduction") != null) {
										news.setListinfo(jsonObject2
												.getString("Introduction"));
									}
									if (jsonObject2.getString("ArticleID") != null) {
										news.setId(jsonObject2
												.getString("ArticleID"));
									}
									if (jsonObject2.getString("IssueDate") != null) {
										news.setCreateDate(jsonObject2
												.getString("IssueDate"));
									}
									// Only the article branch reads the article number and editor
									// email; news rows leave those fields unset.
									if (jsonObject2.getString("ArticleNumber") != null) {
										news.setArtNo(jsonObject2
												.getString("ArticleNumber"));
									}
									if (jsonObject2.getString("EditorEmail") != null) {
										news.setEmail(jsonObject2
												.getString("EditorEmail"));
									}

								} else if (special_Type
										.equals("specialtype_news")) {
									if (jsonObject2.getString("Title") != null) {
										news.setTitle(jsonObject2
												.getString("Title"));
									}
									if (jsonObject2.getString("Introduction") != null) {
										news.setListinfo(jsonObject2
												.getString("Introduction"));
									}
									if (jsonObject2.getString("NewsID") != null) {
										news.setId(jsonObject2
												.getString("NewsID"));
									}
									if (jsonObject2.getString("IssueDate") != null) {
										news.setCreateDate(jsonObject2
												.getString("IssueDate"));
									}

								}
								newlist.add(news);
							}
							// The message is taken from the handler's pool and carries the parsed
							// list to the UI thread, which is the only place specialList is
							// changed.
							Message msg = Message.obtain(handler);
							msg.what = MESSAGE_LIST_OK;
							msg.obj = newlist;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MESSAGE_LIST_ERROR);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_LIST_ERROR);
					}

					try {
						// Gallery data comes from the "special" key of the same response, with the
						// same rule that "[]" counts as empty.
						if (jsonObject.getString("special").length() > 2) {
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("special"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								SpecialItem specialItem = new SpecialItem();
								if (jsonObject2.getString("title") != null) {
									specialItem.setTitle(jsonObject2
											.getString("title"));
								}
								if (jsonObject2.getString("issueDate") != null) {
									specialItem.setCreatDate(jsonObject2
											.getString("issueDate"));
								}
								if (jsonObject2.getString("logo") != null) {
									specialItem.setLogo(jsonObject2
											.getString("logo"));
								}
								if (jsonObject2.getString("id") != null) {
									specialItem.setSpeciaId(jsonObject2
											.getString("id"));
								}
								spList.add(specialItem);

							}
							// Posted after the list message, so the handler adds rows before it
							// fills the gallery.
							Message msg = Message.obtain(handler);
							msg.what = MESSAGE_IMAGE_OK;
							msg.obj = spList;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MESSAGE_IMAGE_ERROR);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_IMAGE_ERROR);

					}

				} catch (Exception e) {
					// Reached when the request, trimming or top-level parse fails. Only the list
					// error is posted, so the header stays in place with an empty gallery.
					handler.sendEmptyMessage(MESSAGE_LIST_ERROR);
				}
			}
		}.start();

	}
	
	/** 
	 * 启动进度对话框 
	 */  
	private void startProgressDialog(){  
	    // The dialog is created once and reused while pd is non-null; stopProgressDialog clears
	    // it, so the next start builds a fresh one.
	    if (pd == null){  
	        pd = CustomProgressDialog.createDialog(this);  
	        pd.setMessage("正在加载中...");  
	    }  
	    pd.show(); 
	}  
  
	/** 
	 * 停止进度对话框 
	 */  
	private void stopProgressDialog(){  
	    if (pd != null){  
	        pd.dismiss();  
	        pd = null;  
	    }         
	} 

	@Override
	protected void onDestroy() {

		// Closed before super.onDestroy. A worker message handled after this point would still
		// query the helper.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each analytics agent is told of resume here and of pause in onPause, so the two calls
		// stay paired.
		MobclickAgent.onResume(this); // 统计时长
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}

}
