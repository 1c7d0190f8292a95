/*
 * Paints one bitmap scaled and offset by a ZoomState that it observes. setImage and setZoomState
 * store their input and invalidate the view. The state's notifications reach update, which also
 * invalidates, and onDraw then works out the destination rectangle from the state's zoom and pan.
 * Nothing is drawn until both a bitmap and a state are set.
 */
package hbyc.china.medical.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap zoomed and panned as its {@link ZoomState} says, and redraws whenever that state
 * notifies its observers.
 */
public class ImageZoomView extends View implements Observer {

	/**
	 * Bitmap filtering smooths the image when it is scaled.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused on every draw so onDraw allocates nothing.
	 */
	private final RectF mRectDst = new RectF();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaching from the old state stops it from repainting this view after a swap.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	/**
	 * (image width / image height) / (view width / view height); 1 while either is unknown.
	 */
	public float getAspectQuotient() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		// Example: an 800x400 image in a 400x400 view gives 2 / 1 = 2.
		return ((float) mBitmap.getWidth() / mBitmap.getHeight())
				/ ((float) getWidth() / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float aspectQuotient = getAspectQuotient();
		float drawnWidth = width * mState.getZoomX(aspectQuotient);
		float drawnHeight = height * mState.getZoomY(aspectQuotient);
		// The pan point of the image lands on the view's centre.
		float left = width / 2f - mState.getPanX() * drawnWidth;
		float top = height / 2f - mState.getPanY() * drawnHeight;
		// Example: a width of 400, a drawn width of 800 and a pan X of 0.5 give left = 200 - 400 =
		// -200, so the middle of the image sits at the view's centre.
		mRectDst.set(left, top, left + drawnWidth, top + drawnHeight);
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
