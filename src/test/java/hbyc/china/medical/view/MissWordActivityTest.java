/*
 * Opens the forgotten-password screen from the login screen. It checks the prompt given for an
 * empty email, then the service's answer and a failed connection. Cache.ip is pointed at a path
 * the service lacks and restored in finally, so later code reaches the server again.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import hbyc.china.medical.domain.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MissWordActivityTest {

	private final AppDriver app = new AppDriver();

	@Test
	public void asksForTheEmailThenShowsTheServiceAnswer() throws Exception {
		app.toLogin().findViewById(R.id.log_fogect).performClick();
		app.follow().findViewById(R.id.findPassWord).performClick();
		assertEquals("请输入您注册邮箱账号", ShadowToast.getTextOfLatestToast());
		((EditText) app.current.findViewById(R.id.putEmail)).setText("doctor@example.com");
		app.current.findViewById(R.id.findPassWord).performClick();
		app.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("doctor@example.com"));
		// Exactly two toasts so far: the empty-email prompt and the service's answer.
		assertTrue(ShadowToast.shownToastCount() == 2);
		// a failed connection (the service has no such address) is told too
		String ip = Cache.ip;
		Cache.ip = ip + "/none";
		try {
			app.current.findViewById(R.id.findPassWord).performClick();
			app.waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Cache.ip = ip;
		}
	}
}
