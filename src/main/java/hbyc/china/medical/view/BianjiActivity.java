/*
 * Posts a comment on an article or news item to the forum web service. When the server answers 1,
 * it requests a points award for the user and closes the screen. The item id and the comment kind
 * arrive as the Intent extras ID and comment_type, and the user ids come from the USER
 * preferences. The send button starts a worker thread that picks the endpoint and parameters from
 * the comment kind and hands the stripped reply to handler on the main thread, which dismisses the
 * progress dialog and shows the outcome.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.CustomProgressDialog;
import hbyc.sinov.net.HttpObject;

import java.util.HashMap;
import java.util.Map;

public class BianjiActivity extends Activity{
	
	private String path;
	private String content;
	private EditText bianjibeir ;
	private String articleID;
	/**
	 * Expected to be comment_type_article or comment_type_news. Any other value, or none, ends in
	 * the failure toast: null throws in the worker, and an unknown value leaves the reply empty,
	 * so the substring throws.
	 */
	private String mCommentType;
	private Intent in;
	private Button regis;
	private CustomProgressDialog pd = null;
	private SharedPreferences sp;
	private String userID = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bianji);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		in = getIntent();
		if (in.getStringExtra("ID")!=null){
			articleID = in.getStringExtra("ID");
		}
		if (in.getStringExtra("comment_type")!=null){
			mCommentType = in.getStringExtra("comment_type");
		}
		bianjibeir = (EditText)findViewById(R.id.et_bianji);
		Button back = (Button)findViewById(R.id.btn_bianji_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		Button bianji = (Button)findViewById(R.id.bt_bianji);
		bianji.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				content = bianjibeir.getText().toString().trim();
				// Input that is empty after trimming is ignored with no message; only real text
				// shows the dialog and sends.
				if (content != null&&!content.equals("")){
					startProgressDialog();
					Log.i("content", content);
					initThread();
				}
			}
			
		});
		
	}
	
	/**
	 * 开始进度条
	 */
	private void startProgressDialog(){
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
	
	/**
	 * 参数设置
	 * @return
	 */
	private Map<String, String> getParams1(){  
        Map<String, String> params = new HashMap<String, String>();  
        Log.i("getParams", sp.getString("name", ""));
        params.put("articleID",articleID);
        // Both comment requests send the string preference id, while the points request in
        // getParam sends the int preference uid.
        params.put("userID",sp.getString("id", ""));
        params.put("content", content);
        return params;  
    }
	
	/**
	 * 参数设置
	 * @return
	 */
	private Map<String, String> getParamsNews(){  
        Map<String, String> params = new HashMap<String, String>();  
        Log.i("getParams", sp.getString("name", ""));
        // Same values as getParams1, but the news endpoint takes the item id under newsID.
        params.put("newsID",articleID);
        params.put("userID",sp.getString("id", ""));
        params.put("content", content);
        return params;  
    }
	
	private Map<String, String> getParam(){  
        Map<String, String> params = new HashMap<String, String>();  
        // Falls back to 999 when no uid is stored.
        params.put("userID", String.valueOf(sp.getInt("uid", 999)));  
        params.put("actionType", String.valueOf(actionType));
        return params;  
    }
	
	private int actionType = 3;  // 积分操作类型 
	
	/**
	 * 初始化线程
	 */
	private void initThread(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String info = "";
					if (mCommentType.equals("comment_type_article")) {
						String basePath = Cache.ip+
								"/MedicalForum/WebService.asmx/ArticleCommentAdd";
						info = HttpObject.sendPostRequest(basePath, getParams1(), "utf-8");
					} else if (mCommentType.equals("comment_type_news")) {
						String basePath = Cache.ip+
								"/MedicalForum/WebService.asmx/NewsCommentAdd";
						info = HttpObject.sendPostRequest(basePath, getParamsNews(), "utf-8");
					}
					
					Log.i("info", info);
					 
					// Only a reply equal to 连接失败 as a whole counts as a connection failure. Any
					// other reply has its fixed-length wrapper cut off and is passed on; a reply
					// shorter than the cut throws and is reported as failure.
					if (info.equals("连接失败")) {//连接失败
						handler.sendEmptyMessage(MESSAGE_CONNECT_Bianji_ERROR);
					} else {
						String info2 = info.substring(81, info.length()-9);
						Log.i("info", info);
						//传递返回值
						Message msg=Message.obtain(handler);
						msg.what=MESSAGE_CONNECT_Bianji_OK;
						msg.obj=info2;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_CONNECT_Bianji_ERROR);
					e.printStackTrace();
				}
				
			}
			
		}.start();
	}
	
	private final int MESSAGE_CONNECT_Bianji_OK = 1;
	private final int MESSAGE_CONNECT_Bianji_ERROR = 0;
	
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every outcome dismisses the dialog first, so a second press after a failure starts
			// with a fresh dialog.
			stopProgressDialog();
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case MESSAGE_CONNECT_Bianji_ERROR:
				Toast.makeText(BianjiActivity.this, "评论失败！", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CONNECT_Bianji_OK:
				String state = (String)msg.obj;
				// Only a stripped reply of exactly 1 counts as success. Anything else gets the
				// failure toast, and the screen stays open so the text can be sent again.
				if (state.equals("1")) {
					Toast.makeText(BianjiActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
					
					// The points request runs on its own thread and its reply is ignored; finish()
					// does not wait for it.
					new Thread(){
						@Override
						public void run() {
							HttpObject httpObject = new HttpObject();
							httpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/UserPointAdd", getParam(), "UTF-8");
						}
					}.start();
					
					finish();
				} else {
					Toast.makeText(BianjiActivity.this, "评论失败！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		
		}
		
	};
	
    @Override
    protected void onResume() {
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

}
