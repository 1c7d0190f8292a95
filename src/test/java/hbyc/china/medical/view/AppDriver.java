/*
 * Test helper that runs the app under Robolectric the way a user reaches its screens. It starts
 * the launcher activity, and each time a screen starts another activity, follow builds and resumes
 * it, keeping it in current and its controller in controller. The constructor starts MedicalServer
 * once and points Cache.ip at it, patches the system context's package manager so TabActivity tabs
 * can start, and registers a created CDownloadService for bindService. Time is driven by hand:
 * idle moves the main looper's clock, and waitFor polls a condition while the app's threads work.
 */
package hbyc.china.medical.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hbyc.china.medical.dataservice.CDownloadService;
import hbyc.china.medical.domain.Cache;
import stubs.server.MedicalServer;

/**
 * Drives the app as Android does: the launcher activity from the manifest, then each activity that a screen starts.
 * It first starts the stand-in server, once per Robolectric sandbox, and points the app at it before the app's
 * classes copy Cache.ip.
 */
public class AppDriver {

	/**
	 * Static, so every driver created in the same sandbox reuses one server and one port.
	 */
	public static MedicalServer server;
	public Activity current;
	/** The controller of the activity last opened, to take it through the lifecycle as leaving and coming back does. */
	public ActivityController<? extends Activity> controller;

