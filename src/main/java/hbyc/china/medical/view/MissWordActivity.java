/*
 * Lets the user ask the server to recover a password for the email address typed in. An empty
 * field gets a prompt. Otherwise a background thread posts the address to the recovery web service
 * and passes the cut-down reply to handler, which shows it as a long toast.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.sinov.net.HttpObject;
import hbyc.china.medical.domain.Cache;

import java.util.HashMap;
import java.util.Map;

public class MissWordActivity extends Activity {
	
	private EditText emailEdt;
	private Button findPwdBtn;
	private String mailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missword);
		emailEdt = (EditText) findViewById(R.id.putEmail);
		findPwdBtn = (Button) findViewById(R.id.findPassWord);
		findPwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty string is rejected; whitespace-only input is sent as typed.
				if(emailEdt.getText() == null || emailEdt.getText().toString().equals("")){
					Toast.makeText(MissWordActivity.this, "请输入您注册邮箱账号", Toast.LENGTH_LONG).show();
				}else{
					// Kept in a field because getParams_2 reads it on the worker thread; it is
					// written before start(), so the thread sees this value.
					mailAddress = emailEdt.getText().toString();
					
					//call the web service to get the password.
					new Thread(){
						public void run() {
							super.run();
							String result = HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/RecoverPassword", getParams_2(), "UTF-8");
							// a reply shorter than the web service's envelope is no answer: the connection failed
							String info = result.length() < 90 ? "连接失败" : result.substring(81,result.length()-9);
							// For example, a 120-character reply keeps characters 81 through 110,
							// and a 60-character one becomes the fixed failure text.
							Message msg = Message.obtain(handler);
							msg.what = 1;
							msg.obj = info;
							handler.sendMessage(msg);			
						};
					}.start();
				}
			}
		});
		
	}
	
	/**
	 * Runs on the main thread, where the toast is shown; a what-1 message carries the reply
	 * string.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					Toast.makeText(MissWordActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			
			}
		}
		
	};
	
	/**
	 * The only form field is mailAddress, holding the most recently submitted address.
	 */
	private Map<String, String> getParams_2() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("mailAddress", mailAddress);

		return params;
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
