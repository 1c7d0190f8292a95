/*
 * Tests of the password change screen, reached from the login screen's back button. change() fills
 * the old, new and repeated password, clicks commit and returns the alert's title, prefixed with
 * "later: " when no alert was up right after the click. The service's answers (success, failure on
 * a wrong old password) therefore always read "later: ", while a mismatch or empty field is
 * refused at once. The tests run the change and back again so the account keeps its password for
 * other tests.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest {

	private final AppDriver app = new AppDriver();

	/** The title of the answer; "later: " before it when it came after the click had returned, from the service. */
	private String change(String old, String password, String again) throws Exception {
		// Clears earlier alerts, so the check after the click sees only this click's answer.
		ShadowAlertDialog.reset();
		((EditText) app.current.findViewById(R.id.et_oldPWD)).setText(old);
		((EditText) app.current.findViewById(R.id.et_newPWD)).setText(password);
		((EditText) app.current.findViewById(R.id.et_rNewPWD)).setText(again);
		app.current.findViewById(R.id.bt_commit).performClick();
		// Read before waiting: a dialog already here came synchronously from the click.
		String when = ShadowAlertDialog.getLatestAlertDialog() == null ? "later: " : "";
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return when + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void changesThePasswordOfTheSessionsUser() throws Exception {
		app.toLogin();
		app.logIn("student", "123456");
		app.toLogin().findViewById(R.id.btn_log_back).performClick();
		assertEquals(EditPwdActivity.class, app.follow().getClass());
		// the service is asked on a thread of its own, so the main thread (the screen) never waits on it
		assertEquals("later: 修改成功", change("123456", "654321", "654321"));
		// Fails because the old password was just changed away from 123456.
		assertEquals("later: 修改密码失败", change("123456", "111111", "111111"));
		// Changes it back so other tests can still log in with 123456.
		assertEquals("later: 修改成功", change("654321", "123456", "123456"));
	}

	@Test
	public void refusesAMismatchAndEmptyFields() throws Exception {
		app.toLogin().findViewById(R.id.btn_log_back).performClick();
		app.follow();
		assertEquals("两次输入的密码不相同！请重新输入！", change("123456", "1", "2"));
		assertEquals("请输入您需要修改的信息", change("", "1", "1"));
	}
}
