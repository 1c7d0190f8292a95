/*
 * Turns touches on a view into changes of a shared ZoomState. A second finger going down records
 * the finger distance and the current zoom; later moves scale that zoom by the ratio of distances.
 * Single-finger moves shift the pan by the drag, measured as a fraction of the view. After every
 * move the pan is clamped and the state's observers are notified, so a view observing the same
 * ZoomState can redraw. setZoomState must be called first; until then every touch is declined.
 */
package hbyc.china.medical.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for an {@link ImageZoomView}: two fingers pinch to zoom, one finger drags to pan.
 */
public class SimpleZoomListener implements View.OnTouchListener {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 8f;

	private ZoomState mState;
	private float mX;
	private float mY;
	private float mStartDistance;
	private float mStartZoom;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger sets the baseline; a third finger going down leaves it
			// unchanged.
			if (event.getPointerCount() == 2) {
				mStartDistance = distance(event);
				mStartZoom = mState.getZoom();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on panning with the finger that stays down, without a jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(remaining);
			mY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			float aspectQuotient = v instanceof ImageZoomView
					? ((ImageZoomView) v).getAspectQuotient() : 1f;
			if (event.getPointerCount() >= 2) {
				if (mStartDistance > 0) {
					// Starting at zoom 2 with fingers 100 px apart, spreading them to 150 px gives
					// 3; the result is held between 1 and 8.
					float zoom = mStartZoom * distance(event) / mStartDistance;
					mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
				}
			} else if (v.getWidth() > 0 && v.getHeight() > 0) {
				// The drag as a fraction of the view, divided by the image's on-screen scale on
				// that axis: at zoomX 2, dragging half the view's width changes panX by 0.25.
				// Subtracting moves the centred point opposite to the finger, so the image follows
				// it.
				float dx = (event.getX() - mX) / v.getWidth();
				float dy = (event.getY() - mY) / v.getHeight();
				mState.setPanX(mState.getPanX() - dx / mState.getZoomX(aspectQuotient));
				mState.setPanY(mState.getPanY() - dy / mState.getZoomY(aspectQuotient));
				mX = event.getX();
				mY = event.getY();
			}
			// Clamping and notifying also run after a pinch, because a lower zoom can leave an old
			// pan out of range.
			limitPan(aspectQuotient);
			mState.notifyObservers();
			break;
		}
		return true;
	}

	/**
	 * Keeps the image covering the view on each axis where it is larger than the view, and centred
	 * on each axis where it is not.
	 */
	private void limitPan(float aspectQuotient) {
		mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aspectQuotient)));
		mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aspectQuotient)));
	}

	/**
	 * At zoom 2 half of the image is visible, so pan is held within 0.25 to 0.75; at zoom 1 or
	 * less the image cannot fill that axis and is centred at 0.5.
	 */
	private static float limit(float pan, float zoom) {
		if (zoom <= 1f) {
			return 0.5f;
		}
		float min = 0.5f / zoom;
		return Math.max(min, Math.min(1f - min, pan));
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
