/*
 * Robolectric tests of the app's start, driven through an AppDriver from the splash screen. The
 * driver's launch, idle and follow move its current activity along the screens the app opens, and
 * the tests check which screen comes next. The first-use flag in the "USER" preferences decides
 * between the guide and login. An ad cached by the tabs shows on the next splash, and an ad icon
 * whose download broke off is fetched whole on a later start. With no network a prompt holds the
 * start until it is answered. The driver's server is static, so its dropNext setting reaches the
 * app's ad fetch.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import hbyc.china.medical.dataservice.AdManager;
import hbyc.china.medical.domain.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChinaMedicalActivityTest {

	/**
	 * A fresh driver per test; every step below reads or moves its current activity.
	 */
	private final AppDriver app = new AppDriver();

	private SharedPreferences user() {
		// Same preferences file the app keeps its first-use flag in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	@Test
	public void firstUseOpensTheGuideWhoseButtonRecordsItAndOpensLogin() throws Exception {
		assertTrue(app.launch() instanceof ChinaMedicalActivity);
		app.idle(2500);
		assertTrue(app.follow() instanceof FreshSupportActivity);
		app.current.findViewById(R.id.start_btn).performClick();
		// The default true makes this pass only if the guide's button really wrote false under the
		// key.
		assertFalse(user().getBoolean(MedicAppLication.SP_FIRST_USED, true));
		assertTrue(app.follow() instanceof LoginActivity);
	}

	@Test
	public void laterUseOpensLoginAfterTheSplash() throws Exception {
		// commit rather than apply, so the flag is written before launch reads it.
		user().edit().putBoolean(MedicAppLication.SP_FIRST_USED, false).commit();
		app.launch();
		app.idle(2500);
		assertEquals(LoginActivity.class, app.follow().getClass());
	}

	@Test
	public void showsTheAdThatTheTabsCachedOnAnEarlierRun() throws Exception {
		app.toLogin();
		app.logIn("doctor", "123456");
		// Polls until the tabs' ad fetch has left a non-empty image file; the path is null before
		// any ad is known.
		app.waitFor(() -> new AdManager(app.current).getAdImagePathName() != null
				&& new File(new AdManager(app.current).getAdImagePathName()).length() > 0);
		// A second launch of the splash, now with the ad on disk.
		Activity splash = app.launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_spalash2).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.ad_spalash1).getVisibility());
		assertNotNull(((ImageView) splash.findViewById(R.id.ad_image_view)).getDrawable());
		// Longer than the plain splash's 2500 ms, because with the ad shown the test expects login
		// to open only after this wait.
		app.idle(5500);
		assertEquals(LoginActivity.class, app.follow().getClass());
	}

	/** Waits until no ad fetch that tabs started runs on. */
	private void adFetched() throws InterruptedException {
		// Any running thread whose class is nested in AdManager counts as a fetch in progress;
		// this also lets a fetch left over from an earlier test end before a test starts.
		app.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == AdManager.class));
	}

	@Test
	public void anAdIconCutOffOnTheWayIsFetchedWholeOnTheNextStart() throws Exception {
		adFetched();
		// The server breaks off its next reply for the icon, so the first fetch stores a cut file.
		AppDriver.server.dropNext("/images/ad1.png");
		app.toLogin();
		app.logIn("doctor", "123456");
		adFetched(); // the tabs' start fetched the ad, whose icon's reply broke off
		// A full lifecycle pass runs the tabs' start again, which is what triggers the second
		// fetch.
		app.controller.pause().stop().restart().start().resume();
		adFetched(); // and their next start fetched it again
		// Fetches the icon whole from the server and compares it byte for byte with the cached
		// file.
		try (InputStream whole = new URL(Cache.ip + "/images/ad1.png").openStream()) {
			assertArrayEquals(whole.readAllBytes(), Files.readAllBytes(new File(new AdManager(app.current).getAdImagePathName()).toPath()));
		}
	}

	@Test
	public void asksToSetUpTheNetworkWhenThereIsNone() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees that there is no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.launch();
		app.idle(100);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(prompt).getTitle());
		// the splash ends, but the start waits on the prompt's answer and goes on then
		app.idle(2500);
		// Well past the splash time, the prompt is still up and the splash not finishing, so the
		// start really waits on the answer.
		assertTrue(prompt.isShowing());
		assertFalse(app.current.isFinishing());
		// Answering lets the start go on; with no first-use flag written, it opens the guide.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(app.follow() instanceof FreshSupportActivity);
	}
}
