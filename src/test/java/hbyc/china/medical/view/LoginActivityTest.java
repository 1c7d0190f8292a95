/*
 * Drives the login screen through AppDriver and checks what a login leaves behind: the USER shared
 * preferences, Cache.user, the opened tab activity and the point total the web service reports.
 * Each test starts from app.toLogin() and sets fields or checkboxes on app.current. It then either
 * clicks login itself through type or calls app.logIn. Effects that arrive later, such as points
 * and toasts, are polled with app.waitFor instead of being asserted at once. Points are read
 * before a login and compared afterwards, so totals left by earlier logins do not matter.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hbyc.china.medical.domain.Cache;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A new driver for each test; the helpers below read views from its current activity.
	 */
	private final AppDriver app = new AppDriver();

	/**
	 * The preferences file the login screen is expected to write; reading it after a login shows
	 * what was saved.
	 */
	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	/** The user's point total, as the web service reports it. */
	static int points(String userId) {
		// The service answers with the total as text; an answer that is not a number makes
		// parseInt throw and fails the test.
		return Integer.parseInt(AppDriver.webService("GetUserTotalPoint", "userID", userId));
	}

	/**
	 * Fills both fields and clicks login without waiting for a result, unlike app.logIn. Callers
	 * can therefore check refusals, a dialog or a toast, that leave the login screen open.
	 */
	private void type(String name, String password) {
		((EditText) app.current.findViewById(R.id.log_et_username)).setText(name);
		((EditText) app.current.findViewById(R.id.log_et_password)).setText(password);
		app.current.findViewById(R.id.log_login).performClick();
	}

	@Test
	public void logsInStoresTheUserSendsTheLoginPointsAndOpensTheTabs() throws Exception {
		int before = points("1");
		app.toLogin();
		((CheckBox) app.current.findViewById(R.id.reme_pwd)).setChecked(true);
		// Ticking remember-password before logging in is what makes pwd and flag_pwd be saved. The
		// checks below rely on it.
		assertEquals(MainTabActivity.class, app.logIn("doctor", "123456").getClass());
		assertEquals("1", user().getString("id", null));
		assertEquals("doctor@example.com", user().getString("email", null));
		assertEquals("123456", user().getString("pwd", null));
		assertEquals(1, user().getInt("flag_pwd", 0));
		assertEquals("1", Cache.user.getId());
		// Login points arrive later, so this polls until the total is exactly 2 above the value
		// read before logging in.
		app.waitFor(() -> points("1") == before + 2);
	}

	@Test
	public void autoLoginLogsInOnTheNextStart() throws Exception {
		app.toLogin();
		((CheckBox) app.current.findViewById(R.id.reme_pwd)).setChecked(true);
		((CheckBox) app.current.findViewById(R.id.auto_login)).setChecked(true);
		app.logIn("nurse", "123456");
		assertEquals(1, user().getInt("flag_auto", 0));
		// Reaching the login screen again acts as the next start. With flag_auto saved, the screen
		// is expected to finish itself and start the tabs, which follow() then returns.
		final Activity login = app.toLogin();
		assertTrue(((CheckBox) login.findViewById(R.id.auto_login)).isChecked());
		app.waitFor(() -> login.isFinishing());
		assertEquals(MainTabActivity.class, app.follow().getClass());
	}

	@Test
	public void aWrongPasswordSendsNoLoginPointsToTheLastUserNorToAnyone() throws Exception {
		int doctor = points("1"), nurse = points("2");
		app.toLogin();
		app.logIn("doctor", "123456");
		app.waitFor(() -> points("1") == doctor + 2);
		app.toLogin();
		type("nurse", "wrong");
		// The toast appears only after the service answers, hence the wait.
		app.waitFor(() -> "登录失败，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// nurse's own login after it: once its points have come, the refused one's would have too
		app.logIn("nurse", "123456");
		app.waitFor(() -> points("2") == nurse + 2);
		// Once nurse's own points have arrived, doctor's total still being doctor + 2 shows that
		// the refused attempt credited neither user.
		assertEquals(doctor + 2, points("1"));
	}

	@Test
	public void untickedRememberForgetsThePasswordAndAutoLoginWithoutOneShowsTheForm() throws Exception {
		app.toLogin();
		app.current.findViewById(R.id.reme_pwd).performClick();
		app.logIn("doctor", "123456");
		Activity login = app.toLogin();
		assertEquals("123456", ((EditText) login.findViewById(R.id.log_et_password)).getText().toString());
		login.findViewById(R.id.reme_pwd).performClick();
		login.findViewById(R.id.auto_login).performClick();
		app.logIn("doctor", "123456");

		// Auto-login is ticked but no password is saved, so this start shows the form instead of
		// logging in: the login background is visible and the logo is gone.
		login = app.toLogin();
		assertEquals("doctor", ((EditText) login.findViewById(R.id.log_et_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.log_et_password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.auto_login)).isChecked());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_login_bg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_logo_imgview).getVisibility());
	}

	@Test
	public void refusesEmptyFieldsAnUnknownUserAndAWrongPassword() throws Exception {
		app.toLogin();
		type("doctor", "");
		// An empty field is refused at once with a dialog, with no wait. The unknown-user dialog
		// below comes only after the service answers, so the old dialog is reset first and the
		// wait sees only a new one.
		assertEquals("请输入登录信息！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.reset();
		type("nobody", "123456");
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("用户不存在!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		type("doctor", "wrong");
		app.waitFor(() -> "登录失败，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.current.isFinishing());
	}
}
