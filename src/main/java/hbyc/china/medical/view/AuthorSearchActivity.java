/*
 * Loads the full author list from the forum web service on a background thread, groups it by the
 * first pinyin letter of each name, and shows it in a list. Tapping an entry opens
 * AuthorDetailsActivity with that author's id, name and image URL. Worker threads never touch the
 * views: they post results to handler, which runs on the main thread, dismisses the progress
 * dialog and updates authorList, the list the adapter displays. authorListCache keeps the full
 * download so that a search, which replaces authorList with its matches, can be undone.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.ComContactAdapter;
import hbyc.china.medical.domain.Athor;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.china.medical.util.GB2Alpha;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索作者
 */
public class AuthorSearchActivity extends Activity {

	private ListView listView;
	/**
	 * The list the adapter is bound to; it is always cleared and refilled in place rather than
	 * reassigned, so the adapter keeps seeing the same object.
	 */
	private List<Athor> authorList;
	/**
	 * Full downloaded list, only ever appended to; MESSAGE_CANCEL_SEARCH copies it back into
	 * authorList after a search has replaced the shown rows.
	 */
	private List<Athor> authorListCache;
	private ComContactAdapter mAdapter;
	private EditText editText;
	private Button searchButton;
	/**
	 * True while the button shows 取消; it decides whether the next press searches or restores the
	 * full list.
	 */
	private boolean isSearching;
	private GB2Alpha convertAlpha;

