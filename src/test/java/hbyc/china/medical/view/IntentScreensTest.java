/*
 * Robolectric tests that open screens by explicit intent through app.open: the covers gallery, the
 * points shop and the news image. The covers test waits for the gallery's adapter and a
 * server-loaded cover, then checks that each of five buttons opens the main tabs at its own tab.
 * Another test points Cache.ip at an address with no service and expects the loading dialog to
 * close anyway. Addresses are built from Cache.ip, which the tests restore in finally blocks.
 */
package hbyc.china.medical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hbyc.china.medical.domain.Cache;

/** The screens that no code starts but the manifest registers, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

	private final AppDriver app = new AppDriver();

	private Activity open(Class<?> screen, String key, String value) throws Exception {
		// An intent for the screen with one string extra.
		return app.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value));
	}

	/** The cover of the gallery's child, once loaded: a 120-pixel-wide picture from the server (the placeholder is 48). */
	private static boolean coverLoaded(View child) {
		// The width tells the two apart: 120 for the server's picture, 48 for the placeholder.
		return child.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) child.getBackground()).getBitmap().getWidth() == 120;
	}

	@Test
	public void coversShowInTheGalleryAndTheButtonsOpenTheMainTabs() throws Exception {
		Activity covers = app.open(new Intent(RuntimeEnvironment.getApplication(), CovershowActivity.class));
		final GalleryFlow gallery = (GalleryFlow) covers.findViewById(R.id.Gallery3d);
		// Waits for the adapter, more than one child and the second child's cover loaded.
		app.waitFor(() -> gallery.getAdapter() != null && gallery.getChildCount() > 1 && coverLoaded(gallery.getChildAt(1)));
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals("2024-05-01", ((TextView) covers.findViewById(R.id.tv_fmdpatice)).getText().toString());
		// The buttons in tab order: the button at index i must open the tab host at tab i.
		int[] buttons = { R.id.bt_fmtop, R.id.bt_fmzhuanfa, R.id.bt_fmfuscreen, R.id.bt_fmcollect, R.id.bt_fmtobuttom };
		for (int tab = 0; tab < buttons.length; tab++) {
			covers.findViewById(buttons[tab]).performClick();
			assertEquals(tab, ((TabActivity) app.follow()).getTabHost().getCurrentTab());
		}
	}

	@Test
	public void coversThatFailToLoadCloseTheProgressDialog() throws Exception {
		String ip = Cache.ip;
		// no web service answers under this address
		Cache.ip = ip + "/offline";
		// Open starts the load with the bad address; the restore right after leaves later tests on
		// the normal server.
		try {
			app.open(new Intent(RuntimeEnvironment.getApplication(), CovershowActivity.class));
		} finally {
			Cache.ip = ip;
		}
		// The dialog shown while loading, which must close after the failed load.
		final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		app.waitFor(() -> !loading.isShowing());
	}

	@Test
	public void pointsShopShowsTheGivenPointsThePageAndTheRules() throws Exception {
		final Activity shop = open(JFShopActivity.class, "currentJF", "88");
		// The "currentJF" extra is shown as the current points.
		assertEquals("88", ((TextView) shop.findViewById(R.id.currentCityJF)).getText().toString());
		app.waitFor(() -> shadowOf((WebView) shop.findViewById(R.id.webViewShop)).getLastLoadedUrl() != null);
		assertEquals(Cache.ip + "/MedicalForum/ExchangeGoodsShow/View/ExchangeGoodsList.aspx?",
				shadowOf((WebView) shop.findViewById(R.id.webViewShop)).getLastLoadedUrl());
		shop.findViewById(R.id.cityRH).performClick();
		// The rules button opens the rules screen.
		assertEquals(JFRuleActivity.class, app.follow().getClass());
	}

	@Test
	public void newsImageShowsThePictureAndATapClosesIt() throws Exception {
		Activity image = open(NewsImageActivity.class, "image_name", Cache.ip + "/images/cover1.png");
		ImageView picture = (ImageView) image.findViewById(R.id.img_news);
		// Width 120 shows the server's picture was loaded, not a placeholder.
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		picture.performClick();
		// A tap on the picture finishes the screen.
		assertTrue(image.isFinishing());
	}
}
