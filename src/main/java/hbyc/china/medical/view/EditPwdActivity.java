/*
 * Changes the user's password. On a commit click the three fields are read and checked on the main
 * thread, first for a mismatch and then for empty fields. Only when both checks pass does a
 * background thread post op, nP and rnp to the user service. The reply is parsed inside
 * runOnUiThread, and its state field picks a success or failure dialog, all shown through the one
 * AlertDialog.Builder pd.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

public class EditPwdActivity extends Activity {
	private EditText old;
    private EditText newPwd; 
    private EditText rPwd;
    private Button commit,back;
    private AlertDialog.Builder pd;
    /**
     * Set on each commit click and read by getParams_2 on the worker thread, so they are assigned
     * before that thread starts.
     */
    private String opwd,npwd,rnpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pwd);
		pd = new AlertDialog.Builder(this);
		old=(EditText)findViewById(R.id.et_oldPWD);
		newPwd=(EditText)findViewById(R.id.et_newPWD);
		rPwd=(EditText)findViewById(R.id.et_rNewPWD);
		commit=(Button)findViewById(R.id.bt_commit);
		back=(Button)findViewById(R.id.ep_back);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				opwd=old.getText().toString().trim();
				 npwd=newPwd.getText().toString().trim();
				 rnpwd=rPwd.getText().toString().trim();
				// Checked before emptiness. For example, old "", new "a", repeat "a" passes here
				// and reaches the last branch, while new "a" with repeat "b" stops here whatever
				// the old field holds.
				if(!npwd.equals(rnpwd)){
					pd.setTitle("两次输入的密码不相同！请重新输入！");
					pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					pd.show();
				}else  if(!opwd.equals("")&&!npwd.equals("")&&!rnpwd.equals("")){
					// the request runs on a thread of its own; its answer shows on the main thread
					new Thread() {
						public void run() {
							// Runs off the main thread because it blocks on the network; the reply
							// is used only inside runOnUiThread, where dialogs may be shown.
							final String info=HttpObject.sendPostRequest(Cache.userIp + "/cms/user/registUser.dhtml?", getParams_2(), "utf-8");
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										Log.i("info修改密码-------------",info);
										JSONObject jsonObject=new JSONObject(info);
										// State 1 shows success and 2 shows failure, and any other
										// number shows nothing. A non-JSON reply or a missing
										// state lands in the catch and its toast.
										int   state=Integer.parseInt(jsonObject.getString("state"));
										switch(state){	
										case 1:
											pd.setTitle("修改成功");
											pd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											pd.show();	
											break;
										case 2: 
											pd.setTitle("修改密码失败");
											pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											pd.show();	
											break;
										}
									} catch (Exception e) {
										Toast.makeText(EditPwdActivity.this, "修改密码失败，请下次再修改", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								}
							});
						}
					}.start();
				}else{
				   pd.setTitle("请输入您需要修改的信息");
				   pd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					   
					   public void onClick(DialogInterface dialog, int which) {
					   }
				   });
				   pd.show();	
				}
			   }catch(Exception e){
					// Catches failures raised on the main thread during the click itself; parsing
					// errors are handled by the inner catch inside runOnUiThread.
					Toast.makeText(EditPwdActivity.this, "修改密码失败，请下次再修改", Toast.LENGTH_LONG).show();
			    	e.printStackTrace();
			    }
			}
		});
	}
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
	    params.put("op", opwd);
	    params.put("nP", npwd);
	    // rnp is sent npwd, which equals rnpwd here because the request starts only after the
	    // match check.
	    params.put("rnp", npwd);
	   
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
