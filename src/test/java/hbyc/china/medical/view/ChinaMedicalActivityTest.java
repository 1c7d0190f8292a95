package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChinaMedicalActivityTest {

	private final AppDriver app = new AppDriver();

	private SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	@Test
	public void firstUseOpensTheGuideWhoseButtonRecordsItAndOpensLogin() throws Exception {
		assertTrue(app.launch() instanceof ChinaMedicalActivity);
		app.idle(2500);
		assertTrue(app.follow() instanceof FreshSupportActivity);
		app.current.findViewById(R.id.start_btn).performClick();
		assertFalse(user().getBoolean(MedicAppLication.SP_FIRST_USED, true));
		assertTrue(app.follow() instanceof LoginActivity);
	}

	@Test
	public void laterUseOpensLoginAfterTheSplash() throws Exception {
		user().edit().putBoolean(MedicAppLication.SP_FIRST_USED, false).commit();
		app.launch();
		app.idle(2500);
		assertEquals(LoginActivity.class, app.follow().getClass());
	}
}
