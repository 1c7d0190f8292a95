package hbyc.china.medical.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hbyc.china.medical.domain.Cache;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	private final AppDriver app = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Logs in as the user and opens the main tabs' fifth tab, settings. Under Robolectric's stand-in TabHost no tab
	 * starts; then the tab's own intent is opened, as the TabHost would.
	 */
	static Activity settings(AppDriver app, String user) throws Exception {
		return app.toTab(user, 4);
	}

	/** Clicks a row of the settings tab: the intent it started. */
	private Intent click(Activity set, int row) {
		set.findViewById(row).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensSignInDialMailClearTheCacheAndBackAsksToQuit() throws Exception {
		// a megabyte in each cache, the text cache and the image loader's, before the settings tab measures them
		File text = new File(context.getFilesDir(), "cache/news_1001.text");
		text.getParentFile().mkdirs();
		Files.write(text.toPath(), new byte[1024 * 1024]);
		File image = new File(context.getDir("image_cache", Context.MODE_PRIVATE), "cover1.png");
		Files.write(image.toPath(), new byte[1024 * 1024]);
		context.getSharedPreferences("image_cachelist", 0).edit().putString("http://x/cover1.png", "cover1.png").commit();
		Activity set = settings(app, "doctor");
		assertEquals(PassActivity.class.getName(), click(set, R.id.set_userinfo).getComponent().getClassName());
		assertEquals(ChangpassActivity.class.getName(), click(set, R.id.set_modifyuserinfo).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(set, R.id.set_about).getComponent().getClassName());
		assertEquals(SomeAppActivity.class.getName(), click(set, R.id.set_relatedlink).getComponent().getClassName());
		Intent dial = click(set, R.id.set_contract);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(010)55501234", dial.getDataString());
		Intent mail = click(set, R.id.set_feedback);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// the sign-in stand-in signs nobody in
		ImageView sina = (ImageView) set.findViewById(R.id.set_setting_sina);
		assertEquals(R.drawable.checkbox_empty, shadowOf(sina.getBackground()).getCreatedFromResId());
		int toasts = ShadowToast.shownToastCount();
		set.findViewById(R.id.link_to_sina).performClick();
		set.findViewById(R.id.link_to_tencent).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

		// the size of both caches, with whatever the news tab has added to them
		final TextView size = (TextView) set.findViewById(R.id.set_disk_size);
		app.waitFor(() -> size.getText().toString().matches("\\d+\\.\\dM"));
		assertTrue(Double.parseDouble(size.getText().toString().replace("M", "")) >= 2.0);
		set.findViewById(R.id.set_cleardisk).performClick();
		// the news tab's thumbnail threads may add entries of their own after the clear: only this one is checked
		app.waitFor(() -> !context.getSharedPreferences("image_cachelist", 0).contains("http://x/cover1.png")
				&& "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!text.exists() && !image.exists());

		assertTrue(set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出医学论坛报吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void logoutTurnsAutoLoginOffAndGoesBackToLogin() throws Exception {
		Activity set = settings(app, "doctor");
		context.getSharedPreferences("USER", 0).edit().putInt("flag_auto", 1).commit();
		Intent login = click(set, R.id.set_logout);
		assertEquals(0, context.getSharedPreferences("USER", 0).getInt("flag_auto", 1));
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue((set.getParent() != null ? set.getParent() : set).isFinishing());
	}

	@Test
	public void checkUpdateOffersTheNewVersionToDownload() throws Exception {
		Activity set = settings(app, "doctor");
		set.findViewById(R.id.set_upgrade).performClick();
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本V 2.1.0，立即更新？", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.idle(0);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Cache.ip + "/download/medical-2.1.0.apk", download.getDataString());
	}

	@Test
	public void checkUpdateSaysNoneWhenTheAppIsTheNewest() throws Exception {
		Activity set = settings(app, "doctor");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1.0";
		set.findViewById(R.id.set_upgrade).performClick();
		final TextView label = (TextView) set.findViewById(R.id.set_check_upgrade);
		app.waitFor(() -> label.getText().length() > 0);
		assertEquals(context.getString(R.string.upgrade_none), label.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void relatedAppsShowNameDescriptionAndIconInAlternatingColoursAndOpenTheirAddress() throws Exception {
		final ListView list = (ListView) app.open(click(settings(app, "doctor"), R.id.set_relatedlink)).findViewById(R.id.app_listview);
		// the fourth link comes without its icon key
		app.waitFor(() -> list.getAdapter().getCount() == 4);
		android.view.View last = list.getAdapter().getView(3, null, list);
		assertEquals("文献检索", ((TextView) last.findViewById(R.id.sp_name)).getText().toString());
		assertEquals(android.view.View.GONE, last.findViewById(R.id.sp_image).getVisibility());
		android.view.View first = list.getAdapter().getView(0, null, list);
		assertEquals("医学计算器", ((TextView) first.findViewById(R.id.sp_name)).getText().toString());
		assertEquals("常用临床公式与评分工具", ((TextView) first.findViewById(R.id.sp_desc)).getText().toString());
		int[] colours = new int[2];
		for (int i = 0; i < 2; i++) {
			colours[i] = ((android.graphics.drawable.ColorDrawable) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.sp_item_bg).getBackground()).getColor();
		}
		assertArrayEquals(new int[] { context.getColor(R.color.sp_bg_1), context.getColor(R.color.sp_bg_2) }, colours);
		final ImageView icon = (ImageView) first.findViewById(R.id.sp_image);
		app.waitFor(() -> icon.getDrawable() != null);
		// two icons whose addresses end alike are cached each as itself
		final String[] icons = { Cache.ip + "/images/calc/icon.png", Cache.ip + "/images/drug/icon.png" };
		final android.content.SharedPreferences index = context.getSharedPreferences("image_cachelist", 0);
		app.waitFor(() -> index.contains(icons[0]) && index.contains(icons[1]));
		for (String url : icons) {
			try (java.io.InputStream picture = new java.net.URL(url).openStream()) {
				assertArrayEquals(picture.readAllBytes(), Files.readAllBytes(
						new File(context.getDir("image_cache", Context.MODE_PRIVATE), index.getString(url, "")).toPath()));
			}
		}
		list.performItemClick(first, 0, 0);
		assertEquals(Cache.ip + "/apps/1.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// on a device where no app opens the link, the click opens nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(first, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void relatedAppsTurnedWhileLoadingCloseTheOldDialogAndLoadAgain() throws Exception {
		Activity set = settings(app, "doctor");
		Dialog loading;
		// the stand-in serves one call at a time: holding it keeps the load running while the screen turns
		synchronized (AppDriver.server) {
			app.open(click(set, R.id.set_relatedlink));
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			android.content.res.Configuration turned = new android.content.res.Configuration(context.getResources().getConfiguration());
			turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
			app.controller.configurationChange(turned);
			assertFalse(loading.isShowing());
		}
		final ListView list = (ListView) app.controller.get().findViewById(R.id.app_listview);
		app.waitFor(() -> list.getAdapter().getCount() == 4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
