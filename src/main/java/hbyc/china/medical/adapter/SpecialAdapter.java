/*
 * Feeds a Gallery with one ImageView per SpecialItem and shows each item's logo, fetched through
 * the application's shared image loader. getView reuses or builds a stretched, full-size
 * ImageView, clears it, tags it with the logo URL and asks the loader for the bitmap. A bitmap
 * returned at once is shown directly; one that comes later arrives through the callback. The list
 * is shared with its owner, so counts and items always reflect its current contents.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import hbyc.china.medical.dataservice.AsyncImageLoader;
import hbyc.china.medical.domain.SpecialItem;
import hbyc.china.medical.view.MedicAppLication;

import java.util.List;

/**
 * Adapter of the specials gallery: one full-size logo image per special.
 */
public class SpecialAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list as given; the screens refill it in place and call
	 * notifyDataSetChanged.
	 */
	private List<SpecialItem> specialList;
	private Context mContext;
	private MedicAppLication appLication;

	public SpecialAdapter(Context mContext, List<SpecialItem> specialList) {
		this.mContext = mContext;
		this.specialList = specialList;
		// The application context must be a MedicAppLication, or this cast throws
		// ClassCastException; the adapter uses it only to reach the shared image loader.
		appLication = (MedicAppLication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return specialList.size();
	}

	@Override
	public Object getItem(int position) {
		return specialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions, so they change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// Each view fills the gallery's whole cell, and FIT_XY stretches the logo to that size
			// without keeping its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		// A reused view drops the previous special's logo until its own arrives.
		imageView.setImageDrawable(null);
		String logo = specialList.get(position).getLogo();
		// The tag holds the URL this view now waits for, so a late callback for a reused view is
		// ignored.
		imageView.setTag(logo);
		// A null or empty logo makes no request and leaves the cleared view blank.
		if (logo != null && !logo.equals("")) {
			Bitmap bitmap = appLication.getAsyncImageLoader().loadBitmapForView(
					mContext, logo, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							if (imageUrl.equals(imageView.getTag())) {
								imageView.setImageBitmap(imageBitmap);
							}
						}
					});
			// A non-null return is shown at once; after a null return, the image appears only if
			// the callback fires with the URL the view still holds in its tag.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return imageView;
	}
}
