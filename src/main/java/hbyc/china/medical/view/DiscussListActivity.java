/*
 * Lists the comments on one article or news item. onCreate reads the item ID and comment_type from
 * the intent, binds an empty list to DiscussListAdapter, and wires the add button to
 * BianjiActivity and the title-bar button to a reload. Every onResume shows the progress dialog
 * and runs initThread, which posts to the article or news comment service chosen by mCommentType,
 * parses the reply into Discuss objects and passes them to the handler. The handler dismisses the
 * dialog, stops the refresh animation, and either refills the list in place or shows a no-comments
 * toast.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.DiscussListAdapter;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.Discuss;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussListActivity extends Activity {
	private ListView listView;
	private DiscussListAdapter mAdapter;
	private List<Discuss> disscusslist;
	private String path=Cache.ip+"/MedicalForum/WebService.asmx/GetNewsListToJSON";
	private CustomProgressDialog pd = null;
			private Intent in;
			private String articleID;
			/**
			 * Expected values are comment_type_article or comment_type_news; initThread and the
			 * adapter both branch on this value.
			 */
			private String mCommentType; // 新闻/文章标志
			private String pageSize="10";
			/**
			 * Stays 1 in this class, so each load asks only for the first page of ten comments.
			 */
			private int pageNO=1;
			private View dialogView;
			private EditText addet;
			private Dialog builder;
			private SharedPreferences sharedPreferences;
			private Button refresh;
	private Animation anim;
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discusslist);	
		initTitleBar();
		sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
		//获取新闻标志
		in=getIntent();
		// The ID is also copied into the shared static Cache.artid.
		if(in.getStringExtra("ID")!=null){
			articleID=in.getStringExtra("ID");		
			Cache.artid=articleID;
		}
		if(in.getStringExtra("comment_type")!=null){
			mCommentType=in.getStringExtra("comment_type");		
		}
		Log.i("GC", "articleID"+articleID);
		listView=(ListView)findViewById(R.id.list_discuss);
		// The adapter holds this same list instance, so the handler clears and refills it instead
		// of replacing it, and notifyDataSetChanged then redraws.
		disscusslist=new ArrayList<Discuss>();
		mAdapter=new DiscussListAdapter(disscusslist, DiscussListActivity.this,listView,mCommentType);
		listView.setAdapter(mAdapter);
		Button add=(Button)findViewById(R.id.tianjia_discuss);
		add.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the same ID and comment type on to BianjiActivity; returning from it runs
				// onResume here, which reloads the list.
				Intent in=new Intent(DiscussListActivity.this, BianjiActivity.class);
				in.putExtra("ID", articleID);
				in.putExtra("comment_type", mCommentType);
				startActivity(in);
			}	
		});
		// anim is loaded after initTitleBar set the refresh listener, which works because the
		// listener reads the field only when clicked, after onCreate has returned.
		anim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
	}
	
	private void initTitleBar() {
		View headervView=findViewById(R.id.discuss_header);
		TextView titleText=(TextView)headervView.findViewById(R.id.top_title_text);
		titleText.setVisibility(View.GONE);		
		ImageView iv_top=(ImageView)headervView.findViewById(R.id.top_image_header);
		iv_top.setVisibility(View.VISIBLE);
		Button rightButton=(Button) headervView.findViewById(R.id.top_btn_right);
		Drawable drawable=getResources().getDrawable(R.drawable.refresh_icon);
		rightButton.setBackgroundDrawable(drawable);
		refresh=rightButton;
		rightButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A refresh click reloads without the progress dialog, so the spinning icon is the
				// only loading cue until the handler clears it.
				refresh.startAnimation(anim);
				initThread();
			}	
		});
		// set back button 
		Button leftbtn = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable draw_back = getResources().getDrawable(R.drawable.top_back_bg);
		leftbtn.setBackgroundDrawable(draw_back);
		leftbtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				DiscussListActivity.this.finish();
			}	
		});
		
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
		// Runs on first show and on every return to this screen, so the list is refetched each
		// time.
		startProgressDialog();
		initThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
	private void startProgressDialog() {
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
	//文章请求
	private Map<String, String> getParams_2() {
		// Article requests send the ID as articleID, and the news variant below sends the same
		// values under newsID. userID comes from the USER preferences and is 0 when no uid is
		// stored.
		Map<String, String> params = new HashMap<String, String>();
	    params.put("articleID", articleID);
	    params.put("pageNO", String.valueOf(pageNO));
	    params.put("pageSize",pageSize);
	    params.put("userID", String.valueOf(sharedPreferences.getInt("uid",0)));
		return params;
	}
	//新闻请求
	private Map<String, String> getNewsParams() {
		Map<String, String> params = new HashMap<String, String>();
	    params.put("newsID", articleID);
	    params.put("pageNO", String.valueOf(pageNO));
	    params.put("pageSize",pageSize);
	    params.put("userID", String.valueOf(sharedPreferences.getInt("uid",0)));
		return params;
	}
	/**
	 * Each call starts a new thread, and results come back only through handler messages 0, 1 or
	 * 10.
	 */
	private void initThread(){
		new Thread(){ 
			public void run() {
				super.run();
				try {
				        //封装为新闻类News
					List<Discuss> newlist=new ArrayList<Discuss>();						
					String info = "";   
					path=Cache.ip+"/MedicalForum/WebService.asmx/GetArticleCommentToJSON2"; // 默认为文章
					// If mCommentType is neither value, info stays empty and the trim below
					// throws; if it is null, equals throws. Both cases end in the catch and send
					// message 10.
					if(mCommentType.equals("comment_type_article")){
						String basePath = Cache.ip+"/MedicalForum/WebService.asmx/GetArticleCommentToJSON2";
						info = HttpObject.sendPostRequest(basePath, getParams_2(), "utf-8");
					}
				    else if(mCommentType.equals("comment_type_news")){
						String basePath = Cache.ip+"/MedicalForum/WebService.asmx/GetNewsCommentToJSON2";
						info = HttpObject.sendPostRequest(basePath, getNewsParams(), "utf-8");				    	
				    }
					// A reply equal to the connection-failure text skips parsing and sends message
					// 0.
					if (info.equals("连接失败")) {
						handler.sendEmptyMessage(0);
						return;
					}
					// Keeps the characters from index 81 up to nine before the end. A reply of 90
					// characters or fewer throws here or in JSONArray and goes to message 10.
					info= info.substring(81, info.length()-9);
					JSONArray jsonArray=new JSONArray(info);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject  jsonObject=(JSONObject)jsonArray.opt(i);	
						Discuss news=new Discuss();
						// getString throws on any missing key, so one incomplete comment discards
						// the whole page through the catch.
						if(jsonObject.getString("Content")!=null){
						news.setDisintro(jsonObject.getString("Content"));
						}
						if(jsonObject.getString("CreateDate")!=null){
						news.setDistime(jsonObject.getString("CreateDate"));
						}
						// The ID key depends on the type: ArticleCommentID for articles and
						// NewsCommentID for news, both stored through setArticleCommentID.
						if(mCommentType.equals("comment_type_article") && jsonObject.getString("ArticleCommentID")!=null){
						news.setArticleCommentID(jsonObject.getString("ArticleCommentID"));
						}else if(mCommentType.equals("comment_type_news") && jsonObject.getString("NewsCommentID")!=null){
							news.setArticleCommentID(jsonObject.getString("NewsCommentID"));
						}
						if(jsonObject.getString("GoodTimes")!=null){
						news.setZannum(jsonObject.getString("GoodTimes"));
						}	
						if(jsonObject.getString("UserName")!=null){
                        news.setDisname(jsonObject.getString("UserName"));
                        }
                        if(jsonObject.getString("UserId")!=null){
                        news.setUserId(jsonObject.getString("UserId"));
                        }
                        if(jsonObject.getString("IsGood")!=null){
                        news.setIsGood(jsonObject.getString("IsGood"));
                        }
                        newlist.add(news);
					}
					
					 Message msg = Message.obtain(handler);
					 msg.what =1;
					 msg.obj=newlist;
					 handler.sendMessage(msg);
				} catch(Exception e){
					handler.sendEmptyMessage(10);
					e.printStackTrace();
				}
			};
		}.start();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a refresh-button load pd is null, so this call does nothing.
			stopProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 (connection failure) and message 10 (any exception) show the same toast
			// and leave the current list as it was. An empty array arrives as message 1 and just
			// empties the list.
			case 0:
				refresh.clearAnimation();
				Toast.makeText(DiscussListActivity.this, "暂无评论！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				refresh.clearAnimation();
				List<Discuss> temp=(List<Discuss>)msg.obj;
				disscusslist.clear();
				disscusslist.addAll(temp);
				mAdapter.notifyDataSetChanged();
				break;
			case 10:
				refresh.clearAnimation();
				Toast.makeText(DiscussListActivity.this, "暂无评论！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
