/*
 * Signs a user in. The form is filled from the private "USER" preferences. The login button saves
 * the remember-password and auto-login choices there, then calls login, which checks the input and
 * starts loginThread only when no request is running. The worker thread posts the server reply to
 * handler, which routes it on the main thread to initUser, userNotExist or a connection-failure
 * toast. initUser copies the user fields into the preferences and Cache.user and opens
 * MainTabActivity. When auto-login is stored, onCreate shows only the logo and logs in at once
 * with the stored name and password.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.Constant;
import hbyc.sinov.net.HttpObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText ed_name, ed_word;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder pd;
	private Button login, regis, missword;
	/**
	 * Device id read from TelephonyManager in onCreate and sent as the deviceI parameter of every
	 * login request.
	 */
	private String deviceI;
	private JSONObject jsonObject;
	private CheckBox auto_login, reme_pwd;

	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * getParams_2 sends these fields, not login's arguments. They are set from the preferences in
	 * onCreate and from the trimmed edit boxes on each button press.
	 */
	private String userName, password;

	private Constant ca;

	private JSONObject jsonObjector;
	private ImageView logoImageView;
	private LinearLayout loginBgLayout;

	/**
	 * Sent as actionType in the points request that getParam builds.
	 */
	private int actionType = 5;
	/**
	 * True from the start of loginThread until handler receives a reply message. While it is set,
	 * login refuses to start a second request.
	 */
	private boolean isLogining;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		logoImageView = (ImageView) findViewById(R.id.login_logo_imgview);
		loginBgLayout = (LinearLayout) findViewById(R.id.login_login_bg);
		// The logo is hidden before the preferences are read. It is shown again below only when
		// auto-login is stored.
		this.showLogoViewIfAutoLogin(false);
		progressDialog = new ProgressDialog(this);
		deviceI = tm.getDeviceId();
		pd = new AlertDialog.Builder(this);
		ed_name = (EditText) findViewById(R.id.log_et_username);
		ed_word = (EditText) findViewById(R.id.log_et_password);

		login = (Button) findViewById(R.id.log_login);
		missword = (Button) findViewById(R.id.log_fogect);
		auto_login = (CheckBox) findViewById(R.id.auto_login);
		reme_pwd = (CheckBox) findViewById(R.id.reme_pwd);

		sp = getSharedPreferences("USER", MODE_PRIVATE);
		edit = sp.edit();

		// The checkboxes mirror the 1/0 flags that the login button writes. A missing key reads as
		// 0, so a first run starts with both unchecked.
		if (sp.getInt("flag_pwd", 0) == 1) {
			reme_pwd.setChecked(true);
		} else {
			reme_pwd.setChecked(false);
		}
		if (sp.getInt("flag_auto", 0) == 1) {
			auto_login.setChecked(true);
			showLogoViewIfAutoLogin(true);
		} else {
			showLogoViewIfAutoLogin(false);
			auto_login.setChecked(false);
		}
		// Empty defaults leave the fields blank on a first run. "pwd" is removed when
		// remember-password is off, so then only the name is filled in.
		userName = sp.getString("name", "");
		password = sp.getString("pwd", "");
		ed_name.setText(userName);
		ed_word.setText(password);
		Button editPwdButton = (Button) this.findViewById(R.id.btn_log_back);
		editPwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent editPwd = new Intent(LoginActivity.this,
						EditPwdActivity.class);
				startActivity(editPwd);

			}
		});

		regis = (Button) findViewById(R.id.log_register);
		regis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent in = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(in);

			}
		});
		missword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent missWordIntent = new Intent(LoginActivity.this,
						MissWordActivity.class);
				startActivity(missWordIntent);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userName = ed_name.getText().toString().trim();
				password = ed_word.getText().toString().trim();
				// The choices are saved before the request is sent, so they persist even if the
				// login fails.
				if (reme_pwd.isChecked()) {
					edit.putString("name", ed_name.getText().toString().trim())
							.commit();
					edit.putString("pwd", ed_word.getText().toString().trim())
							.commit();
					edit.putInt("flag_pwd", 1);
				} else {
					edit.putInt("flag_pwd", 0);
					edit.remove("pwd");
				}
				if (auto_login.isChecked()) {
					edit.putInt("flag_auto", 1);
				} else {
					edit.putInt("flag_auto", 0);
				}
				// Commits the flag values, which the puts above only stage.
				edit.commit();
				try {
					login(userName, password);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores a separate boolean "auto_login" key. onCreate reads "flag_auto" instead,
				// and that key changes only when the login button is pressed.
				edit.putBoolean("auto_login", isChecked).commit();

			}
		});
		// Auto-login uses the stored values. If a key is missing, getString returns null and trim
		// throws, and the catch turns the screen back into the normal form.
		if (auto_login.isChecked()) {
			try {
				login(sp.getString("name", null).trim(),
						sp.getString("pwd", null).trim());

			} catch (Exception e) {
				e.printStackTrace();
				showLogoViewIfAutoLogin(false);
			}
		}
	}

	private void showLogoViewIfAutoLogin(boolean show) {
		if (show) {
			logoImageView.setVisibility(View.VISIBLE);
			loginBgLayout.setVisibility(View.GONE);
		} else {
			logoImageView.setVisibility(View.GONE);
			loginBgLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The what codes that the worker thread sends to handler.
	 */
	private final int MESSAGE_LOGIN_OK = 0x0001;
	private final int MESSAGE_LOGIN_ERROR = 0x0002;
	private final int MESSAGE_LOGIN_FAIL = 0x0003;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Every reply first clears isLogining.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLogining = false;
			switch (msg.what) {
			case MESSAGE_LOGIN_OK:
				initUser((String) msg.obj);
				break;
			case MESSAGE_LOGIN_ERROR:
				userNotExist();
				break;
			case MESSAGE_LOGIN_FAIL:
				showLogoViewIfAutoLogin(false);
				Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void userNotExist() {
		showLogoViewIfAutoLogin(false);
		pd.setTitle("用户不存在!");
		pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		pd.show();
	}

	/**
	 * Parses the reply passed on by loginThread. A state of "-1" keeps the user on the form. Any
	 * other state stores the profile and opens MainTabActivity with LOGIN=TRUE, then finishes this
	 * screen. A parse error or a missing field lands in the outer catch and restores the form.
	 */
	private void initUser(String info) {

		try {

			jsonObject = new JSONObject(info);
			Log.i("info", jsonObject.getString("state"));
			if (jsonObject.has("state")) {
				if (jsonObject.getString("state").equals("-1")) {
					showLogoViewIfAutoLogin(false);
					Toast.makeText(LoginActivity.this, "登录失败，请重新输入！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "登录成功！",
							Toast.LENGTH_SHORT).show();
					edit.putString("id", jsonObject.getString("userId"))
							.commit();
					// userId is stored twice, as a string under "id" and as an int under "uid".
					// getInt throws if the value is not numeric, which drops into the outer catch.
					edit.putInt("uid", jsonObject.getInt("userId")).commit();
					edit.putString("nid", jsonObject.getString("id")).commit();
					edit.putString("email", jsonObject.getString("email"))
							.commit();
					edit.putString("tel", jsonObject.getString("tel")).commit();
					edit.putString("department",
							jsonObject.getString("department")).commit();
					edit.putString("company", jsonObject.getString("company"))
							.commit();
					edit.putString("un", jsonObject.getString("un")).commit();
					edit.putString("sex", jsonObject.getString("sex")).commit();
					edit.putString("realname", jsonObject.getString("name"))
							.commit();
					try {
						Cache.user.setId(jsonObject.getString("userId"));
						Log.i("uid", jsonObject.getString("userId"));
						// Uses the name typed in or stored, not the "un" field of the reply.
						Cache.user.setName(userName);
						Intent it = new Intent(LoginActivity.this,
								MainTabActivity.class);
						it.putExtra("LOGIN", "TRUE");
						startActivity(it);
						// finish takes the login screen off the back stack, so pressing back in
						// the tabs does not return here.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			Toast.makeText(LoginActivity.this, "登录失败，请重新输入！",
					Toast.LENGTH_SHORT).show();
			showLogoViewIfAutoLogin(false);
		}

	}

	/**
	 * Runs the network call off the main thread and reports only through handler. The literal
	 * reply "null" becomes MESSAGE_LOGIN_ERROR, the 连接失败 text becomes MESSAGE_LOGIN_FAIL, and
	 * anything else is passed on as MESSAGE_LOGIN_OK. An exception thrown before any message is
	 * sent reports MESSAGE_LOGIN_ERROR.
	 */
	private void loginThread() {
		new Thread() {
			public void run() {
				try {
					String info = HttpObject
							.sendPostRequest(
									Cache.userIp + "/cms/user/loginUser.dhtml?",
									getParams_2(), "utf-8");
					if (info.equals("null")) {
						handler.sendEmptyMessage(MESSAGE_LOGIN_ERROR);
					} else if (info.equals("连接失败")) {
						handler.sendEmptyMessage(MESSAGE_LOGIN_FAIL);
					} else {
						// 将网页返回的4个双引号替换为2个双引号
						info = info.replaceAll("\"{4}", "\"\"");
						Message message = handler.obtainMessage();
						message.what = MESSAGE_LOGIN_OK;
						message.obj = info;
						handler.sendMessage(message);
						// getParam reads the uid that this reply brings; the handler stores it later on the main thread.
						// Only a reply that brings the user earns the login points.
						JSONObject reply = new JSONObject(info);
						if (reply.has("userId")) {
							edit.putInt("uid", reply.getInt("userId")).commit();
							HttpObject
									.sendPostRequest(
											Cache.ip + "/MedicalForum/WebService.asmx/UserPointAdd",
											getParam(), "utf-8");
						}

					}
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_LOGIN_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Shows a prompt dialog and sends nothing when either value is blank after trimming. Otherwise
	 * it starts at most one request at a time.
	 */
	private void login(String userName, String passWord) throws Exception {
		if (userName.trim().equals("") || passWord.trim().equals("")) {
			pd.setTitle("请输入登录信息！");
			pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}

			});
			pd.show();
		} else {
			if (isLogining) {
				Toast.makeText(this, "正在登陆，请稍后...", Toast.LENGTH_SHORT).show();
			} else {
				loginThread();
				// It is safe to set this after the thread starts. handler processes the reply on
				// this same main thread only after this method returns, so the flag is always set
				// before a reply clears it.
				isLogining = true;
			}
		}

	}

	/**
	 * Body of the login POST, built from the fields at the moment the worker thread runs.
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceI", deviceI);
		params.put("un", userName);
		params.put("pwd", password);
		return params;

	}

	private Map<String, String> getParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("actionType", actionType + "");
		// Reads the uid that loginThread commits just before the points request. The 999 default
		// applies only if no uid was ever stored.
		params.put("userID", sp.getInt("uid", 999) + "");
		return params;
	}

	/**
	 * Analytics session tracking. onPause below closes each session.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoginActivity.this);
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoginActivity.this);
		PlayDataAgent.onPause(this);
	}

}
