/*
 * Hosts the five content screens as tabs of a TabHost and switches between them from a RadioGroup
 * whose buttons map to tab tags. onCreate registers the instance in the static mMainTabActivity
 * and binds CDownloadService, which sets appService until the service disconnects; onDestroy
 * unbinds it. Each onStart requests the ad configuration and, when VersionManager says a check is
 * due, offers an upgrade dialog. onResume selects the tab requested through Cache.user's SZ value.
 * The back key asks to quit through MedicAppLication.exit.
 */
package hbyc.china.medical.view;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

import hbyc.china.medical.dataservice.AdManager;
import hbyc.china.medical.dataservice.CDownloadService;
import hbyc.china.medical.dataservice.VersionManager;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.VersionInfo;

public class MainTabActivity extends TabActivity {
	private TabHost tabHost;
	/**
	 * Set in onCreate and never cleared here. getInstance returns null before the first onCreate
	 * and the latest instance after it.
	 */
	public static MainTabActivity mMainTabActivity;

	public static MainTabActivity getInstance() {
		return mMainTabActivity;
	}

	private RadioGroup rg;
	private Intent in;
	/**
	 * Null until onServiceConnected runs, which happens after bindService returns, so callers must
	 * check it.
	 */
	public CDownloadService appService;

	private ServiceConnection onService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			appService = ((CDownloadService.LocalBinder) rawBinder).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
			appService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		mMainTabActivity = this;
		Intent intent01 = new Intent(this, CDownloadService.class);
		// BIND_AUTO_CREATE creates the service if needed and keeps it running while it is bound.
		// The matching unbind is in onDestroy.
		bindService(intent01, onService, Context.BIND_AUTO_CREATE);// 启动全局下载Service

		// The radio listener passes these tags to setCurrentTabByTag, so the tags must match
		// exactly.
		tabHost = getTabHost();

		TabHost.TabSpec new_spec = tabHost
				.newTabSpec("new_spec")
				.setIndicator("new_spec")
				.setContent(new Intent(this, NewsListActivity.class));
		tabHost.addTab(new_spec);
		TabHost.TabSpec article_spec = tabHost
				.newTabSpec("article_spec")
				.setIndicator("article_spec")
				.setContent(new Intent(this, ArticleListActivity.class));
		tabHost.addTab(article_spec);
		TabHost.TabSpec interation_spec = tabHost
				.newTabSpec("interation_spec")
				.setIndicator("interation_spec")
				.setContent(new Intent(this, InteractionActivity.class));
		tabHost.addTab(interation_spec);
		TabHost.TabSpec collect_spec = tabHost
				.newTabSpec("collect_spec")
				.setIndicator("collect_spec")
				.setContent(new Intent(this, CollectActivity.class));
		tabHost.addTab(collect_spec);
		TabHost.TabSpec set_spec = tabHost.newTabSpec("set_spec")
				.setIndicator("set_spec")
				.setContent(new Intent(this, SetActivity.class));
		tabHost.addTab(set_spec);

		// The button is checked before the listener is attached, so this only marks it. The
		// TabHost already shows its first tab.
		rg = (RadioGroup) findViewById(R.id.main_radio);
		((RadioButton) rg.getChildAt(0)).setChecked(true);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// 根据用户点击的控件判断切换界面
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.radio_button0:

					MainTabActivity.this.getTabHost().setCurrentTabByTag(
							"new_spec");

					break;
				case R.id.radio_button1:
					MainTabActivity.this.getTabHost().setCurrentTabByTag(
							"article_spec");

					break;
				case R.id.radio_button2:
					MainTabActivity.this.getTabHost().setCurrentTabByTag(
							"interation_spec");

					break;
				case R.id.radio_button3:
					MainTabActivity.this.getTabHost().setCurrentTabByTag(
							"collect_spec");

					break;
				case R.id.radio_button4:
					MainTabActivity.this.getTabHost().setCurrentTabByTag(
							"set_spec");
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// start to get ad configs
		AdManager adManager = new AdManager(this);
		adManager.getAdConfig(null);
		// start to check whether version upgrade available
		final VersionManager vManager = new VersionManager(this);
		// needCheckUpgrade decides whether to ask at all. recordLastCheckTime runs only when a
		// reply arrives.
		if (vManager.needCheckUpgrade()) {
			vManager.getUpgradeInfo(new VersionManager.VersionListener() {
				@Override
				public void onUpgradeInfo(final VersionInfo info) {
					vManager.recordLastCheckTime();
					if (info.isHasNewVersion()) {
						// pop upgarde dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
						builder.setIcon(R.drawable.icon);
						builder.setMessage("发现新版本V " + info.getNewVersion()
								+ "，立即更新？");
						// 取消 sits on the positive button and 前往下载 on the negative one. The
						// download button opens the URL with ACTION_VIEW only when the URL is not
						// null.
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								});
						builder.setNegativeButton("前往下载",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										String vUrl = info.getNewVersionUrl();
										if (vUrl != null) {
											Uri uri = Uri.parse(vUrl);
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													uri);
											startActivity(intent);
										}
									}
								});
						builder.show();
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainTabActivity.this);// 友盟统计
		PlayDataAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainTabActivity.this);// 友盟统计
		PlayDataAgent.onResume(this);
		in = getIntent();

		Log.i("SZ", "resume");
		// CovershowActivity's buttons leave the tab to show in Cache.user's SZ (7: none).
		int sz = Cache.user.getSZ();
		// The bounds check keeps 7, or any other out-of-range value, from selecting a tab.
		// Resetting SZ to 7 makes each request apply once. For example, SZ 3 checks the fourth
		// radio button, and its listener case switches the tab.
		if (sz >= 0 && sz < rg.getChildCount()) {
			((RadioButton) rg.getChildAt(sz)).setChecked(true);
			Cache.user.setSZ(7);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(onService);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the quit dialog instead of finishing the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MedicAppLication.exit(MainTabActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
