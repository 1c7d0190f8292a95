/*
 * Shows one author's name and avatar, taken from the launching intent, and lists that author's
 * articles fetched from a web service. onCreate reads the intent into currentAthor first, because
 * the header and the request parameters depend on it. It then shows a progress dialog and starts a
 * background thread. The thread posts the request, parses the JSON into Athor items and sends
 * them, or an error code, to the handler, which dismisses the dialog and appends the items.
 * Tapping a row opens AriticleDetailsActivity with that article's fields.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.adapter.AthorListAdapter;
import hbyc.china.medical.dataservice.AsyncImageLoader;
import hbyc.china.medical.domain.Athor;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorDetailsActivity extends Activity {

	private ListView listView;
	private AthorListAdapter mAdapter;
	private List<Athor> authorList;
	private CustomProgressDialog pd = null;
	
	private Athor currentAthor;
	
	private TextView authorNameTextView;
	private ImageView avatarImageView;
	
	private final int MESSAGE_AUTHOR_OK = 1;
	private final int MESSAGE_AUTHOR_ERROR = 2;
	
	/**
	 * pageNO is never changed in this class, so only page 1 is requested, with pageSize 20.
	 */
	private String pageSize = "20";
	private int pageNO = 1;
	
	/**
	 * Built when the activity instance is constructed, so it uses whatever Cache.ip holds at that
	 * moment.
	 */
	private final String DETAILS_AUTHOR_PATH = Cache.ip+  "/MedicalForum/WebService.asmx/GetArticleListForAuthorToJSON";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_details_layout);
        
        handleIntent();
        
        initTitleBar();
        
        initDetailsHeaderView();
        
        initListView();
        
        startProgressDialog();
        
        initThread();
    }
	
	/**
	 * Missing extras are skipped, so the Athor keeps its defaults and getAuthorParams sends whatever
	 * getId returns.
	 */
	private void handleIntent()
	{
		Intent intent = getIntent();
		
		currentAthor = new Athor();
		
		String id		= intent.getStringExtra("authorid");
		String name		= intent.getStringExtra("authorname");
		String url		= intent.getStringExtra("authorimageurl");
		
		if (id != null) 
		
			currentAthor.setId(id);
		
		if (name != null)
			currentAthor.setName(name);
		
		if (url != null)
			currentAthor.setImageUrl(url);
	}
	
	/**
     * 初使化top bar
     */
    private void initTitleBar(){
		
		 View headervView = this.findViewById(R.id.author_details_header);
		
		 final TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		 mTitleView.setVisibility(View.GONE);
		
		 final ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		 mHeaderView.setVisibility(View.VISIBLE);
		 
		 Button rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		 rightButton.setVisibility(View.GONE);
		 
		 Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		 Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		 leftButton.setBackgroundDrawable(drawable);
		 
		 leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuthorDetailsActivity.this.finish();
			}
		 });
}
    
    /**
     * Must run before initThread, because the handler appends into authorList and notifies
     * mAdapter, and both are created here. The adapter holds the same list object, so rows added
     * later show up after notifyDataSetChanged.
     */
    private void initListView()
    {
    	authorList = new ArrayList<Athor>();
    	listView = (ListView) this.findViewById(R.id.author_details_list);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						Intent intent = new Intent(AuthorDetailsActivity.this,AriticleDetailsActivity.class);
						
						// The clicked position indexes authorList directly to pick the article
						// whose fields are passed on.
						intent.putExtra("newsid", authorList.get(arg2).getArticleid());
						intent.putExtra("newstime",authorList.get(arg2).getArticlrCreatDate());
						intent.putExtra("newstitle", authorList.get(arg2).getArticlename());
						intent.putExtra("newsdes", authorList.get(arg2).getArtInfo());
						AuthorDetailsActivity.this.startActivity(intent); 
					}
    	 });
    	this.mAdapter = new AthorListAdapter(authorList,this,listView);
    	listView.setAdapter(mAdapter);
    }
    
    private void initDetailsHeaderView()
    {
    	authorNameTextView = (TextView) this.findViewById(R.id.author_details_nametitle);
    	authorNameTextView.setText(currentAthor.getName());
    	
    	avatarImageView = (ImageView) this.findViewById(R.id.author_details_avatar);
    	
    	// The avatar is requested only for a non-empty URL; otherwise the ImageView is left
    	// unchanged.
    	if (currentAthor.getImageUrl()!=null && !currentAthor.getImageUrl().equals("")) {
    		MedicAppLication appLication = ((MedicAppLication) this.getApplication());
    		Bitmap bitmap = appLication.getAsyncImageLoader().loadBitmapForView(this, currentAthor.getImageUrl(),new AsyncImageLoader.ImageCallback() {
    				@Override
    				public void imageLoaded(Bitmap bitmap, String url) {
    					// Applies the bitmap only if it belongs to the current author's URL and
    					// ignores callbacks for any other URL.
    					if(url.equals(currentAthor.getImageUrl()))
    						avatarImageView.setImageBitmap(bitmap);
    				}
    		});
    		// A non-null return is shown at once; the callback handles a later delivery.
    		if (bitmap != null)
    			avatarImageView.setImageBitmap(bitmap);
    	}
    	
    }
    
    
    private Map<String, String> getAuthorParams(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("authorID", currentAthor.getId());
		params.put("pageNO", pageNO+"");
		params.put("pageSize", pageSize);
		
		return params;
	}
    
    private void initThread()
    {
    	new Thread(){
    		@Override
			public void run() {
				super.run();
				try {
					
					List<Athor> newlist = new ArrayList<Athor>();
					 
					 // Runs off the main thread because the HTTP call blocks. Any exception here,
					 // whether a network or a parse failure, becomes MESSAGE_AUTHOR_ERROR, and no
					 // items are added.
					 String info = HttpObject.sendPostRequest(DETAILS_AUTHOR_PATH,getAuthorParams(),"utf-8");
					 // Drops the first 81 and the last 9 characters so that the rest parses as a
					 // JSON array. For example, a 100-character response keeps characters 81 to
					 // 90. A response shorter than 90 characters makes substring throw, which
					 // takes the error path.
					 String info2 = info.substring(81, info.length()-9);
					 JSONArray jsonArray = new JSONArray(info2);
					 for (int i=0;i<jsonArray.length();i++) {
						 JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						
						 Athor news = new Athor();
						 
						 // getString throws for a missing key, so one incomplete object fails the
						 // whole page instead of being skipped.
						 if(jsonObject2.getString("Title") !=null)
							 news.setArticlename(jsonObject2.getString("Title"));
						 if(jsonObject2.getString("ArticleID") !=null)
							 news.setArticleid(jsonObject2.getString("ArticleID"));
						 if(jsonObject2.getString("Introduction") !=null)
							 news.setArtInfo(jsonObject2.getString("Introduction"));
						 if(jsonObject2.getString("IssueDate") !=null)
							 news.setArticlrCreatDate(jsonObject2.getString("IssueDate"));
						 
						 newlist.add(news);
					 }
					 // The items are handed over through msg.obj, so authorList itself is touched
					 // only by the handler on the main thread.
					 Message msg = Message.obtain(handler);
					 msg.what = MESSAGE_AUTHOR_OK;
					 msg.obj = newlist;
					 handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_AUTHOR_ERROR);
				}
			}
    	}.start();
    }
    
    private void startProgressDialog(){
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}
	
	/**
	 * Clearing pd makes a second call do nothing, so both the handler and onDestroy can call this.
	 */
	private void stopProgressDialog() {
		  if(pd != null){
			  pd.dismiss();
		   pd = null;
		  }
	}
	
	 /**
	  * Created while the activity is constructed on the main thread, so handleMessage runs there
	  * and may touch views. The dialog is dismissed on either outcome, and results are appended to
	  * the existing rows instead of replacing them.
	  */
	 private Handler handler = new Handler() {
	    		public void handleMessage(Message msg) {
	    			stopProgressDialog();
	    			switch (msg.what) {
	    				case MESSAGE_AUTHOR_OK:
	    					List<Athor> tempList = (List<Athor>) msg.obj;
	    					authorList.addAll(tempList);
	    					mAdapter.notifyDataSetChanged();
	    					break;
	    				case MESSAGE_AUTHOR_ERROR:
	    					Toast.makeText(AuthorDetailsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	};
	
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
	/**
	 * Dismisses the dialog if the activity is destroyed before the load finishes.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}
