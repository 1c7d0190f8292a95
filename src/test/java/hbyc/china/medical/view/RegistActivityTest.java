/*
 * Opens the registration screen from the login screen before each test. register fills the form,
 * submits it and returns the title of the dialog that answers. A successful registration must lead
 * back to the login screen, where the new account logs in. Refusals arrive as dialog titles.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	private final AppDriver app = new AppDriver();

	@Before
	public void openFromTheLoginScreen() throws Exception {
		app.toLogin().findViewById(R.id.log_register).performClick();
		app.follow();
	}

	private String register(String name, String password, String again) throws Exception {
		// Reset so that the wait below sees only the dialogs of this submit.
		ShadowAlertDialog.reset();
		((EditText) app.current.findViewById(R.id.reg_et_emil)).setText(name);
		((EditText) app.current.findViewById(R.id.reg_et_username)).setText("赵医生");
		((EditText) app.current.findViewById(R.id.reg_et_password)).setText(password);
		((EditText) app.current.findViewById(R.id.reg_et_agpassword)).setText(again);
		((EditText) app.current.findViewById(R.id.reg_et_youxiang)).setText(name + "@example.com");
		app.current.findViewById(R.id.reg_login).performClick();
		// the progress dialog shows first, untitled, while the service answers
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		// The title is read only once it is non-empty, so the untitled progress dialog is never
		// returned.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void registersAndGoesBackToLogIn() throws Exception {
		// nanoTime makes the name unused. A taken name would get the refusal that the last test
		// checks for "doctor".
		String name = "zhao" + System.nanoTime();
		assertEquals("注册成功！点击跳转登陆页面。", register(name, "secret", "secret"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, app.follow().getClass());
		assertEquals(MainTabActivity.class, app.logIn(name, "secret").getClass());
	}

	@Test
	public void refusesAMismatchEmptyFieldsAndATakenName() throws Exception {
		assertEquals("两次输入的密码不相同！请重新输入！", register("zhao", "secret", "other"));
		// An empty name gets the empty-fields title. "doctor" already exists, so it gets the
		// taken-name title.
		assertEquals("用户名、密码！请重新输入！！", register("", "secret", "secret"));
		assertEquals("该用户名已经被使用！", register("doctor", "secret", "secret"));
	}
}
