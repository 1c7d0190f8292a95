/*
 * Lets the user edit their profile (real name, company, department, phone and email), starting
 * from values stored in the "USER" SharedPreferences. On submit, a worker thread posts the fields
 * to the server's upUser endpoint. The reply is parsed back on the main thread through
 * handler.post, and only a state of 1 writes the values into the preferences. The click listener
 * copies the five inputs into the userName…mail fields before the thread starts, because
 * getParams_2 reads those fields from the worker thread. initThread is a separate fetch path: it
 * sends a user list to handleMessage as message 1, which refills the inputs.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.domain.UserInfo;
import hbyc.sinov.net.HttpObject;
import hbyc.china.medical.domain.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangpassActivity extends Activity {
	/**
	 * danwei's text travels as "company" and keshi's as "department", both in the request and in
	 * the preferences.
	 */
	private EditText danwei,keshi,dianhua,email;
	private EditText realName;
	private Button submit;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String userName;
	private String department;
	private String room;
	private String phone;
	private String mail;
	/**
	 * One builder serves every failure reply; each failure sets the same title and button again
	 * before showing it.
	 */
	private AlertDialog.Builder pd;
	private List<UserInfo> users;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpass);
		initTitleBar();
		users = new ArrayList<UserInfo>();
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		// A single editor, created once, is reused for every save after a successful update.
		edit = sp.edit();
		submit = (Button)findViewById(R.id.chang_login);
		realName = (EditText)findViewById(R.id.chang_et_username);
		danwei = (EditText)findViewById(R.id.chang_et_danwei);
		keshi = (EditText)findViewById(R.id.chang_et_keshi);
		dianhua = (EditText)findViewById(R.id.chang_et_dianhua);
		email = (EditText)findViewById(R.id.chang_et_email);
		// Missing preference keys default to "", so a user with nothing stored sees empty inputs.
		realName.setText(sp.getString("realname",""));
		danwei.setText(sp.getString("company","") );
		keshi.setText(sp.getString("department",""));
		dianhua.setText(sp.getString("tel", ""));
		email.setText(sp.getString("email", ""));
		pd = new AlertDialog.Builder(this);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These fields are written here on the main thread and read by getParams_2 on the
				// worker thread, so they must be set before the thread starts.
				userName = realName.getText().toString();
				department = danwei.getText().toString();
				room = keshi.getText().toString();
				phone = dianhua.getText().toString();
				mail = email.getText().toString();
				// Only an all-empty form is refused; if even one field is filled, all five are
				// sent, blanks included.
				if (userName.equals("") && department.equals("") && room.equals("")
						&& phone.equals("") && mail.equals("")) {
					Toast.makeText(ChangpassActivity.this, "请输入要修改的信息，谢谢！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The request runs on its own thread; its reply is handled back on this one.
					new Thread() {
						public void run() {
							final String info = HttpObject
									.sendPostRequest(
											Cache.userIp + "/cms/user/upUser.dhtml?",
											getParams_2(), "utf-8");
							// handler was created on the main thread when the activity was
							// constructed, so this Runnable runs there and may touch views and
							// show dialogs.
							handler.post(new Runnable() {
								public void run() {
									try {
										JSONObject jsonObject = new JSONObject(info);
										// The state must be numeric text. A null reply, non-JSON
										// text or a non-numeric state throws and ends in the catch
										// toast; any number other than -1 or 1 does nothing.
										int key = Integer.parseInt(jsonObject.getString("state"));
										switch (key) {
										case -1:
											pd.setTitle("修改失败");
											pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface dialog,
														int which) {
												}
											});
											// Showing a dialog for an activity that is already
											// finishing would fail with a window error, so the
											// failure dialog is skipped in that case.
											if (!isFinishing())
												pd.show();
											break;
											
										case 1:
											Toast.makeText(ChangpassActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
											// Disabling the button stops the same confirmed data
											// from being sent again.
											submit.setClickable(false);
											// The preferences are written only after the server
											// confirms, one commit per key, using the same key
											// mapping that onCreate reads so the edited values
											// reappear next time.
											edit.putString("email", mail).commit();
											edit.putString("tel", phone).commit();	
											edit.putString("department", room).commit();
											edit.putString("company", department).commit();
											edit.putString("realname", userName).commit();
											break;
										}
									} catch (Exception e) {
										Toast.makeText(ChangpassActivity.this, "修改个人信息失败", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							});
						}
					}.start();
				}
				
			}

		});
	}
	/**
	 * Message 1 carries a List<UserInfo> from initThread; the switch has no case for other codes,
	 * including the 2 sent on failure, so those change nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				users = (List<UserInfo>)msg.obj;
				for(int i=0;i<users.size();i++){
					// Entries are matched by comparing their id with the stored "nid". If several
					// match, the last one's values remain in the inputs; if none match, the inputs
					// are left as they were.
					if(sp.getString("nid", "").equals(users.get(i).getId())){
						danwei.setText(users.get(i).getDanwei());
						keshi.setText(users.get(i).getKeshi());
						dianhua.setText(users.get(i).getPhone());
						email.setText(users.get(i).getEmail());
						realName.setText(users.get(i).getRealName());
					}
				}
				break;
			}
		}
		
	};

	private void initTitleBar() {
		View headervView = findViewById(R.id.change_info_header);

		TextView mTitleView = (TextView) headervView
				.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("修改信息");

		ImageView mHeaderView = (ImageView) headervView
				.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.GONE);
		Button rightButton = (Button) headervView
				.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);

		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangpassActivity.this.finish();
			}
		});
	}
	/**
	 * Builds the upUser form, with the stored "nid" as id ("" if absent) and the same
	 * company/department swap described for the fields.
	 */
	private Map<String, String> getParams_2(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", userName);
		params.put("company", department);
		params.put("department", room);
		params.put("tel", phone);
		params.put("email", mail);
		params.put("id", sp.getString("nid",""));
		return params;	
	}
	
	/**
	 * Fetches the current user's record on a background thread and hands the parsed list to
	 * handler.
	 */
	private void initThread(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					List<UserInfo>userList = new ArrayList<UserInfo>();
					String info = HttpObject.sendPostRequest(Cache.userIp + "/cms/user/findByIdUser.dhtml?", getParam(), "utf-8");
					Log.i("Pass--ino", info);
					// collapse runs of four quote marks into an empty string literal
					info = info.replaceAll("\"{4}", "\"\"");
					JSONObject jsonObject = new JSONObject(info);
					// An "error" state builds nothing, so an empty list is still sent as message
					// 1.
					if (jsonObject.getString("state").equals("error")) {
						
					}else if(jsonObject.getString("state").equals("success")){
						// The loop count is the number of keys in the reply object, and each pass
						// reads the same top-level fields, so a reply with 9 keys yields 9
						// identical entries.
						for (int i = 0; i < jsonObject.length(); i++) {
							UserInfo userInfo = new UserInfo();
							// Each field maps "" or the literal text "null" to "". A missing key
							// makes getString throw, which ends in message 2. "un" becomes the
							// real name and "name" becomes the name.
							if(!jsonObject.getString("id").equals("")&&!jsonObject.getString("id").equals("null")){
								userInfo.setId(jsonObject.getString("id"));
							}else{
								userInfo.setId("");
							}
							if(!jsonObject.getString("name").equals("")&&!jsonObject.getString("name").equals("null")){
								userInfo.setName(jsonObject.getString("name"));
							}else{
								userInfo.setName("");
							}
							if(!jsonObject.getString("un").equals("")&&!jsonObject.getString("un").equals("null")){
								userInfo.setRealName(jsonObject.getString("un"));
							}else{
								userInfo.setRealName("");
							}
							if(!jsonObject.getString("company").equals("")&&!jsonObject.getString("company").equals("null")){
								userInfo.setDanwei(jsonObject.getString("company"));
							}else {
								userInfo.setDanwei("");
							}
							if(!jsonObject.getString("department").equals("")&&!jsonObject.getString("department").equals("null")){
								userInfo.setKeshi(jsonObject.getString("department"));
							}else{
								userInfo.setKeshi("");
							}
							if(!jsonObject.getString("tel").equals("")&&!jsonObject.getString("tel").equals("null")){
								userInfo.setPhone(jsonObject.getString("tel"));
							}else{
								userInfo.setPhone("");
							}
							if(!jsonObject.getString("email").equals("")&&!jsonObject.getString("email").equals("null")){
								userInfo.setEmail(jsonObject.getString("email"));
							}else{
								userInfo.setEmail("");
							}
							userList.add(userInfo);
						}
					}
					// Message.obtain(handler) sets the target, so handler.sendMessage delivers it
					// on the main thread.
					Message msg = Message.obtain(handler);
					msg.what=1;
					msg.obj = userList;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Map<String, String> getParam(){
		Map<String, String>params = new HashMap<String, String>();
		params.put("id", sp.getString("nid", ""));
		return params;
	}
	
	/**
	 * The analytics agents are paired: onResume here and onPause below.
	 */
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
