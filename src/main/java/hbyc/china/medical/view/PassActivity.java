/*
 * Shows the signed-in user's profile from the "USER" preferences and lets the user ask for
 * practitioner certification. The point total and the certification status are fetched on separate
 * worker threads, which post results to one Handler by message code; only the handler touches
 * views. _isApplyed is shared state set by the status reply and the submit reply, and read by the
 * certify button to block repeat submissions. Every service reply is trimmed by a fixed
 * 81-character prefix and 9-character suffix before use.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.sinov.net.HttpObject;
import hbyc.china.medical.domain.Cache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassActivity extends Activity {
	private SharedPreferences sp;
	/**
	 * Read from the "uid" preference, 0 when absent, and sent to every request as a decimal
	 * string.
	 */
	private int userID;
	private EditText inputEditText ;
	private EditText userName,userRealName,danwei,keshi,
	phone,email,jifen;
	private String id;
	private String pageNO = "1";
	private String pageSize = "10";
	private Button rightButton;
	private Button jfShop;
	private int actionType = 7;
	private final int MESSAGE_OK = 1;
	private final int MESSAGE_ERROR = 2;
	private final int GET_STATUS_OK = 3;
	private final int GET_STATUS_ERROR = 4;
	private final int VERIFY_OK = 5;
	private final int VERIFY_ERROR = 6;
	/**
	 * Starts false; a "-2" status or a "1" submit reply sets it, a "-1" status or a failed submit
	 * clears it, and while it is true the certify button only toasts instead of opening the code
	 * dialog.
	 */
	private boolean _isApplyed;
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * messages from the worker threads are handled where views may be changed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_OK:
				String info = (String) msg.obj;
				// The text is the trimmed point-total reply, shown as is in the points field.
				setJifenText(info);
				break;
			case MESSAGE_ERROR:
				Toast.makeText(PassActivity.this, "查看个人信息失败", Toast.LENGTH_SHORT).show();
				break;
			// "1" disables the button as certified. Any other value enables it; "-1" also clears
			// the flag and shows a dialog unless the user has left the screen, "-2" sets the flag,
			// and other values leave the flag unchanged.
			case GET_STATUS_OK:
				info = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(info);
					String result = jsonObject.getString("authStatus");
					// The button was hidden in initTitleBar and appears only here, so a failed
					// status request or an unparseable reply (a JSONException at the lines above)
					// leaves it hidden.
					rightButton.setVisibility(View.VISIBLE);
					if(result.equals("1")){
						rightButton.setEnabled(false);
						rightButton.setText("已认证");
					}else{
						rightButton.setEnabled(true);
						rightButton.setText("认证");
						if(result.equals("-1")){
							_isApplyed = false;
							if(!isFinishing())
								new AlertDialog.Builder(PassActivity.this).setTitle("认证申请失败，请重新提交").create().show();
						}else if(result.equals("-2")){
							_isApplyed = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUS_ERROR:
				// A failed status request keeps the certify button hidden and shows nothing.
				break;
			// Sent only when the service replies "1".
			case VERIFY_OK:
				_isApplyed = true;
				Toast.makeText(PassActivity.this, "提交申请成功", Toast.LENGTH_SHORT).show();
				break;
			case VERIFY_ERROR:
				_isApplyed = false;
				Toast.makeText(PassActivity.this, "提交申请失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		initTitleBar();
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		userID = sp.getInt("uid",0);
		userName = (EditText) findViewById(R.id.info_et_username);
		userRealName = (EditText) findViewById(R.id.info_et_realname);
		danwei = (EditText) findViewById(R.id.info_et_danwei);
		keshi = (EditText) findViewById(R.id.info_et_keshi);
		phone = (EditText) findViewById(R.id.info_et_dianhua);
		email = (EditText) findViewById(R.id.info_et_youjian);
		jifen = (EditText) findViewById(R.id.info_et_jifen);
		
		String company = sp.getString("company", "");
		String department = sp.getString("department", "");
		String tel = sp.getString("tel", "");
		String eml = sp.getString("email", "");
		// The literal text "null" is shown as empty, so isMeetConditions treats such a field as
		// not filled in.
		if (company.equals("null"))
			company = "";
		if (department.equals("null"))
			department = "";
		if (tel.equals("null"))
			tel = "";
		if (eml.equals("null"))
			eml = "";

		// Unlike the four fields above, username and real name are not filtered for the text
		// "null".
		userName.setText(sp.getString("un", ""));
		userRealName.setText(sp.getString("realname", ""));
		danwei.setText(company);
		keshi.setText(department);
		phone.setText(tel);
		email.setText(eml);
		
		jfShop = (Button)findViewById(R.id.info_jifen);
		jfShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassActivity.this,MingXiActivity.class);
				// Passes whatever the points field holds at tap time, which is empty until the
				// MESSAGE_OK reply has arrived.
				intent.putExtra("jifen", jifen.getText().toString());
				startActivity(intent);
			}
		});
		// The two requests run in parallel and their replies may arrive in either order; each
		// message code is handled on its own.
		initThread();
		queryUserStatus();
	}

	private void initTitleBar() {
		View headervView = findViewById(R.id.user_info_header);
		// title textview
		TextView mTitleView = (TextView) headervView.findViewById(R.id.top_title_text);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("用户信息");

		// header imageview
		ImageView mHeaderView = (ImageView) headervView.findViewById(R.id.top_image_header);
		mHeaderView.setVisibility(View.GONE);

		// right button
		rightButton = (Button) headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		rightButton.setText("认证");
		Drawable drawableRight = getResources().getDrawable(R.drawable.top_rightbtn_bg);
		rightButton.setBackgroundDrawable(drawableRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isMeet = isMeetConditions();
				if(!isMeet)
					Toast.makeText(PassActivity.this, "请将资料填写完整", Toast.LENGTH_SHORT).show();
				else if(_isApplyed)
					Toast.makeText(PassActivity.this, "已提交申请", Toast.LENGTH_SHORT).show();
				else{
					// Kept in a field because the dialog's buttons read it; verifyUserCode reads it
					// before its worker thread starts.
					inputEditText = new EditText(PassActivity.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(PassActivity.this);
					builder.setTitle("请输入执业证书编码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setView(inputEditText);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty code is refused, and the profile fields are checked again
							// at confirm time before anything is sent.
							if(inputEditText.getText().toString().equals(""))
								Toast.makeText(PassActivity.this, "证书编码不能为空", Toast.LENGTH_SHORT).show();
							else if(!isMeetConditions())
								Toast.makeText(PassActivity.this, "请将资料填写完整", Toast.LENGTH_SHORT).show();
							else
								verifyUserCode();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Only the positive button leads to verifyUserCode, so clearing the
							// field here does not affect a submission.
							inputEditText = null;
						}
					});
					builder.show();
				}
			}

		});
		Button leftButton = (Button) headervView.findViewById(R.id.top_btn_left);
		Drawable drawable = getResources().getDrawable(R.drawable.top_back_bg);
		leftButton.setBackgroundDrawable(drawable);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Shared by the point and status queries; the submit request builds its own map with the code
	 * added.
	 */
	private Map<String, String> getParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userID+"");
		return params;
	}
	
	private void initThread(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String info = "";		
					info = HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/GetUserTotalPoint",
							getParam(),"utf-8");
					// Keeps the text between the first 81 and the last 9 characters, e.g. a
					// 100-character reply yields characters 81 to 90, ten in all. A reply shorter
					// than 90 characters throws here and ends in MESSAGE_ERROR.
					info = info.substring(81, info.length()-9);
					Message message = handler.obtainMessage();
					message.what = MESSAGE_OK;
					message.obj = info;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(MESSAGE_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * All six profile fields must be non-empty; the points field is not checked, and text of only
	 * spaces counts as filled in.
	 */
	private boolean isMeetConditions(){
		boolean isMeet = false;
		if(!(userName.getText().toString().equals(""))
		 &&!(userRealName.getText().toString().equals(""))
		 &&!(danwei.getText().toString().equals(""))
		 &&!(keshi.getText().toString().equals(""))
		 &&!(phone.getText().toString().equals(""))
		 &&!(email.getText().toString().equals("")))
			isMeet = true;
		return isMeet;
	}
	
	private void verifyUserCode(){
		// The code is read on the calling thread and captured as a final local, so the worker
		// never reads the view.
		final String authNum = inputEditText.getText().toString();
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String info = "";
					Map<String, String> params = new HashMap<String, String>();
					params.put("authNum", authNum);
					params.put("userID", userID+"");	
					info = HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/SubmitAuth",
							params,"utf-8");
					// Same trim as the point request; a reply that is too short, or any
					// reply but "1", ends in VERIFY_ERROR.
					info = info.substring(81, info.length()-9);
					Message message = handler.obtainMessage();
					message.what = info.equals("1") ? VERIFY_OK : VERIFY_ERROR;
					message.obj = info;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(VERIFY_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void queryUserStatus(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String info = "";		
					info = HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/GetUserAuthStatus",
							getParam(),"utf-8");
					// The trimmed text must be a JSON object with an "authStatus" key; it is
					// parsed in the handler, not here.
					info = info.substring(81, info.length()-9);
					Message message = handler.obtainMessage();
					message.what = GET_STATUS_OK;
					message.obj = info;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(GET_STATUS_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Each analytics agent gets onResume here and onPause in onPause, keeping the calls paired per
	 * visit.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}
	
	private void setJifenText(String jifenString){
		jifen.setText(jifenString);
	}
}
