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

	public static MedicalServer server;
	public Activity current;

	public AppDriver() {
		if (server == null) {
			server = MedicalServer.start(0, java.nio.file.Paths.get("stubs/server/data"));
			Cache.ip = "http://127.0.0.1:" + server.port();
			Cache.userIp = Cache.ip;
		}
		// The host's system context, which ActivityThread.startActivityNow reads when a TabActivity starts its tabs.
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		// As Android would on bindService with BIND_AUTO_CREATE: the service is created and its binder handed on.
		android.app.Service service = Robolectric.buildService(CDownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), CDownloadService.class),
				service.onBind(new Intent()));
	}

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		return open(main);
	}

	/** Starts the app after its first use and lets the splash open the login screen. */
	public Activity toLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean(MedicAppLication.SP_FIRST_USED, false).commit();
		launch();
		idle(2500);
		return follow();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		current = controller.setup().get();
		idle(0);
		return current;
	}

	/** Opens the activity that the app started last, or fails when it started none. */
	public Activity follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started by " + current);
		}
		return open(next);
	}

	/** Lets the main looper's clock run on by the given time. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, waiting for the app's worker threads (at most ten seconds). */
	public void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on " + current);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts that the screen shows, in the order of its views. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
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
