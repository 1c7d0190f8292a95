package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hbyc.china.medical.domain.Cache;
import hbyc.sinov.net.HttpObject;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private final AppDriver app = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the settings tab's row as the user: the screen it started. */
	private Activity row(String user, int row) throws Exception {
		SetActivityTest.settings(app, user).findViewById(row).performClick();
		return app.follow();
	}

	/** Registers a new user (password 123456) with a full profile on the stand-in service: its name. */
	private static String register() {
		String name = "u8_" + System.nanoTime();
		Map<String, String> f = new HashMap<String, String>();
		String[] kv = { "un", name, "pwd", "123456", "name", "赵医生", "company", "省人民医院", "department", "儿科", "tel", "13700000000",
				"email", name + "@example.com" };
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		assertTrue(HttpObject.sendPostRequest(Cache.userIp + "/cms/user/registUser.dhtml?", f, "utf-8").contains("\"1\""));
		return name;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The title bar's certification button, once the status has come. */
	private Button certify(Activity info) throws InterruptedException {
		final Button button = (Button) info.findViewById(R.id.user_info_header).findViewById(R.id.top_btn_right);
		app.waitFor(() -> button.getVisibility() == View.VISIBLE);
		return button;
	}

	/** Taps the certification button and enters the number in its dialog. */
	private void apply(Button certify, String number) {
		certify.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle(0);
	}

	@Test
	public void userInfoShowsTheStoredProfileThePointsFromTheServiceAndCertifiedStatus() throws Exception {
		final Activity info = row("doctor", R.id.set_userinfo);
		assertEquals("doctor 王医生 市第一人民医院 心内科 13800000001 doctor@example.com",
				String.join(" ", text(info, R.id.info_et_username), text(info, R.id.info_et_realname), text(info, R.id.info_et_danwei),
						text(info, R.id.info_et_keshi), text(info, R.id.info_et_dianhua), text(info, R.id.info_et_youjian)));
		app.waitFor(() -> text(info, R.id.info_et_jifen).length() > 0);
		assertEquals(AppDriver.webService("GetUserTotalPoint", "userID", "1"), text(info, R.id.info_et_jifen));
		Button certify = certify(info);
		assertEquals("已认证", certify.getText().toString());
		assertFalse(certify.isEnabled());
		info.findViewById(R.id.info_jifen).performClick();
		Intent points = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MingXiActivity.class.getName(), points.getComponent().getClassName());
		assertEquals(text(info, R.id.info_et_jifen), points.getStringExtra("jifen"));
	}

	@Test
	public void pointsShowTheTotalTheUsersGoodsPageAndTheRules() throws Exception {
		final Activity info = row("doctor", R.id.set_userinfo);
		app.waitFor(() -> text(info, R.id.info_et_jifen).length() > 0);
		info.findViewById(R.id.info_jifen).performClick();
		Activity points = app.follow();
		assertEquals("您当前的积分为：" + text(info, R.id.info_et_jifen), text(points, R.id.currentJF));
		assertEquals(Cache.ip + "/MedicalForum/ExchangeGoodsShow/View/ExchangeGoodsList.aspx?UserID=1",
				shadowOf((WebView) points.findViewById(R.id.jifenshopwebview)).getLastLoadedUrl());
		points.findViewById(R.id.ruhe).performClick();
		assertEquals(JFRuleActivity.class, app.follow().getClass());
	}

	@Test
	public void pendingCertificationSaysAlreadyApplied() throws Exception {
		Button certify = certify(row("nurse", R.id.set_userinfo));
		assertEquals("认证", certify.getText().toString());
		certify.performClick();
		assertEquals("已提交申请", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedCertificationAsksToApplyAgain() throws Exception {
		Button certify = certify(row("student", R.id.set_userinfo));
		assertTrue(certify.isEnabled());
		assertEquals("认证申请失败，请重新提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void refusedCertificationComingAfterTheUserLeftShowsNoDialog() throws Exception {
		Activity info, set = SetActivityTest.settings(app, "student");
		// the stand-in serves one call at a time: holding it, the user leaves before the status comes
		synchronized (AppDriver.server) {
			set.findViewById(R.id.set_userinfo).performClick();
			info = app.follow();
			info.findViewById(R.id.user_info_header).findViewById(R.id.top_btn_left).performClick();
		}
		certify(info);
		assertTrue(info.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void uncertifiedUserSubmitsANumberButNotAnEmptyOne() throws Exception {
		Button certify = certify(row(register(), R.id.set_userinfo));
		apply(certify, "");
		assertEquals("证书编码不能为空", ShadowToast.getTextOfLatestToast());
		// a number of spaces passes the screen, and the service refuses it: the user may apply again
		apply(certify, " ");
		app.waitFor(() -> "提交申请失败".equals(ShadowToast.getTextOfLatestToast()));
		apply(certify, "110101199001010011");
		app.waitFor(() -> "提交申请成功".equals(ShadowToast.getTextOfLatestToast()));
		String uid = String.valueOf(context.getSharedPreferences("USER", 0).getInt("uid", 0));
		assertEquals("{\"authStatus\":\"-2\"}", AppDriver.webService("GetUserAuthStatus", "userID", uid));
		certify.performClick();
		assertEquals("已提交申请", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editProfileShowsTheStoredFieldsAndSavesToTheService() throws Exception {
		Activity edit = row(register(), R.id.set_modifyuserinfo);
		assertEquals("赵医生 省人民医院 儿科 13700000000", String.join(" ", text(edit, R.id.chang_et_username),
				text(edit, R.id.chang_et_danwei), text(edit, R.id.chang_et_keshi), text(edit, R.id.chang_et_dianhua)));
		((EditText) edit.findViewById(R.id.chang_et_dianhua)).setText("13911112222");
		// the stand-in serves one call at a time: while it is held, the click waits on no reply
		synchronized (AppDriver.server) {
			edit.findViewById(R.id.chang_login).performClick();
		}
		app.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13911112222", context.getSharedPreferences("USER", 0).getString("tel", ""));
		Map<String, String> id = new HashMap<String, String>();
		id.put("id", context.getSharedPreferences("USER", 0).getString("nid", ""));
		assertTrue(HttpObject.sendPostRequest(Cache.userIp + "/cms/user/findByIdUser.dhtml?", id, "utf-8").contains("\"tel\":\"13911112222\""));
	}
}
