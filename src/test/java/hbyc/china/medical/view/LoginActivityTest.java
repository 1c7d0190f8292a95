package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final AppDriver app = new AppDriver();

	@Test
	public void logsInAndOpensTheTabs() throws Exception {
		app.toLogin();
		assertEquals(MainTabActivity.class, app.logIn("doctor", "123456").getClass());
	}
}
