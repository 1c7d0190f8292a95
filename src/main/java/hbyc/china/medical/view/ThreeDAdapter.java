/*
 * Supplies one image view per Cover to a GalleryFlow. Each view shows the cover's image from the
 * loader held in Cache, or a placeholder icon until the download arrives. Each view is tagged with
 * its URL, so the load callback, which may run after the view was built, can find the matching
 * view through the gallery and set a copy of the bitmap as its background. getScale gives a size
 * factor that halves with each step away from the centre.
 */
package hbyc.china.medical.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.domain.Cover;
import hbyc.china.medical.util.AsyncImageLoader;

import java.util.List;

/**
 * 3D画廊适配器
 */
public class ThreeDAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backs getCount and getView; each position indexes straight into it, so it must not shrink
     * while the gallery shows it.
     */
    private List<Cover> coverlist;
    private ImageView coverImageView;
    /**
     * Used only to find a view by its URL tag when an image finishes loading.
     */
    private GalleryFlow gallery;
    int mGalleryItemBackground;

    /**
     * Both the list and the gallery are kept as given; nothing is copied.
     */
    public ThreeDAdapter(Context c, List<Cover> coverlist,
                         GalleryFlow gallery) {
        mContext = c;
        this.coverlist = coverlist;
        this.gallery = gallery;
    }

    /**
     * Copies the bitmap onto a new ARGB_8888 bitmap of the same size.
     */
    public Bitmap yinyingBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix martix = new Matrix();
        martix.setRotate(30);
        martix.preScale(1, -1);

        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Drawing at 0,0 with no paint puts the source pixels into the copy unchanged; the copy is
        // returned, so the source bitmap stays untouched.
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint defaultPaint = new Paint();
        defaultPaint.setAntiAlias(false);
        canvas.drawRect(0, bitmapHeight, bitmapWidth, bitmapHeight + 4,
                defaultPaint);
        Paint paint = new Paint();
        paint.setAntiAlias(false);

        ImageView mimg = new ImageView(mContext);
        mimg.setImageBitmap(newBitmap);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mwidth = display.getWidth();
        int mheight = display.getHeight();
        if (mwidth == 320 && mheight == 480) {
            mimg.setLayoutParams(new Gallery.LayoutParams(200, 160));
        }
        if (mwidth == 480 && mheight == 800) {
            mimg.setLayoutParams(new Gallery.LayoutParams(280, 300));
        }

        return newBitmap;
    }

    private Resources getResources() {
        return null;
    }

    public int getCount() {
        return this.coverlist.size();
    }

    /**
     * Returns the boxed position, not the Cover at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused; the field only ever
        // holds the latest view.
        coverImageView = new ImageView(mContext);
        String url = this.coverlist.get(position).getImageUrl();
        // This URL tag is the only link from the asynchronous callback back to this view.
        coverImageView.setTag(url);
        if (url != null) {
            // A non-null result is used at once; an image that arrives later is handled by the
            // callback.
            Drawable cachedImage = Cache.asyncImageLoader.loadDrawable(url,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable,
                                                String imageUrl) {
                            // The lookup goes through the gallery, not coverImageView, because
                            // that field may already point to a newer view; null means no shown
                            // view carries this URL.
                            ImageView imageViewByTag = (ImageView) gallery
                                    .findViewWithTag(imageUrl);
                            if (imageViewByTag != null && imageDrawable != null) {
                                // The cast assumes the loader yields a BitmapDrawable; any other
                                // Drawable type throws ClassCastException.
                                BitmapDrawable bd = (BitmapDrawable) imageDrawable;

                                Bitmap mbitmap = bd.getBitmap();
                                imageViewByTag
                                        .setBackgroundDrawable(changge(yinyingBitmap(mbitmap)));
                            }
                        }
                    });
            if (cachedImage != null) {
                BitmapDrawable bd = (BitmapDrawable) cachedImage;
                Bitmap mbitmap = bd.getBitmap();
                coverImageView
                        .setBackgroundDrawable(changge(yinyingBitmap(mbitmap)));
            } else {
                // Placeholder shown until the callback sets the loaded image.
                coverImageView.setBackgroundResource(R.drawable.icon);
            }

            // The 120 by 160 size and FIT_XY apply only when the URL is non-null; a null URL
            // returns a bare view with no image.
            coverImageView.setLayoutParams(new Gallery.LayoutParams(120,
                    160));
            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return coverImageView;
    }

    private BitmapDrawable changge(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Depends only on the offset's distance, not on focused: offset 0 gives 1, and offset -2 gives
     * 1/2^2 = 0.25.
     */
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
}
