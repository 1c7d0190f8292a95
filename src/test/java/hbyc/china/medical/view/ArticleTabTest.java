/*
 * Robolectric tests of the article tab. Each test starts the app afresh through AppDriver, logs
 * in, switches to the second main tab, then acts as a user would and checks the results against
 * MedicalServer's data. Helpers read list rows through the adapter (ids, rows, tap), choose
 * options-menu entries by title, and take started intents off Robolectric's list (next,
 * assertOpensDetail). A screen that a tap starts is opened only when a test calls app.follow.
 * Loads finish on the app's own threads, so the tests wait with app.waitFor rather than a fixed
 * idle.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hbyc.china.medical.domain.Athor;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.News;

@RunWith(RobolectricTestRunner.class)
public class ArticleTabTest {

	/**
	 * The 14 article ids of the first page, in the order the list shows them; several tests
	 * compare against it.
	 */
	private static final List<String> ALL = Arrays.asList("2014", "2013", "2004", "2002", "2001", "2009", "2005", "2003",
			"2012", "2011", "2007", "2006", "2010", "2008");

	/**
	 * JUnit makes one instance per test method, so each test builds its own driver and its own app
	 * start.
	 */
	private final AppDriver app = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the app as doctor, opens the second main tab and waits for its first page. */
	private ArticleListActivity articles() throws Exception {
		app.toTab(1);
		final ListView list = (ListView) app.current.findViewById(R.id.article_list);
		// The list fills asynchronously; an empty id list means the first page has not arrived
		// yet.
		app.waitFor(() -> ids(list).size() > 0);
		return (ArticleListActivity) app.current;
	}

	/** The article ids of a list's rows, in order. */
	private static List<String> ids(ListView list) {
		List<String> out = new ArrayList<String>();
		// Walks the whole adapter, headers and footers included, and skips rows whose item is
		// neither News nor Athor.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof News) {
				out.add(((News) item).getId());
			} else if (item instanceof Athor) {
				out.add(((Athor) item).getArticleid());
			}
		}
		return out;
	}

	/** The texts of each row of a list. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Headers and footers are skipped by count instead: with one header, adapter position 1 is
		// the first data row.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh by getView with no recycled view, and its visible texts are
			// joined with spaces.
			out.add(String.join(" ", AppDriver.texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	/** Taps the row whose article id or row text is key, and returns the row. */
	private static View tap(ListView list, String key) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			Object item = adapter.getItem(i);
			// A row matches by its item's article id or by its joined texts, so lists of plain
			// entries such as columns and names can be tapped by label; the first match wins.
			if (item instanceof News && key.equals(((News) item).getId()) || item instanceof Athor && key.equals(((Athor) item).getArticleid())
					|| String.join(" ", AppDriver.texts(row)).equals(key)) {
				// performItemClick runs the list's item listener with the adapter position,
				// headers included.
				list.performItemClick(row, i, adapter.getItemId(i));
				return row;
			}
		}
		throw new AssertionError("no row " + key + " in " + rows(list));
	}

	/** Chooses the options menu entry with the given title, as the menu key and a tap do. */
	private static void menu(Activity activity, String title) {
		// The activity fills a RoboMenu through its own menu creation, and the item whose title
		// matches exactly goes to onOptionsItemSelected, with no menu view involved.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(title)) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		fail("no menu entry " + title);
	}

	private Intent next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return intent;
	}

	/**
	 * The detail screen must be AriticleDetailsActivity, with the article id in the newsid extra.
	 */
	private void assertOpensDetail(String id) {
		Intent intent = next();
		assertEquals(AriticleDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("newsid"));
	}

	/** Opens an article's detail from the list as a tap does and waits for its body and related articles. */
	private AriticleDetailsActivity detail(String id) throws Exception {
		tap((ListView) articles().findViewById(R.id.article_list), id);
		final AriticleDetailsActivity detail = (AriticleDetailsActivity) app.follow();
		// The detail counts as ready once the web view has loaded something, the comment button
		// has text and related articles have been added.
		app.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.ad_webview)).getLastLoadedUrl() != null
				&& ((TextView) detail.findViewById(R.id.top_btn_right)).getText().length() > 0
				&& ((LinearLayout) detail.findViewById(R.id.ad_related_container)).getChildCount() > 0);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Covers the whole list life cycle: the first load, a pull refresh, the empty second page and
	 * the read colour of rows.
	 */
	@Test
	public void listLoadsRefreshesPagesAndMarksReadRows() throws Exception {
		ArticleListActivity activity = articles();
		final ListView list = (ListView) activity.findViewById(R.id.article_list);
		assertEquals(ALL, ids(list));

		// a pull reloads the first page in place of the old one
		final View pullHeader = list.getAdapter().getView(0, null, list);
		((hbyc.china.medical.widget.PullListView) list).startRefresh();
		app.waitFor(() -> String.join("", AppDriver.texts(pullHeader)).contains("最近更新"));
		// The same 14 ids, not 28, shows that the reload replaced the page instead of appending to
		// it.
		assertEquals(ALL, ids(list));

		// the list's footer asks for page 2, which is empty
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.more_id).performClick();
		// The button's new text shows that the page-2 reply came back, and the unchanged ids show
		// that nothing was added.
		app.waitFor(() -> ((Button) footer.findViewById(R.id.more_id)).getText().toString().equals("没有更多"));
		assertEquals(ALL, ids(list));

		// a tapped row opens its detail and stays in the read colour after a reload
		tap(list, "2004");
		assertOpensDetail("2004");
		((hbyc.china.medical.widget.PullListView) list).startRefresh();
		app.waitFor(() -> ids(list).size() == ALL.size());
		int read = context.getResources().getColor(R.color.title_readed_color);
		int unread = context.getResources().getColor(R.color.title_normal_color);
		assertEquals(read, titleColour(list, 2));
		assertEquals(unread, titleColour(list, 3));
	}

	private static int titleColour(ListView list, int row) {
		// row counts data rows; the header count is added to reach the adapter position.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.newitem_title)).getCurrentTextColor();
	}

	@Test
	public void specialsHeaderShowsTheArticleSpecialsAndOpensOne() throws Exception {
		ArticleListActivity activity = articles();
		final Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_focus_picutre);
		app.waitFor(() -> gallery.getAdapter().getCount() == 2);
		assertEquals("肿瘤精准治疗专题", text(activity, R.id.text_focus_picutre_title));
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Intent intent = next();
		assertEquals(SpeciaDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("specialid"));
		assertEquals("specialtype_article", intent.getStringExtra("specialtype"));
	}

	@Test
	public void longPressCollectsForOfflineReadingOrShares() throws Exception {
		ArticleListActivity activity = articles();
		ListView list = (ListView) activity.findViewById(R.id.article_list);
		// Item 0 of the dialog on data row 0, article 2014, collects the article.
		AlertDialog dialog = app.longPress(list, 0, 0);
		assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.share_type)),
				Arrays.asList(shadowOf(dialog).getItems()));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// The collected copy is written asynchronously under the app's files directory as
		// cache/article_<id>.text, hence the wait.
		final File saved = new File(context.getFilesDir(), "cache/article_2014.text");
		app.waitFor(() -> saved.exists());
		// A second collect of the same article gives a different toast instead of saving again.
		app.longPress(list, 0, 0);
		assertEquals("您已收藏本文章！", ShadowToast.getTextOfLatestToast());
		// Item 1 shares through a chooser intent.
		app.longPress(list, 0, 1);
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());

		// with no network the detail reads the copy saved by the collect
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(list, "2014");
		final AriticleDetailsActivity detail = (AriticleDetailsActivity) app.follow();
		app.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.ad_webview)).getLastLoadedUrl() != null);
		// page reads the file handed to the web view, so the content itself is checked, not just
		// the URL.
		assertTrue(page(detail).contains("规范化培训提升了青年医师的临床能力"));
	}

	private static String page(Activity detail) throws Exception {
		String url = shadowOf((WebView) detail.findViewById(R.id.ad_webview)).getLastLoadedUrl();
		return new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
	}

	@Test
	public void categoriesPopupReloadsTheChosenType() throws Exception {
		ArticleListActivity activity = articles();
		final ListView list = (ListView) activity.findViewById(R.id.article_list);
		// The left top button of the list's header opens the categories popup, which must hold
		// seven entries.
		activity.findViewById(R.id.articl_header_one).findViewById(R.id.top_btn_left).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(7, ((LinearLayout) popup).getChildCount());
		popup.findViewById(R.id.ariticle_type_zhongliu).performClick();
		// The zhongliu entry reloads the list with that type's three articles and retitles the
		// screen.
		app.waitFor(() -> ids(list).equals(Arrays.asList("2002", "2003", "2011")));
		assertEquals("肿瘤周刊", text(activity, R.id.top_title_text));
		// the English type is asked for as column type 7
		popup.findViewById(R.id.ariticle_type_english).performClick();
		app.waitFor(() -> ids(list).equals(Arrays.asList("2013", "2009")));
		assertEquals("英文", text(activity, R.id.top_title_text));
	}

	@Test
	public void columnsListTheirArticles() throws Exception {
		ArticleListActivity activity = articles();
		// The column entry shows the columns list on the same activity, without starting a new
		// screen.
		menu(activity, "栏目");
		final ListView columns = (ListView) activity.findViewById(R.id.list_lanmuarticles);
		app.waitFor(() -> columns.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("综述", "论著", "述评", "病例报告", "指南解读"), rows(columns));
		tap(columns, "病例报告");
		// Tapping a column does start a new screen, whose own list holds that column's articles.
		final ListView articles = (ListView) app.follow().findViewById(R.id.list_lanmuinfonews);
		app.waitFor(() -> articles.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("2005", "2011"), ids(articles));
		tap(articles, "2011");
		assertOpensDetail("2011");
	}

	@Test
	public void searchFindsArticlesByKeyword() throws Exception {
		ArticleListActivity activity = articles();
		menu(activity, "搜索");
		((EditText) activity.findViewById(R.id.ed_articless)).setText("指南");
		activity.findViewById(R.id.bt_sssousuo).performClick();
		final ListView results = (ListView) activity.findViewById(R.id.ss_articlelistview);
		app.waitFor(() -> results.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("2012", "2010"), ids(results));
		tap(results, "2010");
		assertOpensDetail("2010");
	}

	@Test
	public void detailShowsTheArticleAndItsLinks() throws Exception {
		AriticleDetailsActivity detail = detail("2004");
		String page = page(detail);
		// The body reaches the web view as HTML, with image sources made absolute to Cache.ip and
		// given an imageClick handler; no escaped markup may remain.
		assertTrue(page.contains("<p>研究纳入老年高血压患者，随机分为强化降压组与标准降压组，随访观察心血管事件发生率。</p><img src=\""
				+ Cache.ip + "/images/body2004.png\" onclick=\"imageClick(this.src)\">"));
		assertFalse(page.contains("&lt;"));
		assertEquals("老年高血压患者降压目标的临床研究", text(detail, R.id.article_header_title));

		// the image gallery, an image opening the zoom
		Gallery gallery = (Gallery) detail.findViewById(R.id.article_header_gallery);
		// The gallery shows the article's one image, and clicking it starts the zoom screen with
		// that image's URL.
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent zoom = next();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringExtra("URL").endsWith("/images/art2004.png"));

		// related articles
		LinearLayout related = (LinearLayout) detail.findViewById(R.id.ad_related_container);
		assertEquals(Arrays.asList("青年急性心肌梗死一例报告", "心力衰竭诊疗指南更新要点"), AppDriver.texts(related));
		// Child 1 of the related container is the second related article, id 2012.
		related.getChildAt(1).performClick();
		assertOpensDetail("2012");

		// the comments (the seed has one on this article)
		assertEquals("评论(1)", text(detail, R.id.top_btn_right));
		// The comment button starts the comments list for this article, marked as an article
		// comment.
		detail.findViewById(R.id.top_btn_right).performClick();
		Intent comments = next();
		assertEquals(DiscussListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("2004", comments.getStringExtra("ID"));
		assertEquals("comment_type_article", comments.getStringExtra("comment_type"));

		// the slider: column, issue and editor
		detail.findViewById(R.id.btn_slider_handle).performClick();
		// Runs the slider's posted opening before its container is checked.
		app.idle(0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.slider_container).getVisibility());
		assertEquals("循环", text(detail, R.id.bt_newiqinum));
		// The column button opens QiKanAcitivity with page type 2 and the column type; the issue
		// button below uses page type 1 with the journal id.
		detail.findViewById(R.id.bt_newiqinum).performClick();
		Intent column = next();
		assertEquals(QiKanAcitivity.class.getName(), column.getComponent().getClassName());
		assertEquals(2, column.getIntExtra("qikanpagetype", 0));
		assertEquals("3", column.getStringExtra("columntype"));
		assertEquals("第4期", text(detail, R.id.bt_newilanmu));
		detail.findViewById(R.id.bt_newilanmu).performClick();
		Intent issue = next();
		assertEquals(1, issue.getIntExtra("qikanpagetype", 0));
		assertEquals("4", issue.getStringExtra("journalID"));
		assertEquals("编辑：钱编辑", text(detail, R.id.bt_share));
		// The editor button starts a send intent addressed to the editor's mail.
		detail.findViewById(R.id.bt_share).performClick();
		Intent mail = next();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("editor2@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	@Config(qualifiers = "h320dp") // a screen shorter than the article
	public void detailFooterScrollsGoesFullScreenCollectsAndShares() throws Exception {
		AriticleDetailsActivity detail = detail("2001");
		ScrollView scroll = (ScrollView) detail.findViewById(R.id.article_scrollview);
		// end is the largest possible scrollY, the content height minus the ScrollView's own
		// height; the short screen makes it positive.
		int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
		assertTrue(end > 0);
		detail.findViewById(R.id.bt_tobuttom).performClick();
		// A second of looper time lets the smooth scroll run its course.
		app.idle(1000);
		scroll.computeScroll(); // the frame that ends the smooth scroll
		assertEquals(end, scroll.getScrollY());
		detail.findViewById(R.id.bt_totop).performClick();
		app.idle(1000);
		scroll.computeScroll();
		assertEquals(0, scroll.getScrollY());

		// Full screen hides both the header and the footer, and the back key brings the footer
		// back.
		detail.findViewById(R.id.bt_fuscreen).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.detail_article_header).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.detail_article_footer).getVisibility());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_article_footer).getVisibility());

		// The detail's collect button is checked for its own toast texts, which differ from those
		// of the list's long press.
		detail.findViewById(R.id.bt_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bt_collect).performClick();
		assertEquals("您已收藏本文章", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.bt_zhuanfa).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
	}

	@Test
	public void ratingIsSentAndTheNewAverageShown() throws Exception {
		final AriticleDetailsActivity detail = detail("2010");
		detail.findViewById(R.id.btn_slider_handle).performClick();
		// The slider loads the current average first; setRating from code must reach the app's
		// rating listener for the average to change.
		app.waitFor(() -> text(detail, R.id.tv_pingfen).equals("评分:0"));
		((RatingBar) detail.findViewById(R.id.ratingBarnewinfo)).setRating(4);
		app.waitFor(() -> text(detail, R.id.tv_pingfen).equals("评分:4.0"));
		assertEquals("评分成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authorButtonOpensTheAuthorOrAPickerOfSeveral() throws Exception {
		AriticleDetailsActivity detail = detail("2002");
		// Two authors share one button; clicking it shows a picker of names instead of opening an
		// author screen.
		assertEquals("作者:李明华,张晓东", text(detail, R.id.bt_newiauthor));
		detail.findViewById(R.id.bt_newiauthor).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("李明华", "张晓东"), Arrays.asList(shadowOf(picker).getItems()));
		// Picking index 1 opens that author, with the id and name in the intent extras.
		shadowOf(picker).clickOnItem(1);
		Intent intent = next();
		assertEquals(AuthorDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("authorid"));
		assertEquals("张晓东", intent.getStringExtra("authorname"));

		// a related article with one author opens that author at once
		((LinearLayout) detail.findViewById(R.id.ad_related_container)).getChildAt(0).performClick();
		final Activity related = app.follow();
		app.waitFor(() -> text(related, R.id.bt_newiauthor).equals("作者:张晓东"));
		related.findViewById(R.id.bt_newiauthor).performClick();
		assertEquals("4", next().getStringExtra("authorid"));
	}

	@Test
	public void journalIssueAndColumnTypeListTheirArticles() throws Exception {
		AriticleDetailsActivity detail = detail("2002");
		detail.findViewById(R.id.btn_slider_handle).performClick();
		// The issue button lists the issue's five articles; the column button, below, lists the
		// column's three.
		detail.findViewById(R.id.bt_newilanmu).performClick();
		final ListView issue = (ListView) app.follow().findViewById(R.id.qikan_listview);
		app.waitFor(() -> issue.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("2014", "2013", "2004", "2002", "2001"), ids(issue));
		tap(issue, "2004");
		assertOpensDetail("2004");

		detail.findViewById(R.id.bt_newiqinum).performClick();
		final ListView column = (ListView) app.follow().findViewById(R.id.qikan_listview);
		app.waitFor(() -> column.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("2002", "2003", "2011"), ids(column));
	}

	@Test
	public void authorsGroupedByInitialSearchedAndOpened() throws Exception {
		menu(articles(), "作者");
		Activity search = app.follow();
		final ListView list = (ListView) search.findViewById(R.id.author_search_list);
		// The full author list is loaded before the search narrows it.
		app.waitFor(() -> list.getAdapter().getCount() > 0);
		// Chinese names by the initial of their pinyin, Latin ones by their first letter, each group under its letter
		assertEquals(Arrays.asList("C 陈丽", "L 李明华", "刘志强", "T Thomas Brown", "W 王建国", "王芳", "Z 张晓东"), rows(list));

		((EditText) search.findViewById(R.id.ed_author_search)).setText("王");
		search.findViewById(R.id.bt_author_search).performClick();
		app.waitFor(() -> list.getAdapter().getCount() == 2);
		// After a search the button reads as a cancel button.
		assertEquals(Arrays.asList("W 王建国", "王芳"), rows(list));
		assertEquals("取消", text(search, R.id.bt_author_search));

		tap(list, "王芳");
		final Activity author = app.follow();
		assertEquals("王芳", text(author, R.id.author_details_nametitle));
		final ListView articles = (ListView) author.findViewById(R.id.author_details_list);
		// The author screen is ready once both the article list and the avatar have loaded.
		app.waitFor(() -> articles.getAdapter().getCount() > 0
				&& ((ImageView) author.findViewById(R.id.author_details_avatar)).getDrawable() != null);
		assertEquals(Arrays.asList("2011", "2008"), ids(articles));
		tap(articles, "2008");
		assertOpensDetail("2008");
	}

	@Test
	public void aFailedReplyEndsTheLoadingOfAColumnOrTheAuthorsWithANotice() throws Exception {
		AriticleDetailsActivity detail = detail("2002");
		// The article list is the tab's current activity, kept so its menu can be opened later
		// while the detail is still on top.
		Activity list = MainTabActivity.getInstance().getLocalActivityManager().getCurrentActivity();
		detail.findViewById(R.id.btn_slider_handle).performClick();
		String ip = Cache.ip;
		Cache.ip = ip + "/none"; // the stand-in answers 404 there, which the app reads as 连接失败
		try {
			// Both the column screen and the authors screen must close their loading dialog and
			// toast the failure notice when the reply is the failure text.
			detail.findViewById(R.id.bt_newiqinum).performClick();
			app.follow();
			assertLoadingEndsWith("获取数据失败");
			menu(list, "作者");
			app.follow();
			assertLoadingEndsWith("获取数据失败");
		} finally {
			// Restored in finally, so the address is put back even when an assertion fails.
			Cache.ip = ip;
		}
	}

	private void assertLoadingEndsWith(String notice) throws Exception {
		// The latest dialog is taken as the screen's loading dialog; once it is dismissed, the
		// last toast must be the notice.
		final Dialog loading = ShadowDialog.getLatestDialog();
		app.waitFor(() -> !loading.isShowing());
		assertEquals(notice, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAScreenWhileItLoadsOrTheTabWhileItsSpecialsTurnLeavesNothingRunning() throws Exception {
		ArticleListActivity activity = articles();
		// The tabs' controller is kept, because app.controller moves on to each screen opened
		// later.
		ActivityController<?> tabs = app.controller;
		final Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_focus_picutre);
		app.waitFor(() -> gallery.getAdapter().getCount() == 2);
		menu(activity, "作者");
		final ListView authors = (ListView) app.follow().findViewById(R.id.author_search_list);
		app.waitFor(() -> authors.getAdapter().getCount() > 0);
		synchronized (AppDriver.server) { // the stand-in answers nothing until these screens are gone
			// Three screens are opened and left while still loading: an author, the authors list
			// again and an article detail.
			tap(authors, "王芳");
			leaveWhileLoading(R.id.author_details_header);
			menu(activity, "作者");
			leaveWhileLoading(R.id.author_search_header);
			tap((ListView) activity.findViewById(R.id.article_list), "2004");
			leaveWhileLoading(R.id.details_article_header_include);
		}

		// After the tabs are destroyed, 5000 ms of looper time would have turned the specials
		// gallery once; an unchanged selection shows that its timer has stopped.
		int shown = gallery.getSelectedItemPosition();
		tabs.pause().stop().destroy();
		app.idle(5000); // a turn's time
		assertEquals(shown, gallery.getSelectedItemPosition());
	}

	/** Opens the screen started last and leaves it by its back button: its loading dialog goes with it. */
	private void leaveWhileLoading(int header) throws Exception {
		Activity screen = app.follow();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The header's left button is the back button; the controller then carries the screen
		// through pause, stop and destroy.
		screen.findViewById(header).findViewById(R.id.top_btn_left).performClick();
		app.controller.pause().stop().destroy();
		// The loading dialog must be dismissed by the time the screen is destroyed.
		assertFalse(loading.isShowing());
	}

	@Test
	public void aboutShowsThePressText() throws Exception {
		menu(articles(), "关于");
		Activity about = app.follow();
		assertEquals("关于我们", text(about, R.id.top_title_text));
		// Only the start of the about text is checked.
		assertTrue(text(about, R.id.about).startsWith("医学论坛报\n\n《医学论坛报》是面向临床医生的医学专业报纸"));
	}
}
