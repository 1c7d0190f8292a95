/*
 * Runs a user registration screen: it reads the form fields on a button click, checks them, and
 * posts them to the server. The click handler stores the trimmed text in the string fields, and
 * getParams_2 later reads them on a worker thread, so they must be set before register() starts.
 * The worker thread reports back through the handler, which runs on the UI thread. It closes the
 * progress dialog and either shows a network-error toast or passes the response to
 * handleRegisterInfo.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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

import org.json.JSONObject;

public class RegistActivity extends Activity {
	private EditText ed_name, ed_word, again_word, ed_mingzi, ed_danwei,
			ed_keshi, ed_dianhua, ed_youxiang;
	private Button regis;
	private Button register;
	private String realName, password, againword, mingzi, danwei, keshi,
			dianhua, youxiang;
	private AlertDialog.Builder pd;

	private String deviceI;
	private final int MESSAGE_OK = 1;
	private final int MESSAGE_ERROR = 2;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		// The dialog can't be cancelled, and only the handler dismisses it, so every path through
		// register() must post a message.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交注册信息，请稍后");
		dialog.setCancelable(false);

		TelephonyManager tm = (TelephonyManager) RegistActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceI = tm.getDeviceId();

		Button back = (Button) findViewById(R.id.btn_reg_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});
		pd = new AlertDialog.Builder(this);

		ed_name = (EditText) findViewById(R.id.reg_et_username);
		ed_word = (EditText) findViewById(R.id.reg_et_password);
		again_word = (EditText) findViewById(R.id.reg_et_agpassword);
		ed_mingzi = (EditText) findViewById(R.id.reg_et_emil);
		ed_danwei = (EditText) findViewById(R.id.reg_et_danwei);
		ed_keshi = (EditText) findViewById(R.id.reg_et_keshi);
		ed_dianhua = (EditText) findViewById(R.id.reg_et_dianhua);
		ed_youxiang = (EditText) findViewById(R.id.reg_et_youxiang);
		register = (Button) findViewById(R.id.reg_login);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					realName = ed_name.getText().toString().trim();
					password = ed_word.getText().toString().trim();
					againword = again_word.getText().toString().trim();
					mingzi = ed_mingzi.getText().toString().trim();
					danwei = ed_danwei.getText().toString().trim();
					keshi = ed_keshi.getText().toString().trim();
					dianhua = ed_dianhua.getText().toString().trim();
					youxiang = ed_youxiang.getText().toString().trim();

					// Mismatch is checked first, so two empty passwords pass here and fall to the
					// next branch. Only mingzi and password are checked for emptiness; the other
					// fields may be blank.
					if (!password.equals(againword)) {
						// 监听客户输入的密码如果和确认密码不一致时
						pd.setTitle("两次输入的密码不相同！请重新输入！");
						pd.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						pd.show();
					} else if (mingzi.equals("") || password.equals("")) {
						// 监听用户名和密码的内容不能为空
						pd.setTitle("用户名、密码！请重新输入！！");
						pd.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						pd.show();
					} else {

						// register() returns at once, after starting its thread, and the progress
						// dialog is shown right after it.
						register();
						dialog.show();
					}
				} catch (Exception e) {
					// Catches failures while reading the form fields or showing the dialogs, not
					// network errors; those arrive later through the handler.
					Toast.makeText(RegistActivity.this, "注册失败，请检查填写信息",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Maps the captured fields to the server's form keys; for example, mingzi goes out as "un" and
	 * realName as "name".
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("un", mingzi);
		params.put("pwd", password);
		params.put("name", realName);
		params.put("company", danwei);
		params.put("department", keshi);
		params.put("tel", dianhua);
		params.put("email", youxiang);
		return params;
	}

	private void register() {
		new Thread() {
			@Override
			public void run() {
				String info;
				try {
					// The response body is passed to the handler as a String. Any exception,
					// whether from the network or elsewhere, becomes MESSAGE_ERROR with no detail.
					info = HttpObject
							.sendPostRequest(
									Cache.userIp + "/cms/user/registUser.dhtml?",
									getParams_2(), "utf-8");
					Message message = handler.obtainMessage();
					message.what = MESSAGE_OK;
					message.obj = info;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}.start();
	}

	/**
	 * The handler is created during field setup on the main thread, so handleMessage runs on the
	 * UI thread, where dialogs and toasts may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case MESSAGE_OK:
				handleRegisterInfo((String) msg.obj);

				break;

			case MESSAGE_ERROR:
				Toast.makeText(RegistActivity.this, "注册失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads "state" with getString, so both {"state":"1"} and {"state":1} parse to 1 and show the
	 * success dialog, and -1 means the name is taken. Any other number shows nothing at all. A
	 * non-JSON body, a missing key or a non-numeric state goes to the catch block and shows a
	 * toast.
	 */
	private void handleRegisterInfo(String info) {
		try {
			JSONObject object = new JSONObject(info);

			int state = Integer.parseInt(object.getString("state"));

			switch (state) {
			case -1:
				pd.setTitle("该用户名已经被使用！");
				pd.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				pd.show();
				break;
			case 1:
				pd.setTitle("注册成功！点击跳转登陆页面。");
				// Opens the login screen and finishes this activity, so pressing back doesn't
				// return to the filled-in form.
				pd.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent(RegistActivity.this,
										LoginActivity.class);
								startActivity(it);
								RegistActivity.this.finish();
							}
						});
				pd.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				pd.show();
				break;

			}
		} catch (Exception e1) {
			Toast.makeText(RegistActivity.this, "注册失败，请检查注册信息",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agents are given paired resume and pause calls, matching this activity's
		// lifecycle.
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
