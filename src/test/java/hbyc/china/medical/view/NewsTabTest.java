/*
 * Exercises the news tab and the screens it opens against the server used by AppDriver. newsTab
 * logs in, opens tab 0 and waits for the first page. The helpers then unwrap the list's header
 * adapter to reach NewsListAdapter, shift row indexes past the header views, take the intents the
 * application started and build touch events with several pointers. Failures are produced by
 * adding method names to AppDriver.server.failing, or by clearing the active network.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hbyc.china.medical.adapter.NewsListAdapter;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.News;
import hbyc.china.medical.util.DBHelper;
import hbyc.china.medical.widget.ZoomState;

/** The news tab: list, types, specials, search, special detail, collect and share, news detail, image zoom. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

	private final AppDriver app = new AppDriver();
	/**
	 * Set by newsTab, which every test calls first; the list helpers below depend on both fields.
	 */
	private NewsListActivity news;
	private ListView list;

	/** Logs in as doctor and opens the main tabs' first tab; waits for page one. */
	private void newsTab() throws Exception {
		news = (NewsListActivity) app.toTab(0);
		list = (ListView) news.findViewById(R.id.news_list);
		app.waitFor(() -> rows(list).getCount() > 0);
	}

	private static NewsListAdapter rows(ListView l) {
		// The list has header views, so getAdapter returns a HeaderViewListAdapter; the data rows
		// live in the NewsListAdapter it wraps.
		return (NewsListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Gives the data rows' ids as one string, such as "[1005, 1006, 1007, 1008]", for a one-line
	 * comparison.
	 */
	private static String ids(ListView l) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(l).getCount(); i++) {
			ids.add(((News) rows(l).getItem(i)).getId());
		}
		return ids.toString();
	}

	/** Clicks the list's row i (its data rows come after its headers), as the list does on a tap. */
	private static void click(ListView l, int i) {
		// Data row i comes after the headers; with one header, row 0 is position 1. click(l, -1)
		// therefore lands on the last header, which the special detail test uses.
		int position = i + l.getHeaderViewsCount();
		l.performItemClick(null, position, l.getAdapter().getItemId(position));
	}

	private static Intent started() {
		// Each call takes the next started intent off the queue and returns null when none is
		// left, so every click is checked exactly once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int collected(Context context, String id) {
		// Counts the collect-table rows for the id: 1 after a collect, and still 1 after
		// collecting twice. The cursor and the helper are closed before returning.
		DBHelper db = new DBHelper(context);
		android.database.Cursor c = db.getSourceById(id);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** The page that the detail wrote and loaded in its WebView. */
	private String page(View detail) throws Exception {
		final WebView web = (WebView) detail.findViewById(R.id.urlwebview);
		app.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return new String(Files.readAllBytes(new File(shadowOf(web).getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
	}

	/** The share chooser's text, from the share stand-in. */
	private static String shared() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds one x,y pair per pointer, so n is the pointer count and the pointer ids run 0
		// to n-1. For example, (50, 150, 250, 150) gives two pointers at x 50 and x 250.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, pressure and size are 1, and meta state,
		// buttons and flags are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Pulls the news list down from its top and lets go. */
	private void pull() {
		// Presses at y 5, moves in 25-pixel steps from 30 to 380, then releases at 400: a drag of
		// 395 pixels from the list's top.
		touch(list, MotionEvent.ACTION_DOWN, 100, 5);
		for (int y = 30; y <= 400; y += 25) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, 400);
	}

	private Button more() {
		// For the last position the wrapper returns the footer view itself, not a new one, so the
		// button read here is the live footer button.
		return (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.more_id);
	}

	private int titleColour(int i) {
		// Builds row i's view just to read its title colour, which differs for news already read.
		return ((TextView) rows(list).getView(i, null, list).findViewById(R.id.newitem_title)).getCurrentTextColor();
	}

	@Test
	public void listShowsPageOneWithReadRowsInReadColoursAndPullsToRefresh() throws Exception {
		newsTab();
		// Page one holds 20 rows. The fourth row, index 3, has no thumbnail, so its image view is
		// gone.
		assertEquals(20, rows(list).getCount());
		View first = rows(list).getView(0, null, list);
		assertEquals("医学继续教育项目申报工作启动", text(first, R.id.newitem_title));
		assertEquals("申报将通过线上平台进行。", text(first, R.id.newitem_info));
		assertEquals("2024-06-21", text(first, R.id.newItem_createDate));
		final android.widget.ImageView thumb = (android.widget.ImageView) first.findViewById(R.id.news_header_image);
		app.waitFor(() -> thumb.getDrawable() != null);
		assertEquals(View.GONE, rows(list).getView(3, null, list).findViewById(R.id.news_header_image).getVisibility());

		// Opening news 1021 marks it read. After the pull reloads the list, row 0 shows the read
		// colour and row 2 stays normal.
		click(list, 0);
		assertEquals("1021", started().getStringExtra("newsid"));
		final Object before = rows(list).getItem(0);
		pull();
		// The reload is detected by the first row's object changing identity, since the ids stay
		// the same.
		app.waitFor(() -> rows(list).getItem(0) != before);
		assertEquals(news.getResources().getColor(R.color.title_readed_color), titleColour(0));
		assertEquals(news.getResources().getColor(R.color.title_normal_color), titleColour(2));
	}

	@Test
	public void moreLoadsTheLastPageSaysThereIsNoMoreAndIsReadyAgainAfterAReload() throws Exception {
		newsTab();
		more().performClick();
		// The last page adds 4 rows to make 24. The footer then reads as no more and stops taking
		// clicks; row 20 is the first row of that page.
		app.waitFor(() -> rows(list).getCount() == 24);
		assertEquals("没有更多", more().getText().toString());
		assertFalse(more().isClickable());
		click(list, 20);
		assertEquals("1023", started().getStringExtra("newsid"));
		pull();
		// A pull goes back to a single 20-row page and makes the more button usable again.
		app.waitFor(() -> rows(list).getCount() == 20);
		assertEquals("更多", more().getText().toString());
		more().performClick();
		app.waitFor(() -> rows(list).getCount() == 24);
		// News 1023 was opened above, so its row keeps the read colour after the reload.
		assertEquals(news.getResources().getColor(R.color.title_readed_color), titleColour(20));
	}

	@Test
	public void moreThatFailsIsReadyToAskForTheSamePageAgainWhoseRowsShareTheirLinks() throws Exception {
		newsTab();
		// The server fails this method until the list is cleared in finally, so only the first
		// click fails and the second succeeds.
		AppDriver.server.failing.add("GetNewsListToJSONWithSpecial");
		try {
			more().performClick();
			app.waitFor(() -> more().getVisibility() == View.VISIBLE && more().isClickable());
		} finally {
			AppDriver.server.failing.clear();
		}
		// After the failure the loading indicator is hidden and no rows are added. The retry
		// therefore asks for the same page and ends with 24 rows.
		assertEquals(View.GONE, ((View) more().getParent()).findViewById(R.id.load_id).getVisibility());
		assertEquals(20, rows(list).getCount());
		more().performClick();
		app.waitFor(() -> rows(list).getCount() == 24);
		// Scrolls row 20 into view and lets layout run before the long press picks menu item 1.
		// The shared text must end with that row's own link.
		list.setSelection(list.getHeaderViewsCount() + 20);
		app.idle(0);
		app.longPress(list, 20, 1);
		assertTrue(shared().endsWith("/MedicalForum/NewsShow.aspx?NewsID=1023"));
	}

	@Test
	public void typePopupSwitchesTheTypeAndReloads() throws Exception {
		newsTab();
		View header = news.findViewById(R.id.news_header);
		header.findViewById(R.id.top_btn_left).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View type = pop.getContentView().findViewById(R.id.news_type_zhongliu);
		type.performClick();
		assertFalse(pop.isShowing());
		// The chosen type's page holds four rows. The header title changes and the header image
		// hides.
		app.waitFor(() -> rows(list).getCount() == 4);
		assertEquals("[1005, 1006, 1007, 1008]", ids(list));
		assertEquals("肿瘤", text(header, R.id.top_title_text));
		assertEquals(View.GONE, header.findViewById(R.id.top_image_header).getVisibility());
		// The chosen entry gets the selected background, and the all-types entry goes back to the
		// plain one.
		assertEquals(R.drawable.pop_text_bg_select, shadowOf(type.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pop_text_bg,
				shadowOf(pop.getContentView().findViewById(R.id.news_type_all).getBackground()).getCreatedFromResId());
	}

	@Test
	public void specialsHeaderTurnsAndOpensItsSpecialAsDoesASpecialRow() throws Exception {
		newsTab();
		Gallery gallery = (Gallery) news.findViewById(R.id.gallery_focus_picutre);
		LinearLayout dots = (LinearLayout) news.findViewById(R.id.linearlayout_focus_picutre_icon);
		// Two specials give two dots. The first special is selected at the start.
		app.waitFor(() -> dots.getChildCount() == 2);
		assertEquals("高血压防治专题", text(news.getWindow().getDecorView(), R.id.text_focus_picutre_title));
		assertEquals(R.drawable.focus_icon_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Advancing the clock 5 seconds turns the gallery to the second special. The title and the
		// selected dot follow it.
		app.idle(5000);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("糖尿病管理专题", text(news.getWindow().getDecorView(), R.id.text_focus_picutre_title));
		assertEquals(R.drawable.focus_icon_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// Gallery item 0 opens the special detail for special 1. List row 1 is a special row and
		// opens the same special.
		gallery.performItemClick(null, 0, 0);
		Intent special = started();
		assertEquals(SpeciaDetailActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("specialid"));
		click(list, 1);
		assertEquals("1", started().getStringExtra("specialid"));

		// once the tab is gone, its specials turn no more
		app.controller.pause().stop().destroy();
		assertTrue(news.isDestroyed());
		// After destroy, the same 5-second advance leaves the selection at 1, so the turning
		// stopped with the activity.
		app.idle(5000);
		assertEquals(1, gallery.getSelectedItemPosition());
	}

	@Test
	public void searchPageFindsByKeywordAndOpensTheDetail() throws Exception {
		newsTab();
		news.findViewById(R.id.news_header).findViewById(R.id.top_btn_right).performClick();
		// The right header button opens the options menu, in which item id 1 is search.
		android.view.MenuItem search = shadowOf(news).getOptionsMenu().findItem(1);
		assertEquals("搜索", search.getTitle().toString());
		news.onOptionsItemSelected(search);
		// Choosing search flips the view flipper to child 1, the search page.
		assertEquals(1, ((android.widget.ViewFlipper) news.findViewById(R.id.viewFlippernews)).getDisplayedChild());
		((EditText) news.findViewById(R.id.ed_news_search)).setText("高血压");
		news.findViewById(R.id.news_search_btn).performClick();
		final ListView found = (ListView) news.findViewById(R.id.ss_newslistview);
		app.waitFor(() -> found.getAdapter().getCount() == 3);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			ids.add(((News) found.getAdapter().getItem(i)).getId());
		}
		assertEquals("[1001, 1002, 1024]", ids.toString());
		// Position 1 of the result list is the second result, news 1002.
		found.performItemClick(null, 1, 1);
		Intent detail = started();
		assertEquals(NewsDetaildActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("newsid"));
	}

	@Test
	public void specialDetailListsItsNewsOpensCollectsAndShares() throws Exception {
		newsTab();
		click(list, 1);
		SpeciaDetailActivity special = (SpeciaDetailActivity) app.follow();
		final ListView items = (ListView) special.findViewById(R.id.special_details_list);
		app.waitFor(() -> rows(items).getCount() == 3);
		assertEquals("[1001, 1002, 1024]", ids(items));
		assertEquals("高血压防治专题", text(special.getWindow().getDecorView(), R.id.text_focus_picutre_title));
		// -1 maps onto the last header, which starts nothing.
		click(items, -1);
		assertEquals(null, started());
		click(items, 1);
		Intent detail = started();
		assertEquals(NewsDetaildActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("newsid"));
		// Long-pressing row 0 and picking item 0 collects the news, and item 1 shares it, with
		// text starting with the news title.
		app.longPress(items, 0, 0);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(special, "1001"));
		app.longPress(items, 0, 1);
		assertTrue(shared().startsWith("专家解读：高血压患者如何科学监测血压"));
	}

	@Test
	public void specialDetailOfArticlesOpensTheArticle() throws Exception {
		newsTab();
		// Started directly with the article type extra, so its rows open article details instead
		// of news details.
		SpeciaDetailActivity special = (SpeciaDetailActivity) app.open(
				new Intent(news, SpeciaDetailActivity.class).putExtra("specialid", "3").putExtra("specialtype", "specialtype_article"));
		final ListView items = (ListView) special.findViewById(R.id.special_details_list);
		app.waitFor(() -> rows(items).getCount() == 2);
		assertEquals("[2002, 2003]", ids(items));
		click(items, 0);
		Intent detail = started();
		assertEquals(AriticleDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2002", detail.getStringExtra("newsid"));
	}

	@Test
	public void longPressCollectsAndDownloadsOrShares() throws Exception {
		newsTab();
		app.longPress(list, 0, 0);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(news, "1021"));
		// Collecting also writes the news to files/cache/news_<id>.text. The file appears later,
		// hence the wait.
		final File saved = new File(news.getFilesDir(), "cache/news_1021.text");
		app.waitFor(saved::exists);
		app.longPress(list, 0, 2);
		assertTrue(shared().startsWith("医学继续教育项目申报工作启动"));
	}

	@Test
	public void collectingTwiceSaysItIsCollectedAlready() throws Exception {
		newsTab();
		app.longPress(list, 0, 0);
		app.longPress(list, 0, 0);
		// The second collect gives the already-collected toast and adds no second row.
		assertEquals("您已收藏本条新闻！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(news, "1021"));
	}

	@Test
	public void detailShowsTheBodyCommentsRelatedNewsFullScreenCollectAndShare() throws Exception {
		newsTab();
		click(list, 0);
		NewsDetaildActivity detail = (NewsDetaildActivity) app.follow();
		View root = detail.getWindow().getDecorView();
		assertTrue(page(root).contains("主管部门发布通知，鼓励各级医疗机构申报继续医学教育项目"));
		Button comments = (Button) root.findViewById(R.id.top_btn_right);
		// The comments button shows the count in parentheses. Clicking it opens the discussion
		// list for the same news id.
		assertTrue(comments.getText().toString().matches("评论\\(\\d+\\)"));
		comments.performClick();
		Intent discuss = started();
		assertEquals(DiscussListActivity.class.getName(), discuss.getComponent().getClassName());
		assertEquals("1021", discuss.getStringExtra("ID"));

		final LinearLayout related = (LinearLayout) root.findViewById(R.id.nd_related_container);
		// Three related news rows are added later. The first one opens news 1022.
		app.waitFor(() -> related.getChildCount() == 3);
		related.getChildAt(0).performClick();
		assertEquals("1022", started().getStringExtra("newsid"));

		// Full screen hides the header and footer. Back then brings the footer back, and the
		// activity stays open.
		root.findViewById(R.id.bt_fuscreen).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.detail_news_header).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.detail_news_footer).getVisibility());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, root.findViewById(R.id.detail_news_footer).getVisibility());

		// The detail's own collect gives a toast without the exclamation mark, and the news's
		// share text ends with its link.
		root.findViewById(R.id.bt_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(detail, "1021"));
		root.findViewById(R.id.bt_zhuanfa).performClick();
		assertTrue(shared().endsWith("/MedicalForum/NewsShow.aspx?NewsID=1021"));
	}

	@Test
	public void offlineACollectedNewsIsReadFromItsSavedCopy() throws Exception {
		newsTab();
		app.longPress(list, 0, 0);
		final File saved = new File(news.getFilesDir(), "cache/news_1021.text");
		app.waitFor(saved::exists);
		// A null active network means offline. Collected news 1021 opens from its saved copy,
		// while row 2, never collected, gives the data-failure toast.
		shadowOf((ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(list, 0);
		assertTrue(page(app.follow().getWindow().getDecorView()).contains("主管部门发布通知"));
		click(list, 2);
		app.follow();
		app.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void imageZoomLoadsThePictureZoomsDragsAndSaves() throws Exception {
		newsTab();
		click(list, 0);
		NewsDetaildActivity detail = (NewsDetaildActivity) app.follow();
		// the body's markup reaches the page as markup, its picture calling imageClick as the page's script defines it
		String page = page(detail.getWindow().getDecorView());
		String url = Cache.ip + "/images/body1021.png";
		assertTrue(page.contains("<p>主管部门发布通知，鼓励各级医疗机构申报继续医学教育项目，重点支持基层培训。</p><img src=\"" + url
				+ "\" onclick=\"imageClick(this.src)\">"));
		assertFalse(page.contains("&lt;"));
		((NewsDetaildActivity.DemoJavaScriptInterface) shadowOf((WebView) detail.findViewById(R.id.urlwebview))
				.getJavascriptInterface("JsUseJava")).clickOnAndroid(url);
		app.idle(0);
		ImageZoomActivity zoom = (ImageZoomActivity) app.follow();
		assertEquals(url, zoom.getIntent().getStringExtra("URL"));
		final View progress = zoom.findViewById(R.id.progress_large);
		app.waitFor(() -> progress.getVisibility() == View.GONE);
		View view = zoom.findViewById(R.id.zoomView);
		// The view's private mState is read by reflection to check zoom and pan.
		ZoomState state = ReflectionHelpers.getField(view, "mState");
		assertEquals(1f, state.getZoom(), 0.01f);
		// Pinch: the pointers start 100 pixels apart, at x 100 and 200, and end 200 apart, at 50
		// and 250. The distance doubles, so the zoom goes from 1 to 2.
		touch(view, MotionEvent.ACTION_DOWN, 100, 150);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
		touch(view, MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 250, 150);
		touch(view, MotionEvent.ACTION_UP, 50, 150);
		assertEquals(2f, state.getZoom(), 0.01f);
		// A one-finger drag of 50 pixels to the left moves panX above its centre value of 0.5.
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_MOVE, 100, 150);
		touch(view, MotionEvent.ACTION_UP, 100, 150);
		assertTrue(state.getPanX() > 0.5f);

		// Saving writes the picture under medical_images on external storage, using the URL's file
		// name.
		zoom.findViewById(R.id.zoom_header).findViewById(R.id.top_btn_right).performClick();
		app.waitFor(() -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "medical_images/body1021.png").length() > 0);
	}
}
