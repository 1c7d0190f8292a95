/*
 * Shows the guide pages from PAGES in a Gallery through the nested PageAdapter, with a button that
 * ends the guide. The click stores the seen flag in the private USER preferences, starts
 * LoginActivity and finishes this screen. onResume and onPause report the screen to both analytics
 * agents.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * First-use guide opened by the splash: a gallery of guide pages and a start button that marks
 * the guide as seen and goes on to the login screen.
 */
public class FreshSupportActivity extends Activity {

	/**
	 * The gallery shows the pages in the order of this array, so adding a page needs only a new
	 * entry here.
	 */
	private static final int[] PAGES = { R.drawable.fresh_0, R.drawable.fresh_1,
			R.drawable.fresh_2, R.drawable.fresh_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fresh_support);

		Gallery gallery = (Gallery) findViewById(R.id.freshGallery);
		gallery.setAdapter(new PageAdapter(this));

		Button startButton = (Button) findViewById(R.id.start_btn);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The splash reads this flag and skips the guide from now on.
				getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
						.putBoolean(MedicAppLication.SP_FIRST_USED, false).commit();
				// commit writes the flag synchronously, before the next screen starts.
				startActivity(new Intent(FreshSupportActivity.this, LoginActivity.class));
				// finish removes the guide from the back stack, so pressing Back on the login
				// screen does not return here.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept paired with the onResume calls so both agents see where each visit starts and ends.
		MobclickAgent.onPause(this);
		PlayDataAgent.onPause(this);
	}

	/**
	 * Declared static, so it holds only the context it is given and no hidden reference to the
	 * outer activity.
	 */
	private static class PageAdapter extends BaseAdapter {

		private final Context mContext;

		PageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object getItem(int position) {
			return PAGES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is; only its image is set again below, because it
			// last showed a different page.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			imageView.setImageResource(PAGES[position]);
			return imageView;
		}
	}
}