	/**
	 * Built when the activity object is created, so Cache.ip must already hold the server base
	 * before this activity starts.
	 */
	private String pathauthor = Cache.ip+"/MedicalForum/WebService.asmx/GetAuthorListToJSON";
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_search_layout);
		convertAlpha = new GB2Alpha();
		
		initTitleBar();//初始化标题栏
		initListView();
		initSearchView();
		// Runs after initListView so authorList and mAdapter exist when the download's handler
		// message arrives.
		initThread();
		// Whichever handler message comes first dismisses this dialog, normally the download
		// result or the download error.
		startProgressDialog();
		
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 子view
		View headervView = findViewById(R.id.author_search_header);

		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.GONE);

		ImageView mTitleImageView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		mTitleImageView.setVisibility(View.VISIBLE);

		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);

		Drawable drawable = getResources()
				.getDrawable(R.drawable.top_back_bg);
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}    
	
	/**
	 * 初始化SearchView
	 */
	private void initSearchView() {
		editText = (EditText) findViewById(R.id.ed_author_search);
		// Keeps the soft keyboard closed when the screen opens, even though the layout has an edit
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME action to default handling, so a search only
                // starts from the button.
                return false;
            }  
        });  
		
		searchButton = (Button) findViewById(R.id.bt_author_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles. In search mode a press clears the box, resets the label
				// and restores the full list through the handler.
				if (isSearching) {
					editText.setText("");
					searchButton.setText("搜索");
					isSearching = false;
					handler.sendEmptyMessage(MESSAGE_CANCEL_SEARCH);
				} else {
					final String keys = editText.getText().toString().trim();
					// A blank or whitespace-only query does nothing and leaves the button in
					// search mode.
					if (!keys.equals("")) {
						isSearching = true;
						searchButton.setText("取消");
						// The snapshot is taken on the main thread, so the worker filters a stable
						// copy while the handler may still change authorList. Because cancel
						// restores the full list first, this copy is the whole list unless the
						// download has not finished yet, in which case it is partial or empty.
						final List<Athor> authors = new ArrayList<Athor>(authorList);
						new Thread() {
							@Override
							public void run() {
								try {
									List<Athor> search = new ArrayList<Athor>();
									for (int i = 0; i < authors.size(); i++) {
										// Case-sensitive substring match on the name: the query 李
										// matches both 李明 and 张李. A null name throws here, which
										// ends the loop and reports an empty result.
										if (authors.get(i).getName().indexOf(keys) != -1) {
											search.add(authors.get(i));
										}
									}
										Message message = handler.obtainMessage();
										// An empty result clears the shown list and shows a toast,
										// while isSearching stays true, so the next press restores
										// the full list.
										message.what = search.isEmpty() ? MESSAGE_SEARCH_EMPTY : MESSAGE_SEARCH_OK;
										message.obj = search;
										handler.sendMessage(message);
								} catch (Exception e) {
									handler.sendEmptyMessage(MESSAGE_SEARCH_EMPTY);
								}
							}
						}.start();
					}
				}
			}
		});

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// 初始化ListView视图
		listView = (ListView) findViewById(R.id.author_search_list);
		authorList = new ArrayList<Athor>();
		authorListCache = new ArrayList<Athor>();
		mAdapter = new ComContactAdapter(AuthorSearchActivity.this, authorList, listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(AuthorSearchActivity.this, AuthorDetailsActivity.class);
				// arg2 indexes authorList, so after a search the tap opens the matching author
				// shown in that row, not the author at that position in the full list.
				intent.putExtra("authorid", authorList.get(arg2).getId());
				intent.putExtra("authorname", authorList.get(arg2).getName());
				intent.putExtra("authorimageurl", authorList.get(arg2).getImageUrl());
				
				startActivity(intent);
			}
		});
				
	}
	
	/**
	 * 开始进度条
	 */
	private void startProgressDialog(){
		// Reuses an existing dialog; stopProgressDialog sets pd to null, so a later call creates a
		// fresh one.
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}
	
	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog(){
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	private final int MESSAGE_AUTHOR_OK = 1;
	private final int MESSAGE_SEARCH_EMPTY = 2;
	private final int MESSAGE_SEARCH_OK = 3;
	private final int MESSAGE_AUTHOR_ERROR = 4;
	private final int MESSAGE_CANCEL_SEARCH = 5;
	/**
	 * Created on the main thread, so handleMessage runs there; after setup, it is the only place
	 * the lists change.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including search results, where pd is usually already null
			// and the call does nothing.
			stopProgressDialog();
			switch (msg.what) {
			case MESSAGE_AUTHOR_OK:
				List<Athor> tempAuthor = (List<Athor>) msg.obj;
				// Appended to both lists rather than replacing them, so each successful download
				// adds to what is already there.
				authorList.addAll(tempAuthor);
				authorListCache.addAll(tempAuthor);
				mAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_AUTHOR_ERROR:
				Toast.makeText(AuthorSearchActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SEARCH_EMPTY:
				Toast.makeText(AuthorSearchActivity.this, "没有找到相关作者", Toast.LENGTH_SHORT).show();
				authorList.clear();
				mAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_SEARCH_OK:
				List<Athor> search = (List<Athor>) msg.obj;
				authorList.clear();
				authorList.addAll(search);
				mAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_CANCEL_SEARCH:
				authorList.clear();
				authorList.addAll(authorListCache);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// 按照中文名字排序(A-Z)
	private Comparator<Athor> comparator = new Comparator<Athor>() {
		@Override
		public int compare(Athor s1, Athor s2) {
			int i = 0;
			try {
				// 按照名字的拼音进行排序
				if (	s1.getName() != null && s2.getName() != null
						&& !convertAlpha.String2Alpha(s1.getName().substring(0, 1))
								.equals(convertAlpha.String2Alpha(s2.getName().substring(
										0, 1)))) {
					i = convertAlpha.String2Alpha(s1.getName().trim().substring(0, 1))
							.compareTo(convertAlpha.String2Alpha(s2.getName()
									.trim().substring(0, 1)));
				}						
			} catch (Exception e) {
			}
			return i;
		}
	};
	
	/**
	 * 归类，分组
	 * 
	 * 返回按照首字母排序好了的List<Athor>
	 * 
	 * @param list
	 * @return
	 */
	private List<Athor> mergeContactList(List<Athor> list) {

		// Puts each author in a bucket by the letter String2Alpha returns for the first character
		// of the name. It then joins the buckets A to Z, followed by everything else, keeping
		// input order inside each bucket. Example: names whose first letters map to W, A, W and a
		// non-letter come out as A, W, W, non-letter, with the two W names in their original
		// order.
		List<Athor> tempList = new ArrayList<Athor>();
		List<Athor> Alist = new ArrayList<Athor>();
		List<Athor> Blist = new ArrayList<Athor>();
		List<Athor> Clist = new ArrayList<Athor>();
		List<Athor> Dlist = new ArrayList<Athor>();
		List<Athor> Elist = new ArrayList<Athor>();
		List<Athor> Flist = new ArrayList<Athor>();
		List<Athor> Glist = new ArrayList<Athor>();
		List<Athor> Hlist = new ArrayList<Athor>();
		List<Athor> Ilist = new ArrayList<Athor>();
		List<Athor> Jlist = new ArrayList<Athor>();
		List<Athor> Klist = new ArrayList<Athor>();
		List<Athor> Llist = new ArrayList<Athor>();
		List<Athor> Mlist = new ArrayList<Athor>();
		List<Athor> Nlist = new ArrayList<Athor>();
		List<Athor> Olist = new ArrayList<Athor>();
		List<Athor> Plist = new ArrayList<Athor>();
		List<Athor> Qlist = new ArrayList<Athor>();
		List<Athor> Rlist = new ArrayList<Athor>();
		List<Athor> Slist = new ArrayList<Athor>();
		List<Athor> Tlist = new ArrayList<Athor>();
		List<Athor> Ulist = new ArrayList<Athor>();
		List<Athor> Vlist = new ArrayList<Athor>();
		List<Athor> Wlist = new ArrayList<Athor>();
		List<Athor> Xlist = new ArrayList<Athor>();
		List<Athor> Ylist = new ArrayList<Athor>();
		List<Athor> Zlist = new ArrayList<Athor>();
		List<Athor> DIGIlist = new ArrayList<Athor>();
		String currentStr = "";

		// A null or empty name throws inside this loop; the exception leaves the method and
		// initThread's catch reports it as a load failure.
		for (int i = 0; i < list.size(); i++) {
			// 中文转拼音
			currentStr = convertAlpha.String2Alpha(list.get(i).getName()
					.substring(0, 1));
			if (currentStr.equals("A")) {
				Alist.add(list.get(i));
			} else if (currentStr.equals("B")) {
				Blist.add(list.get(i));
			} else if (currentStr.equals("C")) {
				Clist.add(list.get(i));
			} else if (currentStr.equals("D")) {
				Dlist.add(list.get(i));
			} else if (currentStr.equals("E")) {
				Elist.add(list.get(i));
			} else if (currentStr.equals("F")) {
				Flist.add(list.get(i));
			} else if (currentStr.equals("G")) {
				Glist.add(list.get(i));
			} else if (currentStr.equals("H")) {
				Hlist.add(list.get(i));
			} else if (currentStr.equals("I")) {
				Ilist.add(list.get(i));
			} else if (currentStr.equals("J")) {
				Jlist.add(list.get(i));
			} else if (currentStr.equals("K")) {
				Klist.add(list.get(i));
			} else if (currentStr.equals("L")) {
				Llist.add(list.get(i));
			} else if (currentStr.equals("M")) {
				Mlist.add(list.get(i));
			} else if (currentStr.equals("N")) {
				Nlist.add(list.get(i));
			} else if (currentStr.equals("O")) {
				Olist.add(list.get(i));
			} else if (currentStr.equals("P")) {
				Plist.add(list.get(i));
			} else if (currentStr.equals("Q")) {
				Qlist.add(list.get(i));
			} else if (currentStr.equals("R")) {
				Rlist.add(list.get(i));
			} else if (currentStr.equals("S")) {
				Slist.add(list.get(i));
			} else if (currentStr.equals("T")) {
				Tlist.add(list.get(i));
			} else if (currentStr.equals("U")) {
				Ulist.add(list.get(i));
			} else if (currentStr.equals("V")) {
				Vlist.add(list.get(i));
			} else if (currentStr.equals("W")) {
				Wlist.add(list.get(i));
			} else if (currentStr.equals("X")) {
				Xlist.add(list.get(i));
			} else if (currentStr.equals("Y")) {
				Ylist.add(list.get(i));
			} else if (currentStr.equals("Z")) {
				Zlist.add(list.get(i));
			} else {
				DIGIlist.add(list.get(i));
			}
		}

		if (Alist.size() > 0) {
			tempList.addAll(Alist);
		}
		if (Blist.size() > 0) {
			tempList.addAll(Blist);
		}
		if (Clist.size() > 0) {
			tempList.addAll(Clist);
		}
		if (Dlist.size() > 0) {
			tempList.addAll(Dlist);
		}
		if (Elist.size() > 0) {
			tempList.addAll(Elist);
		}
		if (Flist.size() > 0) {
			tempList.addAll(Flist);
		}
		if (Glist.size() > 0) {
			tempList.addAll(Glist);
		}
		if (Hlist.size() > 0) {
			tempList.addAll(Hlist);
		}
		if (Ilist.size() > 0) {
			tempList.addAll(Ilist);
		}
		if (Jlist.size() > 0) {
			tempList.addAll(Jlist);
		}
		if (Klist.size() > 0) {
			tempList.addAll(Klist);
		}
		if (Llist.size() > 0) {
			tempList.addAll(Llist);
		}
		if (Mlist.size() > 0) {
			tempList.addAll(Mlist);
		}
		if (Nlist.size() > 0) {
			tempList.addAll(Nlist);
		}
		if (Olist.size() > 0) {
			tempList.addAll(Olist);
		}
		if (Plist.size() > 0) {
			tempList.addAll(Plist);
		}
		if (Qlist.size() > 0) {
			tempList.addAll(Qlist);
		}
		if (Rlist.size() > 0) {
			tempList.addAll(Rlist);
		}
		if (Slist.size() > 0) {
			tempList.addAll(Slist);
		}
		if (Tlist.size() > 0) {
			tempList.addAll(Tlist);
		}
		if (Ulist.size() > 0) {
			tempList.addAll(Ulist);
		}
		if (Vlist.size() > 0) {
			tempList.addAll(Vlist);
		}
		if (Wlist.size() > 0) {
			tempList.addAll(Wlist);
		}
		if (Xlist.size() > 0) {
			tempList.addAll(Xlist);
		}
		if (Ylist.size() > 0) {
			tempList.addAll(Ylist);
		}
		if (Zlist.size() > 0) {
			tempList.addAll(Zlist);
		}
		if (DIGIlist.size() > 0) {
			tempList.addAll(DIGIlist);
		}

		return tempList;
	}
	
	/**
	 * 初始化线程
	 */
	private void initThread(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				List<Athor> newlist = new ArrayList<Athor>();
				String info = HttpObject.sendPostRequest(pathauthor, null, "utf-8");
	
					// Any failure from here to the handler call is caught and shown as 获取数据失败.
					// This includes a reply too short for the fixed substring offsets and
					// malformed JSON.
					try {
					// 去掉返回的XML包装，取出JSON部分
					String info2 = info.substring(81, info.length() -9);
						//转换为JSONArray
		
						JSONArray jsonArray=new JSONArray(info2);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 =(JSONObject) jsonArray.opt(i);
							Athor news = new Athor();
							// getString throws when a key is missing, so one incomplete entry
							// fails the whole load instead of being skipped.
							if (jsonObject2.getString("AuthorName") != null) {
								news.setName(jsonObject2.getString("AuthorName"));
							}
							if (jsonObject2.getString("AuthorID") != null) {
								news.setId(jsonObject2.getString("AuthorID"));
							}
							if (jsonObject2.getString("ImageUrl") != null) {
								news.setImageUrl(jsonObject2.getString("ImageUrl"));
							}
							
							newlist.add(news);
						}
						
					// Grouping happens on the worker, so the main thread only appends the finished
					// list.
					List<Athor> list = mergeContactList(newlist);
					// Message.obtain(handler) sets the target, and sendMessage on the same handler
					// delivers the message to handleMessage.
					Message msg=Message.obtain(handler);
					msg.what=MESSAGE_AUTHOR_OK;
					msg.obj=list;
					handler.sendMessage(msg);
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_AUTHOR_ERROR);
					}
				
			}
			
		}.start();
	}
		
    @Override
    protected void onResume() {
        // The two analytics agents are notified in pairs: each one gets onResume here and onPause
        // in onPause.
        super.onResume();
        /**移动数据统计分析*/
        MobclickAgent.onResume(this);
        PlayDataAgent.onResume(this);
        /**移动数据统计分析*/
    }
    @Override
    protected void onPause() {
        super.onPause();
        /**移动数据统计分析*/
        MobclickAgent.onPause(this); 	 
        PlayDataAgent.onPause(this);
        /**移动数据统计分析*/
    }
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window goes away, for example when
        // the user leaves before the download answers.
        stopProgressDialog();
        super.onDestroy();
    }

}
