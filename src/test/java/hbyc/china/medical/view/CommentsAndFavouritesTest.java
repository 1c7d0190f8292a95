/*
 * Robolectric tests of comments and likes, writing a comment, the interaction tab and the
 * favourites tab, driven through AppDriver against its server. Helpers move like a user:
 * comments() taps the item's row in its tab (through its special if it belongs to one), waits for
 * the detail's count button and follows it, returning the controller so a test can drive the
 * comments screen's lifecycle. row() and position() poll lists whose data arrives asynchronously.
 * points() reads the doctor's point entries from the web service, so server-side effects are
 * checked by counting before and after an action. Shared static state (Cache.ip, the default
 * ProxySelector) is always restored in finally blocks so later tests reach the normal server.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.util.DBHelper;
import hbyc.sinov.net.HttpObject;

/** Comments and likes, writing a comment, the interaction tab and the favourites tab (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndFavouritesTest {

	/**
	 * Holds the current activity and its controller, which follow() moves to each newly started
	 * screen.
	 */
	private final AppDriver app = new AppDriver();
	/**
	 * Used for the favourites database and to read the intents the app starts.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/** The comments screen as the app reaches it: the item's row in the news or article tab, its detail, 评论(N). */
	private ActivityController<? extends Activity> comments(final String id, boolean article) throws Exception {
		// Tab 1 with its article list for articles, tab 0 with its news list for news.
		Activity detail = tap(app.toTab(article ? 1 : 0).findViewById(article ? R.id.article_list : R.id.news_list), id);
		if (detail instanceof SpeciaDetailActivity) {
			// a news of a special opens the special, whose row opens the news
			detail = tap(detail.findViewById(R.id.special_details_list), id);
		}
		final TextView button = (TextView) detail.findViewById(R.id.top_btn_right);
		// Waits until the button shows the loaded count, so the click reaches a ready detail
		// screen.
		app.waitFor(() -> button.getText().toString().startsWith("评论("));
		button.performClick();
		app.follow();
		// The controller of the comments screen, after follow() has moved to it.
		return app.controller;
	}

	/** Taps the list's row of the item, once it is there: the screen it opens. */
	private Activity tap(final View list, final String id) throws Exception {
		ListView rows = (ListView) list;
		// The adapter fills asynchronously, so this polls; the position is read once more because
		// the lambda cannot hand it out.
		app.waitFor(() -> position(rows, id) >= 0);
		int row = position(rows, id);
		// No row view is passed; the item id comes from the adapter, as a real tap would give it.
		rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
		return app.follow();
	}

	private static int position(ListView list, String id) {
		// Walks the adapter's items rather than the shown children, so a row scrolled out of view
		// is still found; items that are not News are skipped and -1 means not there yet.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof News && ((News) item).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The shown row of the list that has the text, once it is there. */
	private View row(ListView list, String text) throws Exception {
		// A one-element array lets the polling lambda hand the view out; if several shown rows
		// hold the text, the last one wins.
		View[] found = new View[1];
		app.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** How many point entries of the action doctor has. */
	private static int points(String action) {
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
		// of occurrences: "a点赞b点赞" splits into "a", "b", "" and gives 2.
		return AppDriver.webService("GetUserPointDtlListForUserToJSON", "userID", "1", "pageSize", "1000").split(action, -1).length - 1;
	}

	private void back(Activity activity) {
		// Only a key-down is sent, which is what the screens' back handling reacts to in these
		// tests.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newsCommentsShowAndALikeCountsOnceWithItsPoint() throws Exception {
		comments("1001", false);
		ListView list = app.current.findViewById(R.id.list_discuss);
		// The row's texts in view order: user, like count, like label, comment, time.
		assertEquals(Arrays.asList("nurse", "2", "赞", "很实用的血压监测建议，已转给科室同事。", "2024-06-20 10:15:00"),
				AppDriver.texts(row(list, "很实用的血压监测建议，已转给科室同事。")));
		// Points are counted before the like so the check holds whatever earlier tests left on the
		// server.
		int likes = points("点赞");
		View other = row(list, "家里老人正需要这些知识。");
		other.findViewById(R.id.btn_zan).performClick();
		app.waitFor(() -> ((TextView) other.findViewById(R.id.tv_zan)).getText().toString().equals("1"));
		assertEquals("赞成功！", ShadowToast.getTextOfLatestToast());
		// The point entry reaches the server asynchronously, so this polls for it.
		app.waitFor(() -> points("点赞") == likes + 1);

		other.findViewById(R.id.btn_zan).performClick();
		// The second like is refused on the spot with a toast.
		assertEquals("您已经赞过了，不能再赞咯！", ShadowToast.getTextOfLatestToast());
		View refresh = app.current.findViewById(R.id.top_btn_right);
		refresh.performClick();
		// The refresh button animates while the list reloads, and the animation is cleared once
		// the reload is done.
		assertTrue(refresh.getAnimation() != null);
		app.waitFor(() -> refresh.getAnimation() == null);
		assertEquals("1", ((TextView) row(list, "家里老人正需要这些知识。").findViewById(R.id.tv_zan)).getText().toString());
		// After the reload the count is still 1 and no second point was added, so the refused like
		// was never sent.
		assertEquals(likes + 1, points("点赞"));
	}

	@Test
	public void aSecondLikeOfACommentLikedBeforeIsRefusedAndNotSent() throws Exception {
		comments("2004", true);
		View liked = row((ListView) app.current.findViewById(R.id.list_discuss), "降压目标的讨论很有启发。");
		int likes = points("点赞");
		liked.findViewById(R.id.btn_zan).performClick();
		assertEquals("您已经赞过了，不能再赞咯！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) liked.findViewById(R.id.tv_zan)).getText().toString());
		// The server still holds the count of 2, confirming nothing was sent.
		assertTrue(AppDriver.webService("GetArticleCommentToJSON2", "articleID", "2004", "userID", "1").contains("\"GoodTimes\":\"2\""));
		assertEquals(likes, points("点赞"));
	}

	@Test
	public void aSentCommentEarnsItsPointsAndShowsInTheList() throws Exception {
		ActivityController<? extends Activity> list = comments("2010", true);
		app.current.findViewById(R.id.tianjia_discuss).performClick();
		// Stopping the comments screen as the write screen would cover it means the later restart
		// runs its start again and reloads the list.
		list.pause().stop();
		Activity write = app.follow();
		// nanoTime makes the text unique, so row() finds this comment and not one left by an
		// earlier run.
		String text = "指南解读很清楚 " + System.nanoTime();
		int comments = points("发表评论");
		((EditText) write.findViewById(R.id.et_bianji)).setText(text);
		// A device refuses network calls on the main thread (StrictMode), Robolectric's host doesn't: note them.
		Thread main = Looper.getMainLooper().getThread();
		List<String> onMain = new CopyOnWriteArrayList<String>();
		ProxySelector direct = ProxySelector.getDefault();
		// The selector sees the URI of every URL connection; it notes only UserPointAdd calls made
		// on the main thread and hands every URI to the old selector, so routing is unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == main && uri.getPath().endsWith("/UserPointAdd")) {
					onMain.add(uri.getPath());
				}
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			write.findViewById(R.id.bt_bianji).performClick();
			// The write screen finishes once the post has succeeded.
			app.waitFor(() -> write.isFinishing());
			assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
			app.waitFor(() -> points("发表评论") == comments + 1);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// An empty list proves the points call never ran on the main thread.
		assertEquals(Arrays.asList(), onMain);

		list.restart().resume();
		// Set by hand, since returning to the comments screen starts nothing that follow() could
		// pick up.
		app.current = list.get();
		// The first text of the row is the user name, here the logged-in doctor.
		assertEquals("doctor", AppDriver.texts(row((ListView) app.current.findViewById(R.id.list_discuss), text)).get(0));
	}

	@Test
	public void anEmptyCommentSendsNothing() throws Exception {
		comments("1005", false);
		app.current.findViewById(R.id.tianjia_discuss).performClick();
		Activity write = app.follow();
		// Split pieces are compared before and after, so their exact relation to the number of
		// comments does not matter.
		int toasts = ShadowToast.shownToastCount(), sent = AppDriver.webService("GetNewsCommentToJSON2", "newsID", "1005").split("NewsCommentID").length;
		((EditText) write.findViewById(R.id.et_bianji)).setText("   ");
		write.findViewById(R.id.bt_bianji).performClick();
		// Gives any send a second to happen before checking that none did.
		app.idle(1000);
		assertFalse(write.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(sent, AppDriver.webService("GetNewsCommentToJSON2", "newsID", "1005").split("NewsCommentID").length);
	}

	@Test
	public void aCommentAnsweredWithoutTheServicesEnvelopeSaysItFailed() throws Exception {
		comments("1005", false);
		app.current.findViewById(R.id.tianjia_discuss).performClick();
		Activity write = app.follow();
		((EditText) write.findViewById(R.id.et_bianji)).setText("家用血压计该怎么选？");
		String ip = Cache.ip;
		// The restore in finally keeps every later test on the normal server even if an assertion
		// fails.
		Cache.ip = Cache.userIp + "/cms/user/loginUser.dhtml?"; // its reply to the post is a bare "null"
		try {
			write.findViewById(R.id.bt_bianji).performClick();
			// The progress dialog is up right after the click, while the post runs.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			app.waitFor(() -> !progress.isShowing());
		} finally {
			Cache.ip = ip;
		}
		assertEquals("评论失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	@Test
	public void interactionTabShowsTheUsersPageAndBackStepsBackThenAsksToQuit() throws Exception {
		Activity tab = app.toTab(2);
		assertTrue(tab instanceof InteractionActivity);
		WebView web = tab.findViewById(R.id.wv_hd);
		ShadowWebView shadow = shadowOf(web);
		// The page loads asynchronously after the tab opens.
		app.waitFor(() -> shadow.getLastLoadedUrl() != null);
		String url = Cache.ip + "/MedicalForum/InteractionShow/InteractionMain.aspx?UserID=1";
		assertEquals(url, shadow.getLastLoadedUrl());
		// Posts to the same address directly to check what the page holds for user 1.
		assertTrue(HttpObject.sendPostRequest(url, null, "utf-8").contains("王医生，欢迎参与互动交流"));

		// Two history entries give the web view a page to go back to.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "&page=2");
		// The latest dialog before the back press, to show that the first press opens none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		back(tab);
		// The first back steps back in the web view instead of asking to quit.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		// With the history stepped back, the second back asks to quit.
		back(tab);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出医学论坛报吗?", shadowOf(quit).getTitle().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so the finish takes effect.
		app.idle(0);
		assertTrue(tab.isFinishing());
	}

	/** Two favourites put as the detail screens' collect buttons put them: news 1001, then article 2002. */
	private ListView favourites() throws Exception {
		// Writes straight to the database with the same calls and types the detail screens use.
		DBHelper db = new DBHelper(context);
		db.insertCollect("1001", "专家解读：高血压患者如何科学监测血压", "2024-06-20", "家庭血压监测已成为高血压管理的重要环节。",
				"2024-07-01 08:00:00", DBHelper.TYPE_NEWS);
		db.insertCollect("2002", "晚期非小细胞肺癌靶向治疗疗效分析", "2024-06-01", "回顾分析一组晚期非小细胞肺癌患者靶向治疗的疗效与安全性。",
				"2024-07-02 09:30:00", DBHelper.TYPE_ARTICLE);
		db.close();
		ListView list = app.toTab(3).findViewById(R.id.list_collect);
		// Polls until both rows are shown.
		app.waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	@Test
	public void favouritesShowNewestFirstOpenTheirDetailAndShare() throws Exception {
		ListView list = favourites();
		// The article, collected later, comes first: rows are newest first by collected time.
		assertEquals(Arrays.asList("晚期非小细胞肺癌靶向治疗疗效分析", "2024-06-01", "收藏于:2024-07-02 09:30:00"), AppDriver.texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("专家解读：高血压患者如何科学监测血压", "2024-06-20", "收藏于:2024-07-01 08:00:00"), AppDriver.texts(list.getChildAt(1)));

		// Each row opens the detail screen of its type, passing its id as "newsid".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(context).getNextStartedActivity();
		assertEquals(AriticleDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2002", detail.getStringExtra("newsid"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		detail = shadowOf(context).getNextStartedActivity();
		assertEquals(NewsDetaildActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("newsid"));

		app.longPress(list, 1, 1);
		Intent chooser = shadowOf(context).getNextStartedActivity();
		// Sharing starts a chooser; the actual share intent is inside it as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("专家解读：高血压患者如何科学监测血压"));
	}

	@Test
	public void deletingOneOfTwoFavouritesLeavesTheOther() throws Exception {
		ListView list = favourites();
		// A long press on the first row ends here in deleting the article, leaving the news.
		app.longPress(list, 0, 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		app.waitFor(() -> list.getChildCount() == 1);
		assertEquals("专家解读：高血压患者如何科学监测血压", AppDriver.texts(list.getChildAt(0)).get(0));
		DBHelper db = new DBHelper(context);
		Cursor left = db.getCollected();
		// The database holds one favourite too, not just the list; the cursor and helper are
		// closed after.
		assertEquals(1, left.getCount());
		left.close();
		db.close();
	}
}
