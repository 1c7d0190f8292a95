/*
 * Builds the settings screen, in which onCreate inflates the layout, opens the "USER" preferences
 * and wires each row to an action: logging out, opening other screens, linking or unlinking the
 * Sina and Tencent platforms through the Umeng social service, dialing, sending feedback mail,
 * checking for upgrades and clearing caches. Platform link state is read from UMInfoAgent and
 * shown as a filled or empty checkbox image, and an unlink or a cancelled unlink is also written
 * to Cache.user and the preferences. Cache size is measured and caches are deleted on background
 * threads, which report back to the main thread through mHandler. onResume and onPause forward
 * lifecycle events to the two analytics agents.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import hbyc.china.medical.dataservice.AsyncImageLoader;
import hbyc.china.medical.dataservice.FileUtils;
import hbyc.china.medical.dataservice.VersionManager;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.VersionInfo;

import java.io.File;
import java.text.DecimalFormat;

public class SetActivity extends Activity{
	/**
	 * 社会化组件的描述
	 */
	private final String descript = "SetActivity";

	/**
	 * sp and ed both refer to the "USER" preferences; ed is shared by every click handler below,
	 * and each write is followed by commit at once.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private ImageView sina;
	private ImageView tx;
	private UMSocialService controller;
	private TextView upgradeTextView;
	
	/**
	 * Set when an upgrade check starts and cleared only inside the VersionListener callback, so
	 * repeated taps while a check is pending start no second check.
	 */
	private boolean isUpgrading = false;
	private TextView diskSizeTextView;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.set); 

		initTitleBar();
		
		// controller must be set here, before any click can arrive, because the Sina and Tencent
		// handlers call deleteOauth and doOauthVerify on it.
		controller = UMServiceFactory.getUMSocialService(descript,RequestType.SOCIAL);
		
		sp= getSharedPreferences("USER", MODE_PRIVATE);
		ed=sp.edit();
		
		// 注销登录，返回登录界面
		RelativeLayout logout = (RelativeLayout)findViewById(R.id.set_logout);
		logout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					
				// Setting flag_auto to 0 is the only change made to the stored user data on
				// logout; the other keys stay in the preferences.
				ed.putInt("flag_auto", 0).commit();
				
				Intent intent = new Intent(SetActivity.this,LoginActivity.class);
				// With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
				// it are removed; finish then closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
		
		// 跳到个人信息管理系统
		RelativeLayout userinfo = (RelativeLayout)findViewById(R.id.set_userinfo);
		userinfo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SetActivity.this, PassActivity.class);
				startActivity(in);
			}
		});
		
		// 跳到修改密码的界面
		RelativeLayout changpass = (RelativeLayout)findViewById(R.id.set_modifyuserinfo);
		changpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent in = new Intent(SetActivity.this, ChangpassActivity.class);
				// Passes the stored "name", or the empty string if none is stored, to the password
				// screen as the "info" extra.
				in.putExtra("info", sp.getString("name", ""));
				startActivity(in);
			}
		});
		
		// 跳到 关于我们的界面
		RelativeLayout about = (RelativeLayout)findViewById(R.id.set_about);
		about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent in = new Intent(SetActivity.this, AboutActivity.class);
				startActivity(in);
			}
		});
		
		sina = (ImageView)findViewById(R.id.set_setting_sina);
		// The image only shows state; taps go to the enclosing row, whose listener does the work.
		sina.setClickable(false);
		// 判断是否进行过授权
		boolean oauthSina = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.SINA);
		if(oauthSina){
			sina.setBackgroundResource(R.drawable.checkbox);
		}else{
			sina.setBackgroundResource(R.drawable.checkbox_empty);
		}
		
		//用于授权新浪微博
		RelativeLayout sina_layout = (RelativeLayout)findViewById(R.id.link_to_sina);
		sina_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 验证是否授权
				boolean oauthSina = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.SINA);
				// 已经授权的情况下
				if(oauthSina){
					
					// Already linked: ask for confirmation before unlinking.
					AlertDialog.Builder dialog = new AlertDialog.Builder(SetActivity.this); 
					dialog.setTitle("确定要注销新浪微博吗?");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							// State is changed only in onComplete; the status argument is not
							// checked, so any completion clears the link in Cache.user, under the
							// "sina" key and in the icon.
							controller.deleteOauth(SetActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
								
								@Override
								public void onStart() {
									
								}
								
								@Override
								public void onComplete(int status, SocializeEntity entity) {
									Cache.user.setSINA(false);
									ed.putString("sina", "false").commit();
									//按钮变空
									Toast.makeText(SetActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
									sina.setBackgroundResource(R.drawable.checkbox_empty);
								}
							});
							
						} 
					});
					// Cancelling keeps the link and writes true back to Cache.user and the "sina"
					// key, so both agree with the icon.
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							Cache.user.setSINA(true);
							ed.putString("sina", "true").commit();
							sina.setBackgroundResource(R.drawable.checkbox);
						} 
					});
					dialog.show();
					
				}else{ // 尚未授权的情况下
					// 验证是否验证
					boolean oauthSina1 = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.SINA);
					if(oauthSina1){
						Toast.makeText(SetActivity.this, "新浪平台已经授权.", Toast.LENGTH_SHORT).show();
						sina.setBackgroundResource(R.drawable.checkbox);
					}else{
						// Not linked: start the platform's authorization flow; the callbacks below
						// run when it ends and set the icon from the result.
						controller.doOauthVerify(SetActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
							//在授权开始的回调方法
							@Override
							public void onStart(SHARE_MEDIA platform) {
							}
							//在授权成功的回调方法
							@Override
							public void onComplete(Bundle value, SHARE_MEDIA platform) {

								// Success requires a non-null bundle with a non-empty "uid"; a
								// completion without one is reported as a failure and the box
								// stays empty.
								if(value!=null && !TextUtils.isEmpty(value.getString("uid"))) {
									Toast.makeText(SetActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
									sina.setBackgroundResource(R.drawable.checkbox);
								}else {
									Toast.makeText(SetActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
									sina.setBackgroundResource(R.drawable.checkbox_empty);
								}
							}
							//在授权失败的回调方法
							@Override
							public void onError(SocializeException exception, SHARE_MEDIA platform) {

								// An error only empties the box, with no toast; a cancel shows a
								// toast and leaves the box as it was.
								sina.setBackgroundResource(R.drawable.checkbox_empty);
							}
							//在授权取消的回调方法
							@Override 
							public void onCancel(SHARE_MEDIA platform){

								Toast.makeText(SetActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		
		// The Tencent row repeats the Sina logic with SHARE_MEDIA.TENCENT, Cache.user.setTX and
		// the preferences key "TX", which is upper case unlike "sina".
		tx = (ImageView)findViewById(R.id.set_setting_tencent);
		tx.setClickable(false);
		// 判断是否进行过授权
		boolean oauthTencent = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.TENCENT);
		if(oauthTencent){
			tx.setBackgroundResource(R.drawable.checkbox);
		}else{
			tx.setBackgroundResource(R.drawable.checkbox_empty);
		}
		// 用于授权腾讯微博
		RelativeLayout tx_layout = (RelativeLayout)findViewById(R.id.link_to_tencent);
		tx_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 验证是否授权
				boolean oauthTencent = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.TENCENT);
				// 已经授权的情况下
				if(oauthTencent){
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(SetActivity.this); 
					dialog.setTitle("确定要注销腾讯微博吗?");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							controller.deleteOauth(SetActivity.this, SHARE_MEDIA.TENCENT, new SocializeListeners.SocializeClientListener() {
								
								@Override
								public void onStart() {
									
								}
								
								@Override
								public void onComplete(int status, SocializeEntity entity) {
									Cache.user.setTX(false);
									ed.putString("TX", "false").commit();
									//按钮变空
									Toast.makeText(SetActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
									tx.setBackgroundResource(R.drawable.checkbox_empty);
								}
							});
							
						} 
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							Cache.user.setTX(true);
							ed.putString("TX", "true").commit();
							tx.setBackgroundResource(R.drawable.checkbox);
						} 
					});
					dialog.show();
				} else { // 尚未授权的情况下
					// 验证是否验证
					boolean oauthTencent1 = UMInfoAgent.isOauthed(SetActivity.this, SHARE_MEDIA.TENCENT);
					if(oauthTencent1){
						Toast.makeText(SetActivity.this, "腾讯平台已经授权.", Toast.LENGTH_SHORT).show();
						tx.setBackgroundResource(R.drawable.checkbox);
					}else{
						controller.doOauthVerify(SetActivity.this, SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener() {
							//在授权开始的回调方法
							@Override
							public void onStart(SHARE_MEDIA platform) {
							}
							//在授权成功的回调方法
							@Override
							public void onComplete(Bundle value, SHARE_MEDIA platform) {
								if(value!=null && !TextUtils.isEmpty(value.getString("uid"))) {
									Toast.makeText(SetActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
									tx.setBackgroundResource(R.drawable.checkbox);
								}else {
									Toast.makeText(SetActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
									tx.setBackgroundResource(R.drawable.checkbox_empty);
								}
							}
							//在授权失败的回调方法
							@Override
							public void onError(SocializeException exception, SHARE_MEDIA platform) {
								tx.setBackgroundResource(R.drawable.checkbox_empty);
							}
							//在授权取消的回调方法
							@Override 
							public void onCancel(SHARE_MEDIA platform){
								Toast.makeText(SetActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		
		//联系客服的设置
		RelativeLayout contract = (RelativeLayout)findViewById(R.id.set_contract);
		contract.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//用intent启动拨打电话 
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(010)55501234")); 
				startActivity(it); 				
			}
		});		
		
		//意见反馈的设置
		RelativeLayout feedback = (RelativeLayout)findViewById(R.id.set_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// 设置邮件格式
				emailIntent.setType("text/plain"); 					
				String[] emailReceiver = new String[]{"feedback@mail.example"};
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailReceiver);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");			
				// 调用系统的邮件系统
				startActivity(emailIntent); 	
			}
		});
				
		//检测新版本
		upgradeTextView = (TextView)findViewById(R.id.set_check_upgrade);
		RelativeLayout upgrade = (RelativeLayout)findViewById(R.id.set_upgrade);
		upgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isUpgrading is read and written only from click and callback code on this
				// activity, so the check and set together block a second request until
				// onUpgradeInfo runs.
				if(!isUpgrading){
					isUpgrading = true;
					
					VersionManager vm = new VersionManager(SetActivity.this);
					vm.getUpgradeInfo(new VersionManager.VersionListener() {
						@Override
						public void onUpgradeInfo(final VersionInfo info) {
							isUpgrading = false;
							// With a new version, a dialog offers the download; without one, only
							// the status text changes and no dialog opens.
							if(info.isHasNewVersion()){ // 有新版本
								AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
								builder.setIcon(R.drawable.icon);
								
								builder.setMessage("发现新版本V " + info.getNewVersion() + "，立即更新？");
								// The positive button is labelled cancel and does nothing; the
								// negative button is the one that opens the download.
								builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
									}
								});
								builder.setNegativeButton("前往下载", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										/** 外部浏览器打开 */
										String vUrl = info.getNewVersionUrl();
										// A null URL leaves the dialog closed with nothing opened;
										// otherwise the link goes to any app that handles
										// ACTION_VIEW, usually a browser.
										if(vUrl != null){
											Uri uri = Uri.parse(vUrl); 
								            Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
								            startActivity(intent); 
										}
									}
								});
								builder.show();
							}else{
								upgradeTextView.setText(getResources().getString(R.string.upgrade_none));
							}
						}
					});
				}
			}
		});
		
		diskSizeTextView = (TextView)findViewById(R.id.set_disk_size);
		// Must follow the assignment of diskSizeTextView, because the background thread posts its
		// result into that view.
		refreshFileSize();
		
		// 清空缓存
		RelativeLayout clearLayout = (RelativeLayout)findViewById(R.id.set_cleardisk);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAllCache();
			}
		});
		
		//跳到相关链接
		RelativeLayout somelink=(RelativeLayout)findViewById(R.id.set_relatedlink);
		somelink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(SetActivity.this,SomeAppActivity.class);
				startActivity(in);
			}
		});
	}  
	
	private void initTitleBar() {
		View headervView = findViewById(R.id.setting_header);

		Button rightButton = (Button)headervView.findViewById(R.id.top_btn_right);
		rightButton.setVisibility(View.GONE);
		
		Button leftButton = (Button)headervView.findViewById(R.id.top_btn_left);
		leftButton.setVisibility(View.GONE);
		
	}
	
	private void refreshFileSize(){
		// initParams needs the context so that loader.cacheDir is set before the thread reads it.
		final AsyncImageLoader loader = new AsyncImageLoader();
		loader.initParams(this);
		
		new Thread(){
			@Override
			public void run() {

				// The sum starts at zero; if the second getFileSize throws, the first size is
				// still kept and shown.
				long lenght = 0;
				try {
					FileUtils mFileUtils = new FileUtils(SetActivity.this);
					//多媒体缓存文件大小
					File sdFile = new File(mFileUtils.getCachePath());
					lenght += mFileUtils.getFileSize(sdFile);
					//文字缓存文件大小
					lenght += mFileUtils.getFileSize(loader.cacheDir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A total of zero leaves the size text as it was in the layout.
				if(lenght > 0){
					DecimalFormat df = new DecimalFormat("0.0");
					// Bytes become megabytes with one decimal, for example 5,242,880 bytes gives
					// 5242880 / 1024 / 1024 = 5.0, shown as "5.0M".
					final String result = df.format(lenght / 1024.0 / 1024.0);
					// mHandler was created on the main thread with the activity, so the posted
					// Runnable updates the view on the UI thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							diskSizeTextView.setText(result + "M");
						}
					});
				}
			}
		}.start();
	}
	

	public static final int MESSAGE_DELETE = 10;
	/**
	 * Also used by refreshFileSize to post view updates; only MESSAGE_DELETE triggers the
	 * completion toast, and any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DELETE:
				Toast.makeText(SetActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 删除所有的缓存文件：包括文字和图片
	 */
	private void deleteAllCache(){
		// A fresh loader supplies the text cache directory and its preferences; the media cache
		// path comes from FileUtils.
		final AsyncImageLoader loader = new AsyncImageLoader();
		loader.initParams(this);
		
		new Thread() {
			public void run() {
				try {
					FileUtils mFileUtils = new FileUtils(SetActivity.this);
					File sdFile = new File(mFileUtils.getCachePath());

					// 删除媒体缓存图片和文件
					mFileUtils.delAll(sdFile);
					
					// 删除文字缓存文件
					mFileUtils.delAll(loader.cacheDir);
					
					/**删除成功后执行*/
					mHandler.sendEmptyMessage(MESSAGE_DELETE);
					
					// The loader's preferences are cleared after the completion message is sent,
					// so the toast can appear first; if any delete throws, no toast is sent and
					// the preferences are kept. The size text is not refreshed afterwards.
					loader.sharedPreferences.edit().clear().commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isFinish = false;
		switch(keyCode){
			 case KeyEvent.KEYCODE_BACK:
				 // Back is consumed here and handed to MedicAppLication.exit instead of the
				 // default back behavior.
				 MedicAppLication.exit(this);
				 isFinish = true;
				 break;
		}
		// True only for Back; every other key returns false without calling super.onKeyDown.
		if(isFinish){
			return true;
		}else{
			return false;
		}
	}
	
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    // Each agent gets onResume here and the matching onPause below, so its session timing
	    // stays paired with this activity's visible period.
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
