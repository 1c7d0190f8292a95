/*
 * Logs in as doctor to reach the tab activity, then checks the bound service, the new-version
 * offer, the five tab screens and the back-key quit dialog. Tab switching depends on the RealTabs
 * shadows letting Android start each tab's activity, which getLocalActivityManager then reports as
 * current.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	private final AppDriver app = new AppDriver();

	private MainTabActivity open() throws Exception {
		app.toLogin();
		return (MainTabActivity) app.logIn("doctor", "123456");
	}

	@Test
	public void switchesTheFiveTabsWithTheServiceBoundAndOffersTheNewVersion() throws Exception {
		app.toLogin();
		// a week has passed since the last update check
		RuntimeEnvironment.getApplication().getSharedPreferences("version_m", 0).edit().remove("lasttime").commit();
		MainTabActivity tabs = (MainTabActivity) app.logIn("doctor", "123456");
		assertNotNull(tabs.appService);
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本V 2.1.0，立即更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Class<?>[] screens = { NewsListActivity.class, ArticleListActivity.class, InteractionActivity.class,
				CollectActivity.class, SetActivity.class };
		RadioGroup radio = (RadioGroup) tabs.findViewById(R.id.main_radio);
		// Clicking from the last button down to the first means each click moves away from the tab
		// shown before it.
		for (int i = screens.length - 1; i >= 0; i--) {
			radio.getChildAt(i).performClick();
			// Runs queued main-looper work so that the tab's activity has started before it is
			// read.
			app.idle(0);
			Activity tab = tabs.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], tab.getClass());
		}
	}

	@Test
	public void backAsksToQuit() throws Exception {
		MainTabActivity tabs = open();
		// Cleared so that the assertion reads the quit dialog and not a dialog left over from
		// logging in.
		ShadowAlertDialog.reset();
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出医学论坛报吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handler, which is what finishes the activity.
		app.idle(0);
		assertTrue(tabs.isFinishing());
	}
}
