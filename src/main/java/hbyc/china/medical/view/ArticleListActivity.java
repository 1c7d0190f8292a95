/*
 * Shows a paged, pull-to-refresh article list with a rotating gallery of special items as its
 * header, plus a column list page and a search page, all held in one ViewFlipper. Worker threads
 * post form requests to the web service, strip the reply's outer wrapper, parse the JSON, and pass
 * the results to the main-thread handler, which marks read articles from the local database and
 * refreshes the adapters. viewpageCode records which flipper page is showing, and the popup filter
 * and Back key both depend on it. mReloading and pageNO are shared by refresh, load-more and
 * getParams_2: a reload resets the page to 1 and replaces the list, while load-more advances the
 * page and appends.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.ColumnsListAdapter;
import hbyc.china.medical.adapter.NewsListAdapter;
import hbyc.china.medical.adapter.SpecialAdapter;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.Columns;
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

public class ArticleListActivity extends Activity {
	/**
	 * Which flipper page is showing: 1 is the article list (child 0), 2 the column list (child 1),
	 * 3 search (child 2). Every place that changes the flipper child sets this too.
	 */
	private int viewpageCode = 1;
	private Intent in;
	/**
	 * Sent as-is as the page size and parsed in the handler to spot the last page: a page with
	 * fewer than 18 items ends paging.
	 */
	private String pageSize = "18";
	/**
	 * Page of the main list to request next. Load-more increments it before its request, and
	 * getParams_2 resets it to 1 while mReloading is set.
	 */
	private int pageNO = 1;
	/**
	 * Items from the most recent load-more page, kept to compare their count against pageSize.
	 */
	private List<News> news;
	private List<News> wenzlist ;// 保存新闻列表信息
	/**
	 * Search results backing mSearchAdapter; each successful search replaces its whole contents.
	 */
	private List<News> wenzlist1;
	/**
	 * The footer's "more" button, looked up in addPageMore, so it stays null until the first list
	 * page has arrived.
	 */
	private Button moreTextView;
	private NewsListAdapter mAdapter;
	/**
	 * Footer view, inflated once and reused by every later addPageMore call.
	 */
	private View view;
	/**
	 * Column type code, "0" to "6". It is set by the popup or by the "ID" intent extra, also
	 * indexes articleTitle, and getParams_2 maps "5" to "7" before sending it.
	 */
	private String mArticleType = "0";
	public DBHelper db;
	public ContentValues cv;
	private String path = "http://203.0.113.254:8080/MedicalForum/WebService.asmx/GetArticleListToJSON";
	private CustomProgressDialog pd = null;
	private AlertDialog.Builder builder;
	/**
	 * Index into wenzlist of the long-pressed row, read later by the dialog that innitBuild
	 * builds.
	 */
	private int posi;
	/**
	 * Dialog entries for a long-pressed row: index 0 saves the article and indexes 1 to 3 share
	 * it.
	 */
	private String[] shareTitle;
	private String[] articleTitle;
	private LinearLayout loadProgressBar;
    // 可下拉刷新的ListView
    private PullListView listView;
    /**
     * True from the start of a full reload until the handler has replaced the list. It makes
     * getParams_2 request page 1 and makes MESSAGE_OK_LIST clear wenzlist instead of appending.
     */
    private boolean mReloading ;

    /**
     * List header holding the special gallery, its title and its indicator dots. It is removed
     * from the list when the server sends no specials.
     */
    private View specialViewFocus;
    private TextView specialTextView;
    private LinearLayout specialIndexLayout;
    private Gallery specialGallery;
    private List<SpecialItem> specialList;
    private SpecialAdapter specialAdapter;
    /**
     * Kept in step with the gallery selection, so auto-rotation continues from wherever the user
     * last swiped.
     */
    private int sepcial_focus_pos;//special选中位置
    private static final int FOCUS_SLEEP_TIME = 5000;//special自动轮转时间

    // 新闻栏目列表
    private List<Columns> columns;
    /**
     * Column page list; it stays empty until the column menu entry first fetches it.
     */
    private ListView listViewlm;
    private ColumnsListAdapter mColumnsListAdapter;
    
    private PopupWindow popupWindow;
    /**
     * Shared by all seven type entries in the popup, and only acts while the article list page is
     * showing. It moves the highlight from the previous entry to the tapped one, maps the view id
     * to a type code and reloads the list for that type.
     */
    View.OnClickListener popClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup closes on any tap, even when the filter is ignored because another page is
			// showing.
			hidePopView();
			if(viewpageCode == 1)
			{
			Drawable drawableNormal = getResources().getDrawable(R.drawable.pop_articletext_bg);
			Drawable drawableSelect = getResources().getDrawable(R.drawable.pop_articletext_bg_select);
				currentTextView.setBackgroundDrawable(drawableNormal);
				v.setBackgroundDrawable(drawableSelect);
				currentTextView = (TextView) v;
			switch (v.getId()) {
			case R.id.ariticle_type_all:
				mArticleType = "0";
				break;
			case R.id.ariticle_type_zonghe:
				mArticleType = "1";
				break;
			case  R.id.ariticle_type_zhongliu:
				mArticleType = "2";
				break;
			case  R.id.ariticle_type_xunhuan:
				mArticleType = "3";
				break;
			case R.id.ariticle_type_xiaohuaganbing:
				mArticleType = "4";
				break;
			case  R.id.ariticle_type_english:
				mArticleType = "5";
				break;
			case R.id.ariticle_type_medical:
				mArticleType = "6";
				break;
			default:
				break;
			}
				// Set before the refresh starts, so the request that follows asks for page 1 and
				// its result replaces the current rows instead of being appended.
				mReloading = true;
				listView.startRefresh();
				// parseInt cannot fail here, because every branch leaves a single digit from "0"
				// to "6".
				setTilteText(Integer.parseInt(mArticleType));
			}
		}
	};
	
	private EditText ed_articless;
	private Button bt_sssousuo;
	/**
	 * Read on the search thread; it is written on the main thread just before that thread starts.
	 */
	private String searchKeyWords;
	private String pageSize1 = "18";
	private int pageNO1 = 1;
	private ListView ss_listview;
	private NewsListAdapter mSearchAdapter;
	private ImageView mHeaderView;
	private SharedPreferences sp;// 保存登陆标示
	private String userName;
	private TextView mTitleView;
	/**
	 * Popup entry that is highlighted at the moment; its background is reset when another entry is
	 * picked.
	 */
	private TextView currentTextView;
	
	/**
	 * Message codes posted by the worker threads and the rotation timer; each one has a case in
	 * the handler below.
	 */
	private final int MESSAGE_OK_LIST = 101;
	private final int MESSAGE_OK_MORE = 102;
	private final int MESSAGE_OK_EMPTY = 103;
	private final int MESSAGE_SEARCH = 104;
	private final int MESSAGE_SEARCH_ERROR = 105;
	private final int MESSAGE_ERROR = 106;
	private final int MESSAGE_OK_SPECIAL = 107;
	private final int MESSAGE_EMPTY_SPECIAL = 109;
	private final int MESSAGE_LANMU_OK = 110;
	private final int MESSAGE_LANMU_ERROR = 111;
	private final int MESSAGE_AUTO_FOCUS = 112;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * thread and may touch views. Every message first dismisses the progress dialog and ends the
	 * pull-refresh animation, including the periodic MESSAGE_AUTO_FOCUS ticks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			listView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_OK_LIST://正常起动或者刷新
				// The new page gets its read flags from the database before it is shown. Example:
				// after 36 rows a refresh has mReloading set, so the 36 are cleared and the 18 new
				// rows take their place. addPageMore then resets the footer to "更多".
				List<News> tempList = (List<News>) msg.obj;
				tempList = mergeReadedList(tempList);
				if(mReloading){
					wenzlist.clear();
					mReloading = false;
				}
				wenzlist.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				addPageMore();
				break;
			case MESSAGE_OK_MORE:
                // 加载更多后
				news = (List<News>) msg.obj;
				news = mergeReadedList(news);
				wenzlist.addAll(news);
				mAdapter.notifyDataSetChanged();
                loadProgressBar.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                // Example with pageSize 18: a page of 7 items disables the button with "没有更多". A
                // full page of 18 keeps it clickable, and if the next page turns out empty it
                // arrives as MESSAGE_OK_EMPTY.
                if(news.size()< Integer.parseInt(pageSize)){
                    moreTextView.setText("没有更多");
                    moreTextView.setClickable(false);
                }else{
                	moreTextView.setClickable(true);
                }
				break;
			// Also sent when a load-more request fails, so a failure looks like the end of the
			// list.
			case MESSAGE_OK_EMPTY:
                loadProgressBar.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setText("没有更多");
                moreTextView.setClickable(false);
				break;
			// Each search result fully replaces the previous results.
			case MESSAGE_SEARCH:
				List<News> tempSearch = (List<News>)msg.obj;
				wenzlist1.clear();
				wenzlist1.addAll(tempSearch);
				mSearchAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_SEARCH_ERROR:
				Toast.makeText(ArticleListActivity.this, "没有搜索到相关内容！", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_ERROR:
				Toast.makeText(ArticleListActivity.this, "没有获取到相关内容！", Toast.LENGTH_SHORT).show();
				break;
				
			// The dots are rebuilt before setCurrentSpecialIndex, because it reads one child view
			// per special. Rotation only starts when there are at least two specials. Every list
			// load also delivers specials, which is why refresh and load-more remove pending
			// rotation ticks first, so only one rotation chain runs.
			case MESSAGE_OK_SPECIAL:
			{
				specialList.clear();
                List<SpecialItem> tempSpecial = (List<SpecialItem>)msg.obj;
                specialList.addAll(tempSpecial);
            	specialAdapter.notifyDataSetChanged();
            	addFocusImageView();
            	sepcial_focus_pos = 0;
            	setCurrentSpecialIndex(sepcial_focus_pos);
            	if(specialList.size()>1){
            		handler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS, FOCUS_SLEEP_TIME);
            	}
				
			}
				break;
			// With no specials the header is both hidden and removed, so the list starts straight
			// with articles.
			case MESSAGE_EMPTY_SPECIAL:
				specialViewFocus.setVisibility(View.GONE);
				listView.removeHeaderView(specialViewFocus);
				break;
			// Appended rather than replaced; getClomunList only fetches while the list is empty,
			// so entries are not duplicated.
			case MESSAGE_LANMU_OK:
				List<Columns> tempColumn = (List<Columns>) msg.obj;
				columns.addAll(tempColumn);
                mColumnsListAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_LANMU_ERROR:
				Toast.makeText(ArticleListActivity.this, "没有获取到相关内容！", Toast.LENGTH_SHORT).show();
				break;
			// Advances one item and wraps round. Example with 3 specials: position 2 becomes 3,
			// which is reset to 0. setSelection fires onItemSelected, which updates the dots and
			// position, and the tick then reschedules itself.
			case MESSAGE_AUTO_FOCUS:
				if(specialGallery!=null&&specialList.size()>0){
					sepcial_focus_pos++;
					if(sepcial_focus_pos>=specialList.size()){
						sepcial_focus_pos = 0;
					}
					specialGallery.setSelection(sepcial_focus_pos,true);
					handler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS, FOCUS_SLEEP_TIME);
				}
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Child 0 is the article list, child 1 the column list and child 2 search.
     */
    private ViewFlipper viewFlipper;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.articlelist);

		articleTitle = getResources().getStringArray(R.array.article_title_array);
		shareTitle = getResources().getStringArray(R.array.share_type);
		db = new DBHelper(ArticleListActivity.this);
		
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		// Stays null when no name has been saved; it is stored with every read record.
		userName = sp.getString("name", userName);
		
		wenzlist1 =  new ArrayList<News>() ;
		wenzlist = new ArrayList<News>() ;
        viewFlipper = ((ViewFlipper) this.findViewById(R.id.viewFlipperarticle));
		startProgressDialog();
		initArticleListView();
		initLanmuListView();
		initSousuoView();
		initThread();
		initTitleBar();
		initPopView();
		initLanmuTitleBar();
		initSousuoTitleBar();
	}

	@SuppressWarnings("static-access")
	private void initArticleListView(){
		// 初始化焦点图
		specialViewFocus = LayoutInflater.from(this).inflate(R.layout.special_focus, null);
		specialTextView = (TextView)specialViewFocus.findViewById(R.id.text_focus_picutre_title);
		specialIndexLayout = (LinearLayout)specialViewFocus.findViewById(R.id.linearlayout_focus_picutre_icon);
		specialGallery = (Gallery)specialViewFocus.findViewById(R.id.gallery_focus_picutre);
		specialGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the gallery position, which indexes specialList directly.
				Intent intent = new Intent(ArticleListActivity.this,
						SpeciaDetailActivity.class);
				intent.putExtra("specialid", specialList.get(arg2).getSpeciaId());
				intent.putExtra("specialtype", "specialtype_article");
				startActivity(intent);
			}
		});
		specialGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// A manual swipe updates the dots and the rotation position alike.
				setCurrentSpecialIndex(arg2);
				sepcial_focus_pos = arg2;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		specialList = new ArrayList<SpecialItem>();
		specialAdapter = new SpecialAdapter(this, specialList);
		specialGallery.setAdapter(specialAdapter);
		
        listView = (PullListView) findViewById(R.id.article_list);
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(specialViewFocus);
        listView.setHeaderDividersEnabled(false);
        mAdapter = new NewsListAdapter(wenzlist, this, listView);
        listView.setAdapter(mAdapter);
        listView.setonRefreshListener(new PullListView.OnRefreshListener() {
            public void onRefresh() {
           	 // Marks the load as a reload and cancels the pending rotation tick, because the new
           	 // result restarts rotation through MESSAGE_OK_SPECIAL.
           	 mReloading = true;
           	 handler.removeMessages(MESSAGE_AUTO_FOCUS);
               initThread();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener(){
			// Returning false lets scrolling and clicks still reach the list after the popup is
			// closed.
			public boolean onTouch(View v, MotionEvent event) {
				hidePopView();
				return false;
			}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (wenzlist == null) {
					return;
				}
				// The id is used instead of the position, because the position counts the special
				// header row. The code treats the id as the index into wenzlist, and header or
				// footer rows fail the range check below.
				int itemId = (int) arg3;
				if (itemId >= wenzlist.size() || itemId < 0) {
					return;
				}
				// Records the article as read: newsid is "-1" and artid holds the article id,
				// which mergeReadedList matches later.
				cv = new ContentValues();
				cv.put("name", userName);
				cv.put("newsid", "-1");
				cv.put("artid", wenzlist.get(itemId).getId());
				db.insert(cv);

				// With a header present the list wraps the adapter, so it is unwrapped to mark
				// this row read straight away.
				HeaderViewListAdapter hvList = (HeaderViewListAdapter) listView
						.getAdapter();
				NewsListAdapter iu = (NewsListAdapter) hvList
						.getWrappedAdapter();
				iu.update(false, itemId);

				Intent intent = new Intent(ArticleListActivity.this,
						AriticleDetailsActivity.class);
				intent.putExtra("newsid", wenzlist.get(itemId).getId());
				intent.putExtra("newstime", wenzlist.get(itemId)
						.getCreateDate());
				intent.putExtra("newstitle", wenzlist.get(itemId).getTitle());
				intent.putExtra("newsdes", wenzlist.get(itemId).getListinfo());
				startActivity(intent);
			}
		});
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same id-as-index rule as the click handler; header and footer rows are not
				// consumed.
				posi = (int)id;
				if(posi>=wenzlist.size()||posi<0){
					return false;
				}
				innitBuild();
				// Consumed, so lifting the finger does not also open the row.
				return true;
			}
        });
	}
	/**
	 * Adds one dot per special, all in the normal state. setCurrentSpecialIndex expects the child
	 * count to equal specialList.size(), so this must run again whenever the list changes.
	 */
	private void addFocusImageView(){
		specialIndexLayout.removeAllViews();
		for(int i=0; i<specialList.size(); i++){
			ImageView switchBtn = new ImageView(this);
			switchBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			switchBtn.setBackgroundResource(R.drawable.focus_icon_normal);
			specialIndexLayout.addView(switchBtn);
		}
	}
	@SuppressWarnings("static-access")
	private void setCurrentSpecialIndex(int currentIndex){
		if(currentIndex >= specialList.size() || currentIndex < 0 || specialList.size()<1){
			return;
		}
		specialTextView.setText(specialList.get(currentIndex).getTitle());
		int size = specialList.size();
		for(int i=0; i<size; i++){
			ImageView imgIcon = (ImageView)specialIndexLayout.getChildAt(i);
			if(currentIndex == i){
				imgIcon.setBackgroundResource(R.drawable.focus_icon_selected);
			} else {
				imgIcon.setBackgroundResource(R.drawable.focus_icon_normal);
			}
		}
	}
	/**
	 * Column list page; tapping a row opens the column detail screen with the column title.
	 */
	private void initLanmuListView(){

		columns = new ArrayList<Columns>();
		listViewlm = (ListView) findViewById(R.id.list_lanmuarticles);
		mColumnsListAdapter = new ColumnsListAdapter(columns, this,
				listViewlm);
		listViewlm.setAdapter(mColumnsListAdapter);
		listViewlm.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent jumpIntent = new Intent(
						ArticleListActivity.this,
						LamuDetailsActivity.class);
				jumpIntent.putExtra("lanmuname", columns.get(position).getTitle());//栏目名称
				startActivity(jumpIntent);
			}
			
		});
	}
	/**
	 * wenzlist1 is created again here, and this instance is the one the search adapter is bound
	 * to.
	 */
	private void initSousuoView(){
		ed_articless = (EditText)findViewById(R.id.ed_articless);
		bt_sssousuo = (Button)findViewById(R.id.bt_sssousuo);
		ss_listview = (ListView) findViewById(R.id.ss_articlelistview);
		wenzlist1 = new ArrayList<News>() ;
		mSearchAdapter = new NewsListAdapter(wenzlist1, this, ss_listview);
		ss_listview.setAdapter(mSearchAdapter);
		ss_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (wenzlist1 == null) {
					return;
				}
				// The search list has no header, so the position indexes wenzlist1 directly.
				int itemId =arg2;
				if (itemId >= wenzlist1.size() || itemId < 0) {
					return;
				}
				cv = new ContentValues();
				cv.put("name", userName);
				cv.put("newsid", "-1");
				cv.put("artid", wenzlist1.get(itemId).getId());
				db.insert(cv);	
				// This adapter is not wrapped, so it is updated directly.
				mSearchAdapter.update(false, itemId);
				Intent intent = new Intent(ArticleListActivity.this,
						AriticleDetailsActivity.class);
				intent.putExtra("newsid", wenzlist1.get(itemId).getId());
				intent.putExtra("newstime", wenzlist1.get(itemId).getCreateDate());
				intent.putExtra("newstitle", wenzlist1.get(itemId).getTitle());
				intent.putExtra("newsdes", wenzlist1.get(itemId).getListinfo());
				startActivity(intent);
			} 
		});
		// The keyword is trimmed but sent even when empty. Every search asks for page pageNO1 with
		// pageSize1 items and replaces the previous results.
		bt_sssousuo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				    startProgressDialog();	
					searchKeyWords = ed_articless.getText().toString().trim();
					Log.v("searchKeyWords", searchKeyWords);
					new Thread() {
						   @SuppressWarnings("static-access")
						public void run() {
							  super.run();
								
								      try{
									      List<News> newlist = new ArrayList<News>();
								      
								      Map<String, String> params1 = new HashMap<String, String>();
								      params1.put("searchKeyWords", searchKeyWords);
								      params1.put("pageNO", String.valueOf(pageNO1));
								      params1.put("pageSize", pageSize1);
								      String info=HttpObject.sendPostRequest(Cache.ip+"/MedicalForum/WebService.asmx/GetArticleListForFullTextToJSON", params1, "utf-8");
								      // 去掉返回内容外层的XML包装
								      String info2=info.substring(81, info.length()-9);
								      // A reply shorter than the fixed wrapper makes substring
								      // throw, which ends in MESSAGE_SEARCH_ERROR like any parse
								      // failure.
								      JSONArray jsonArray=new JSONArray(info2);					      	
								      for(int i=0;i<jsonArray.length();i++){
								    	  JSONObject jsonObject=(JSONObject)jsonArray.opt(i);
									  News news=new News();							      
									     // org.json's getString throws when a key is absent, so an
									     // item missing any of these four fields fails the whole
									     // search through the catch below.
									     if(jsonObject.getString("Title")!=null){
										  news.setTitle(jsonObject.getString("Title"));
									       }
									      if(jsonObject.getString("Introduction")!=null){
										 news.setListinfo((jsonObject.getString("Introduction")));
									       }
									     if(jsonObject.getString("ArticleID")!=null){
									      news.setId(jsonObject.getString("ArticleID"));		
									       }
									      if(jsonObject.getString("IssueDate")!=null){
										 news.setCreateDate(jsonObject.getString("IssueDate"));
									       }
									      newlist.add(news);
								      }
								      
									  // Built on the worker thread, then handled on the main
									  // thread under MESSAGE_SEARCH.
									  Message msg = Message.obtain(handler);
									  msg.what = MESSAGE_SEARCH;
									  msg.obj = newlist;
									  handler.sendMessage(msg);
							 }catch(Exception e){
								 handler.sendEmptyMessage(MESSAGE_SEARCH_ERROR);
								   e.printStackTrace();
								   
					}}}.start();
					
				}
		});
	}
	/**
	 * Binds the main header: the right button opens the options menu and the left button drops the
	 * type popup below itself.
	 */
	private void initTitleBar(){
		View headervView = findViewById(R.id.articl_header_one);
		mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopView();
				openOptionsMenu();// 打开Options Menu
			}
		});
		
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.showAsDropDown(v, -8, -3);
				
			}
		});
	}
	
	/**
	 * The local views shadow the fields, so mTitleView and mHeaderView stay bound to the main
	 * header. The back button returns to the article list and resets viewpageCode.
	 */
	private void initLanmuTitleBar(){
		View headervView = findViewById(R.id.articl_lanmu_header);
		TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				viewpageCode = 1;
				}
		});
	}
	
	/**
	 * Same setup as the column header, for the search page.
	 */
	private void initSousuoTitleBar(){
		View headervView = findViewById(R.id.articl_sousuo_header);
		TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);
		ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.VISIBLE);
		Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setDisplayedChild(0);
				viewpageCode = 1;
				}
		});
	}
	/**
	 * The "all" entry starts highlighted, matching the initial type "0"; every entry shares
	 * popClickListener.
	 */
	private void initPopView() {
		View mPopView = getLayoutInflater().inflate(
				R.layout.pop_article_layout, null);
		popupWindow = new PopupWindow(mPopView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		TextView popTextView = (TextView) mPopView.findViewById(R.id.ariticle_type_all);
		popTextView.setOnClickListener(popClickListener);
		//初始化
		Drawable drawable = getResources().getDrawable(R.drawable.pop_articletext_bg_select);
		currentTextView = (TextView) mPopView.findViewById(R.id.ariticle_type_all);
		currentTextView.setBackgroundDrawable(drawable);
		((TextView) mPopView.findViewById(R.id.ariticle_type_zonghe)).setOnClickListener(popClickListener);
		((TextView) mPopView.findViewById(R.id.ariticle_type_zhongliu)).setOnClickListener(popClickListener);
		((TextView) mPopView.findViewById(R.id.ariticle_type_xunhuan)).setOnClickListener(popClickListener);
		((TextView) mPopView.findViewById(R.id.ariticle_type_xiaohuaganbing)).setOnClickListener(popClickListener);
		((TextView) mPopView.findViewById(R.id.ariticle_type_english)).setOnClickListener(popClickListener);
		((TextView) mPopView.findViewById(R.id.ariticle_type_medical)).setOnClickListener(popClickListener);
	}
	/**
	 * Returns whether the popup was showing, so onTouchEvent can consume the touch that closed it.
	 */
	private boolean hidePopView(){
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}
	/**
	 * Type 0 shows the logo image. Other types show articleTitle[typeIndex], so that array needs
	 * at least 7 entries.
	 */
	private void setTilteText(int typeIndex){
		if(typeIndex == 0){
			mTitleView.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
		} else{
			mTitleView.setText(articleTitle[typeIndex]);
			mTitleView.setVisibility(View.VISIBLE);	
			mHeaderView.setVisibility(View.GONE);
		}	
	}
	@Override
	protected void onResume() {
		super.onResume();
		in = getIntent();
		if(in.getStringExtra("ID")!=null){
			mArticleType = in.getStringExtra("ID");
		}
		MobclickAgent.onResume(this);
        PlayDataAgent.onResume(this);
	}
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		super.onCreatePanelMenu(featureId, menu);
		menu.add(1, Menu.FIRST + 0, 1, "栏目").setIcon(R.drawable.menu_section);
		menu.add(1, Menu.FIRST + 1, 1, "作者").setIcon(R.drawable.menu_author);
		menu.add(2, Menu.FIRST + 3, 3, "搜索").setIcon(R.drawable.menu_search);
		menu.add(2, Menu.FIRST + 5, 3, "关于").setIcon(R.drawable.menu_about);
		return true;
	}
	/**
	 * 菜单的选择
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Columns and search switch flipper pages and set viewpageCode; author and about open
		// other activities.
		switch (item.getItemId()) {
		// 栏目列表
		case Menu.FIRST + 0:
            viewFlipper.setDisplayedChild(1);
			viewpageCode = 2;
			getClomunList();
			break;
		case Menu.FIRST + 1:
			Intent inten = new Intent(this, hbyc.china.medical.view.AuthorSearchActivity.class);
			startActivity(inten);
			break;

		case Menu.FIRST + 3:

			viewFlipper.setDisplayedChild(2);
			viewpageCode = 3;
			break;
		case Menu.FIRST + 5:
			Intent intent = new Intent(this,
					hbyc.china.medical.view.AboutActivity.class);
			startActivity(intent);

			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Fetches only while the column list is empty, so once loaded, reopening the page makes no
	 * request. Each array element is taken as a plain column title, and any failure shows the
	 * error toast.
	 */
	private void getClomunList() {
		if (columns.size() <= 0) {
			startProgressDialog();
			new Thread() {
				public void run() {
					try {
						List<Columns> mColumns = new ArrayList<Columns>();
						String info=HttpObject.sendPostRequest(Cache.ip+"/MedicalForum/WebService.asmx/GetArticleColumns", null, "utf-8");
                        String info2=info.substring(81, info.length()-9);
						// When the reply is that failure text and shorter than the wrapper,
						// substring has already thrown; either way the error message is sent.
						if(!info.equals("连接失败")){
						JSONArray jsonArray=new JSONArray(info2);
						for(int i = 0;i < jsonArray.length();i++){
							Columns columns=new Columns();
							columns.setTitle(jsonArray.optString(i));
							mColumns.add(columns);
						}
						
						Message message = handler.obtainMessage();
						message.what = MESSAGE_LANMU_OK;
						message.obj = mColumns;
						handler.sendMessage(message);
						}
						else{
							handler.sendEmptyMessage(MESSAGE_LANMU_ERROR);
						}
						
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_LANMU_ERROR);
					}
				}
			}.start();
		}
	}
	
	/** 合并最新列表与已读列表，并标记已读 */
	private List<News> mergeReadedList(List<News> list){
		// The list passed in is changed in place and returned, not copied.
		List<News> tempList = list;
		List<CuInfo> readedList = new ArrayList<CuInfo>();
		
		// 获取已读列表
		Cursor cursor = db.newsid();
		if (cursor.moveToFirst()) {
			do {
				CuInfo cuInfo = new CuInfo();
				cuInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				cuInfo.setNewsid(cursor.getString(cursor
						.getColumnIndex("newsid")));
				cuInfo.setArtid(cursor.getString(cursor
						.getColumnIndex("artid")));
				readedList.add(cuInfo);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}
		// 过滤已读的
		for (int n = 0; n < tempList.size(); n++) {
			for (int t = 0; t < readedList.size(); t++) {
				if (tempList.get(n).getId()
						.equals(readedList.get(t).getArtid())) {
					tempList.get(n).setUnread(false);
				}
			}
		}		
		return tempList;
	}

	/**
	 * One request returns both an "article" and a "special" array. Articles are parsed and posted
	 * first. Specials have their own try, so a bad special block only hides the header, but a
	 * request or article parse failure skips specials.
	 */
	private void initThread(){
		new Thread() {
			   @SuppressWarnings("null")
				public void run() {
					  super.run();
					      try {
							      List<News> newlist = new ArrayList<News>();
							      List<SpecialItem> spList = new ArrayList<SpecialItem>();
						 
						// getParams_2 runs on this worker thread, reading mReloading and pageNO as
						// they are at that moment.
						String info=HttpObject.sendPostRequest(Cache.ip+"/MedicalForum/WebService.asmx/GetArticleListToJSONWithSpecial", getParams_2(), "utf-8");
						 String info2=info.substring(81, info.length()-9);
					      JSONObject jsonObject=new JSONObject(info2);
					      
						     // A length of two or less treats "[]" as no articles.
						     if(jsonObject.getString("article").length()>2){
					      JSONArray jsonArray=new JSONArray(jsonObject.getString("article"));					      	
					      
					      for(int i=0;i<jsonArray.length();i++){
					    	  JSONObject jsonObject2=(JSONObject)jsonArray.opt(i);
				    	  News news=new News();
				    	  //Title	,Introduction,ArticleID,IssueDate
						     if(jsonObject2.getString("Title")!=null){
							  news.setTitle(jsonObject2.getString("Title"));
						       }
						      if(jsonObject2.getString("Introduction")!=null){
							  news.setListinfo((jsonObject2.getString("Introduction")));
						       }
						     if(jsonObject2.getString("ArticleID")!=null){
						      news.setId(jsonObject2.getString("ArticleID"));		
						       }
						      if(jsonObject2.getString("IssueDate")!=null){
							  news.setCreateDate(jsonObject2.getString("IssueDate"));
						       }
						     //details
						      if(jsonObject2.getString("ArticleNumber")!=null){
							  news.setArtNo(jsonObject2.getString("ArticleNumber"));
						       }
						      if(jsonObject2.getString("EditorEmail")!=null){
							  news.setEmail(jsonObject2.getString("EditorEmail"));
						       }
					      newlist.add(news);      }
					    
					      Message msg = Message.obtain(handler);
						    msg.what = MESSAGE_OK_LIST;
						    msg.obj = newlist;
						    handler.sendMessage(msg);
						    }
						      else {
								  // No articles still lets the special block be processed below.
								  handler.sendEmptyMessage(MESSAGE_ERROR);
							  }
						  try{
						      if(jsonObject.getString("special").length()>2){
					    	  JSONArray jsonArray2=new JSONArray(jsonObject.getString("special"));					      	
					      for(int i=0;i<jsonArray2.length();i++){
					    	   JSONObject jsonObject2=(JSONObject)jsonArray2.opt(i);
					    	   SpecialItem specialItem = new SpecialItem();		
							     if(jsonObject2.getString("title")!=null){
								  specialItem.setTitle(jsonObject2.getString("title"));
							       }
							      if(jsonObject2.getString("issueDate")!=null){
								  specialItem.setCreatDate((jsonObject2.getString("issueDate")));
							       }
							     if(jsonObject2.getString("logo")!=null){
							   specialItem.setLogo(jsonObject2.getString("logo"));
							       }
							      if(jsonObject2.getString("id")!=null){
								  specialItem.setSpeciaId((jsonObject2.getString("id")));
							       }
						      spList.add(specialItem);      }
						      
						      
						      Message msg = Message.obtain(handler);
							    msg.what = MESSAGE_OK_SPECIAL;
							    msg.obj = spList;
							    handler.sendMessage(msg);
							    }
							      else {
							    handler.sendEmptyMessage(MESSAGE_EMPTY_SPECIAL);
								  }
			      }catch (Exception e) {
			    	  handler.sendEmptyMessage(MESSAGE_EMPTY_SPECIAL);
			      }}catch (Exception e) {
							   // Request or article parse failure: the error toast is shown and
							   // the dialog and refresh spinner are cleared by the handler.
							   handler.sendEmptyMessage(MESSAGE_ERROR);
							   e.printStackTrace();
					 }
				}
			}.start();

	}
	
	/**
	 * Example: type "5" on a reload after three pages gives columnType "7", pageNO "1", pageSize
	 * "18".
	 */
	private Map<String ,String> getParams_2(){
		Map<String ,String> params= new HashMap<String ,String>();

		if (mReloading) {
			pageNO = 1;
		}
		String type = mArticleType;
		if(mArticleType.equals("5")){
			type = "7";
		}
		params.put("columnType", type);
        params.put("pageNO", String.valueOf(pageNO));  
        params.put("pageSize", pageSize);
        
		return params;
	}
	
	/**
	 * 弹出正在加载对话框
	 */
	private void startProgressDialog() {
		// stopProgressDialog discards the dialog, so after a stop the next start creates a new
		// one.
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}
	/**
	 * 关闭加载对话框
	 */
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
    /**
     * 判断文章是否已经收藏或保存
     * @param id  文章id
     * @return
     */
    private boolean isArticleCached(String id){
    	// True when any stored row has this id; a null cursor counts as not cached.
    	boolean have = false;
    	Cursor cursor = db.getSourceById( id );
    	if(cursor!=null){
    		int coursecount = cursor.getCount();
    	 if(coursecount == 0){
    		 cursor.close();
    	 }else{
    		 cursor.close();
    		 have = true;
    	 }
		}
    	return have;
    }
    
	/**
	 * Titles the dialog with the long-pressed row at posi. Save stores the article unless it is
	 * already stored and passes its id to downLoadDetails; entries 1 to 3 share its title, intro
	 * and URL alike.
	 */
	public void innitBuild() {

		builder = new AlertDialog.Builder(ArticleListActivity.this);
		builder.setTitle(wenzlist.get(posi).getTitle());
		builder.setItems(shareTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 保存方法
					if(isArticleCached(wenzlist.get(posi).getId()))
					{
						Toast.makeText(ArticleListActivity.this, "您已收藏本文章！", Toast.LENGTH_SHORT).show();
					}
					else {
					db.insertCollect(wenzlist.get(posi).getId(), wenzlist.get(posi).getTitle(),
							wenzlist.get(posi).getCreateDate(),
							wenzlist.get(posi).getListinfo(),
							TimeUtil.getCurTime( ), 1 );
					MainTabActivity.getInstance().appService.downLoadDetails(false, wenzlist.get(posi).getId());
					Toast.makeText(ArticleListActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
				case 2:
				case 3:
					ShareTool share=new ShareTool(ArticleListActivity.this,NetUtil.generateWBString(wenzlist.get(posi).getTitle(),
							wenzlist.get(posi).getListinfo(), 
							wenzlist.get(posi).getNewUrl()));
					share.setShareTool(wenzlist.get(posi).getTitle(), wenzlist.get(posi).getListinfo(),wenzlist.get(posi).getNewUrl());
					share.share();
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onPause() {
		// The popup is dismissed before pausing, and the analytics agents are told as well.
		hidePopView();
		super.onPause();
		MobclickAgent.onPause(this);
        PlayDataAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pending rotation ticks are removed so the handler stops rescheduling itself after the
		// activity is gone.
		if(db!=null){
			db.close();
		}
		handler.removeMessages(MESSAGE_AUTO_FOCUS);
		stopProgressDialog();
		super.onDestroy();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that closes the popup goes no further.
		if(hidePopView()){
			return true;
		}
		return super.onTouchEvent(event);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the list page exits through MedicAppLication.exit. On the column page
		// showPrevious goes from child 1 to child 0, and on search it jumps to child 0. Any other
		// key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (this.viewpageCode == 1) {
				MedicAppLication.exit(this);
				return true;
			} else if (this.viewpageCode == 2) {
				this.viewFlipper.showPrevious();
				this.viewpageCode = 1;
				return true;
			} else if (this.viewpageCode == 3) {
				this.viewFlipper.setDisplayedChild(0);
				this.viewpageCode = 1;
				return true;
			} 
		}
		return false;
	}
	private void addPageMore(){
		 // The footer is inflated and added to the list once; each reload resets it to "更多".
		 if (view == null) {
			 view = LayoutInflater.from(this).inflate( R.layout.list_page_load, null);
		 }
		 // The views are looked up and the listener reinstalled on every call, resetting the
		 // footer to "更多".
		 moreTextView = (Button) view.findViewById(R.id.more_id);
		 loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		 loadProgressBar.setVisibility(View.GONE);
	     moreTextView.setVisibility(View.VISIBLE);
	     moreTextView.setText("更多");
	     moreTextView.setClickable(true);
	     moreTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Swaps the button for the progress row, and pageNO is raised before the
					// thread starts so getParams_2 asks for the next page.
					moreTextView.setVisibility(View.GONE);
					loadProgressBar.setVisibility(View.VISIBLE);
					pageNO++;
					// The result carries specials again and restarts rotation, so the pending tick
					// is dropped first.
					handler.removeMessages(MESSAGE_AUTO_FOCUS);
					new Thread() {
						   @SuppressWarnings("static-access")
						public void run() {
							  super.run();
							  
							      try {
									  List<News> newlist = new ArrayList<News>();
								      List<SpecialItem> spList = new ArrayList<SpecialItem>();
								      String info=HttpObject.sendPostRequest(Cache.ip+"/MedicalForum/WebService.asmx/GetArticleListToJSONWithSpecial", getParams_2(), "utf-8");
								      String info2=info.substring(81, info.length()-9);
								      JSONObject jsonObject=new JSONObject(info2);
								      
									     if(jsonObject.getString("article").length()>2){
								      JSONArray jsonArray=new JSONArray(jsonObject.getString("article"));					      	
								      
								      for(int i=0;i<jsonArray.length();i++){
								    	  JSONObject jsonObject2=(JSONObject)jsonArray.opt(i);
							    	  News news=new News();
							    	  //Title	,Introduction,ArticleID,IssueDate
									     if(jsonObject2.getString("Title")!=null){
										  news.setTitle(jsonObject2.getString("Title"));
									       }
									      if(jsonObject2.getString("Introduction")!=null){
										  news.setListinfo((jsonObject2.getString("Introduction")));
									       }
									     if(jsonObject2.getString("ArticleID")!=null){
									      news.setId(jsonObject2.getString("ArticleID"));		
									       }
									      if(jsonObject2.getString("IssueDate")!=null){
										  news.setCreateDate(jsonObject2.getString("IssueDate"));
									       }
									      if(jsonObject2.getString("ArticleNumber")!=null){
										  news.setArtNo(jsonObject2.getString("ArticleNumber"));
									       }
									      if(jsonObject2.getString("EditorEmail")!=null){
										  news.setEmail(jsonObject2.getString("EditorEmail"));
									       }
								      newlist.add(news);      }
								    
								      Message msg = Message.obtain(handler);
									    msg.what = MESSAGE_OK_MORE;
									    msg.obj = newlist;
									    handler.sendMessage(msg);
									    }
									      else {
										  // An empty article array ends paging with "没有更多".
										  handler.sendEmptyMessage(MESSAGE_OK_EMPTY);
									  }
									  try{
									      if(jsonObject.getString("special").length()>2){
								    	  JSONArray jsonArray2=new JSONArray(jsonObject.getString("special"));					      	
								      for(int i=0;i<jsonArray2.length();i++){
								    	   JSONObject jsonObject2=(JSONObject)jsonArray2.opt(i);
								    	   SpecialItem specialItem = new SpecialItem();		
										     if(jsonObject2.getString("title")!=null){
											  specialItem.setTitle(jsonObject2.getString("title"));
										       }
										      if(jsonObject2.getString("issueDate")!=null){
											  specialItem.setCreatDate((jsonObject2.getString("issueDate")));
										       }
										     if(jsonObject2.getString("logo")!=null){
										   specialItem.setLogo(jsonObject2.getString("logo"));
										       }
										      if(jsonObject2.getString("id")!=null){
											  specialItem.setSpeciaId((jsonObject2.getString("id")));
										       }
									      spList.add(specialItem);      }
									      
									      
									      Message msg = Message.obtain(handler);
										    msg.what = MESSAGE_OK_SPECIAL;
										    msg.obj = spList;
										    handler.sendMessage(msg);
									    } else {
										    handler.sendEmptyMessage(MESSAGE_EMPTY_SPECIAL);
									  }
									  
				      }catch (Exception e) {
									  handler.sendEmptyMessage(MESSAGE_EMPTY_SPECIAL);
				      }}catch (Exception e) {
									   // Any request or parse failure also shows "没有更多", with no
									   // toast.
									   handler.sendEmptyMessage(MESSAGE_OK_EMPTY);
									   e.printStackTrace();
								          }
						}
					}.start();
					
				}
			});
	     // The footer is attached only once, however often this runs.
	     if( listView.getFooterViewsCount()==0){
	    	 listView.addFooterView(view);
	     }
	}

}
