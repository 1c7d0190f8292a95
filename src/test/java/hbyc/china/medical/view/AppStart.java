/*
 * Walks through the app's opening screens in one test and records each one. show prints the
 * activity's visible texts and draws its window into a PNG numbered by the shown counter. Native
 * graphics mode makes that drawing produce real pixels.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): launches the app through its launcher activity, lets the
 * splash run its course, and prints each screen it reaches, with a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int shown;

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		show(app.launch());
		app.idle(2500);
		// The second screen must have a start_btn, and clicking it must start a third activity, or
		// follow throws.
		show(app.follow()).findViewById(R.id.start_btn).performClick();
		show(app.follow());
	}

	private Activity show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppDriver.texts(root));
		// A window that is not laid out yet has zero size, so 320 by 480 is used instead;
		// createBitmap rejects zero sizes.
		int width = root.getWidth() > 0 ? root.getWidth() : 320, height = root.getHeight() > 0 ? root.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The counter prefix keeps the files in the order shown (01-, 02-, …), and a rerun
		// overwrites them.
		File file = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
		return activity;
	}
}