	public AppDriver() {
		if (server == null) {
			// Port 0 is passed on; the port actually used is read back through server.port().
			server = MedicalServer.start(0, java.nio.file.Paths.get("stubs/server/data"));
			// Cache.ip and Cache.userIp are set only by the first driver, before any of the app's
			// screens run.
			Cache.ip = "http://127.0.0.1:" + server.port();
			Cache.userIp = Cache.ip;
		}
		// Unlike the server, this patch runs on every construction.
		hostTabs();
		// As Android would on bindService with BIND_AUTO_CREATE: the service is created and its binder handed on.
		android.app.Service service = Robolectric.buildService(CDownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), CDownloadService.class),
				service.onBind(new Intent()));
	}

	/**
	 * Lets a TabActivity start its tabs as Android does (ActivityThread.startActivityNow): Robolectric's host has no
	 * system context, and its package manager can't name the SDK sandbox package that SDK 35 asks for there.
	 */
	private static void hostTabs() {
		// The system context's package manager is replaced by an ApplicationPackageManager built
		// over a proxy. The proxy answers getSdkSandboxPackageName itself and passes every other
		// call to the real IPackageManager.
		android.content.Context system = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		final Object manager = android.app.ActivityThread.getPackageManager();
		Object proxy = java.lang.reflect.Proxy.newProxyInstance(manager.getClass().getClassLoader(),
				new Class<?>[] { android.content.pm.IPackageManager.class }, (p, method, args) ->
						method.getName().equals("getSdkSandboxPackageName") ? "com.android.sdksandbox" : method.invoke(manager, args));
		Object packageManager = org.robolectric.util.ReflectionHelpers.callConstructor(
				org.robolectric.util.ReflectionHelpers.loadClass(AppDriver.class.getClassLoader(), "android.app.ApplicationPackageManager"),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(
						org.robolectric.util.ReflectionHelpers.loadClass(AppDriver.class.getClassLoader(), "android.app.ContextImpl"), system),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.pm.IPackageManager.class, proxy));
		// Set directly on the field, so the system context hands out the patched manager from then
		// on.
		org.robolectric.util.ReflectionHelpers.setField(system, "mPackageManager", packageManager);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Restricting the intent to the app's own package makes the resolved activity the app's
		// launcher; if the manifest had none, info would be null and the next line would throw.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		return open(main);
	}

	/**
	 * Starts the app after its first use, with the main tabs' weekly update check done (so that no late update offer
	 * covers a screen's own dialogs), and lets the splash open the login screen.
	 */
	public Activity toLogin() throws Exception {
		// Both preferences are committed synchronously before launch, so the launcher activity
		// sees them when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean(MedicAppLication.SP_FIRST_USED, false).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("version_m", 0).edit()
				.putString("lasttime", String.valueOf(System.currentTimeMillis())).commit();
		launch();
		// 2500 ms of looper time runs anything the splash posted within that time; follow then
		// fails if no activity was started.
		idle(2500);
		return follow();
	}

	/** Logs in from the login screen as the given user and opens the main tabs. */
	public Activity logIn(String name, String password) throws Exception {
		// Held in a final local for the lambda, since current changes once follow opens the next
		// screen.
		final Activity login = current;
		((android.widget.EditText) login.findViewById(R.id.log_et_username)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.log_et_password)).setText(password);
		login.findViewById(R.id.log_login).performClick();
		// Waits in real time, up to ten seconds, for the login screen to finish itself, then opens
		// whatever it started.
		waitFor(() -> login.isFinishing());
		return follow();
	}

	/** Starts the app, logs in as the seed user doctor and switches the main tabs to the given tab: its activity. */
	public Activity toTab(int index) throws Exception {
		return toTab("doctor", index);
	}

	/** Starts the app, logs in as the given seed user and switches the main tabs to the given tab: its activity. */
	public Activity toTab(String user, int index) throws Exception {
		toLogin();
		// The screen reached after login must be a TabActivity, or this cast fails.
		android.app.TabActivity tabs = (android.app.TabActivity) logIn(user, "123456");
		((android.widget.RadioGroup) tabs.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		// Runs the work the click posted, so the tab's activity exists before it is read.
		idle(0);
		// The tab's activity lives in the TabActivity's LocalActivityManager rather than being a
		// started activity, so current is taken from there while controller still refers to the
		// tabs.
		current = tabs.getLocalActivityManager().getCurrentActivity();
		return current;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws Exception {
		// Only explicit intents work here; an intent without a component makes getComponent return
		// null and this line throw.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start, postCreate, resume and visible.
		current = controller.setup().get();
		// Runs the work posted during those callbacks without moving the clock.
		idle(0);
		return current;
	}

	/** Opens the activity that the app started last, or fails when it started none. */
	public Activity follow() throws Exception {
		idle(0);
		// Each call takes one intent off Robolectric's list of started activities, so an intent
		// opened here is not seen again by later checks.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started by " + current);
		}
		return open(next);
	}

	/** Lets the main looper's clock run on by the given time. */
	public void idle(long millis) {
		// idleFor moves the looper's clock forward and runs each task that falls due, so delayed
		// posts fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, waiting for the app's worker threads (at most ten seconds). */
	public void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The deadline uses real time because the app's threads run in real time; each round
		// sleeps 20 ms and then runs whatever they posted to the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on " + current);
			}
			Thread.sleep(20);
			// idle runs only tasks already due and does not move the clock, so delayed posts still
			// need idle(millis).
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Long-presses the list's row i (on screen) as a finger does, checks that lifting the finger opened nothing, and
	 * picks the given item of the dialog that the press showed: that dialog.
	 */
	public android.app.AlertDialog longPress(android.widget.ListView list, int i, int item) {
		idle(100);
		// The child index subtracts the first visible position and adds the headers: with one
		// header and the list at position 0, data row 2 is child 3.
		View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
		// A second of looper time with the finger held at one point passes the long-press timeout.
		idle(1000);
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 100, y, 0));
		idle(0);
		// Lifting the finger must not also count as a tap that starts a screen.
		org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	/** Calls a method of the stand-in web service with the given fields and values: its payload, as the app cuts it. */
	public static String webService(String method, String... fields) {
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		// Fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		String reply = hbyc.sinov.net.HttpObject.sendPostRequest(Cache.ip + "/MedicalForum/WebService.asmx/" + method, params, "utf-8");
		// Drops a fixed 81 characters in front and 9 behind; a reply shorter than 90 characters,
		// such as the failure text, makes substring throw.
		return reply.substring(81, reply.length() - 9);
	}

	/** The texts that the screen shows, in the order of its views. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is invisible or gone hides its whole subtree, so nothing under it is
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped; buttons and edit texts are collected too, since they are
		// TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	public List<String> texts() {
		return texts(current.getWindow().getDecorView());
	}
}
