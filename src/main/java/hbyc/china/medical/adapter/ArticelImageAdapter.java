/*
 * Feeds a Gallery with one stretched ImageView per ArticleImageItem, fetching each picture through
 * the application's shared AsyncImageLoader. getView sets the view's tag to the image URL before
 * it asks for the bitmap. A bitmap returned at once is shown directly. Otherwise the callback
 * applies the bitmap later, but only if the tag still matches, so a view recycled for another
 * position keeps its new image. Entries with a null or empty URL are hidden.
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
import hbyc.china.medical.domain.ArticleImageItem;
import hbyc.china.medical.view.MedicAppLication;

import java.util.List;

/*
 * show article images
 * 
 */
public class ArticelImageAdapter extends BaseAdapter {
	private List<ArticleImageItem> imagePic;
	private Context mContext;
	private MedicAppLication appLication;

	public ArticelImageAdapter(Context mContext,
			List<ArticleImageItem> imagePic) {
		this.imagePic = imagePic;
		this.mContext = mContext;
		// The cast requires the application object to be a MedicAppLication, which provides the
		// shared image loader used in getView.
		appLication = (MedicAppLication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return imagePic.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 避免额外findviewById的消耗
		ImageHodler hodler;
		if (convertView == null) {
			hodler = new ImageHodler();
			ImageView imageView = new ImageView(mContext);
			// FILL_PARENT on both sides, together with FIT_XY below, stretches each picture to the
			// full Gallery cell whatever its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			hodler.imageView = imageView;
			imageView.setTag(hodler);
			convertView = imageView;
		} else {
			// a reused view's tag holds the URL it last showed (set below), not the holder
			hodler = new ImageHodler();
			hodler.imageView = (ImageView) convertView;
		}
		final ImageView imageView = hodler.imageView;
		String imgPath = imagePic.get(position).getImageUrl();
		if (imgPath == null || imgPath.equals("")) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			// The tag must be set before loadBitmapForView runs, because the callback compares it
			// with the loaded URL. For example, if this view moved from URL A to URL B, a late
			// result for A no longer matches and is dropped.
			imageView.setTag(imgPath);
			Bitmap bitmap = appLication.getAsyncImageLoader()
					.loadBitmapForView(mContext, imgPath, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							String url = (String) imageView.getTag();

							if (url.equals(imageUrl)) {
								imageView.setImageBitmap(imageBitmap);
							}

						}
					});

			// A non-null return is used as an immediate result and applied here without waiting
			// for the callback.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class ImageHodler {
		ImageView imageView;
	}
}
