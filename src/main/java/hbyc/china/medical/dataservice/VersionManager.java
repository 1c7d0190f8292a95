/*
 * Limits upgrade checks to once every seven days using a timestamp in SharedPreferences, and
 * fetches upgrade info from a URL built from Cache.ip and the installed versionName.
 * getUpgradeInfo downloads and parses on a new thread, then posts the VersionInfo through the
 * Handler created in the constructor. The constructor therefore needs a thread with a Looper, and
 * the listener runs on that thread.
 */
package hbyc.china.medical.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.VersionInfo;
import hbyc.china.medical.util.NetUtil;

import org.json.JSONObject;

public class VersionManager {
	private Context mContext;
	private Handler mHandler;
	private static final String SP_NAME = "version_m";
	private static final String SP_NAME_KEY = "lasttime";
	private SharedPreferences sharedPreferences;
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, or seven days, which still fits in an int.
	 */
	private final int CHECK_PERIOD = 1000 * 60 * 60 * 24 * 7;
	public String mUpgradeUrl;

	public interface VersionListener {
		void onUpgradeInfo(VersionInfo info);
	}

	public VersionManager(Context context) {
		mContext = context;
		mHandler = new Handler();
		sharedPreferences = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, versionName stays "" and the URL ends with "version=".
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		mUpgradeUrl = Cache.ip+"/MedicalForum/WebService.asmx/GetAndridAppVersion?version="+versionName;
	}

	public void recordLastCheckTime() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String nowDate = String.valueOf(System.currentTimeMillis());
		editor.putString(SP_NAME_KEY, nowDate);
		editor.commit();
	}

	/**
	 * Returns true when no time is stored, when the stored value is empty, or when the clock is
	 * not past it. With a last check at t and now at t plus one day, the gap is under seven days,
	 * so it returns false. A non-numeric stored value would throw NumberFormatException.
	 */
	public boolean needCheckUpgrade() {
		boolean result = true;
		if (sharedPreferences.contains(SP_NAME_KEY)) {
			String lastTime = sharedPreferences.getString(SP_NAME_KEY, "");
			if (lastTime.length() > 0) {
				long lastL = Long.parseLong(lastTime);
				long now = System.currentTimeMillis();
				if (now > lastL) {
					if ((now - lastL) < CHECK_PERIOD) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	public void getUpgradeInfo(final VersionListener listener) {
		if (mUpgradeUrl != null) {
			new Thread() {
				public void run() {
					final VersionInfo versionInfo = new VersionInfo();
					try {
						String version = HttpConnectionApi
								.downloadDataFromUrl(mUpgradeUrl);
						String info = NetUtil.generateResult(version);
						// Any exception here, such as a failed download or a missing JSON key,
						// leaves versionInfo at its defaults, and the listener is still called
						// with it.
						if (info != null) {
							JSONObject jsonObject = new JSONObject(info);
							// Only the exact string "0" means no new version; any other value
							// counts as an upgrade.
							if (jsonObject.getString("hasNewVersion").equals(
									"0")) {
								versionInfo.setHasNewVersion(false);
							} else {
								versionInfo.setHasNewVersion(true);
							}
							versionInfo.setNewVersion(jsonObject
									.getString("newVersion"));
							versionInfo.setNewVersionUrl(jsonObject
									.getString("newVersionUrl"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listener != null) {
						mHandler.post(new Runnable() {
							public void run() {
								listener.onUpgradeInfo(versionInfo);
							}
						});
					}
				};
			}.start();
		}
	}
}
