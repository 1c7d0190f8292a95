/*
 * Holds zoom and pan as plain floats. Each setter marks the Observable changed only when the value
 * really differs, so a caller can make several changes and then one notifyObservers call reaches
 * observers once, or not at all if nothing moved.
 */
package hbyc.china.medical.widget;

import java.util.Observable;

/**
 * Zoom and pan of an image, shared by the view that draws it and the listener that changes it.
 * Zoom 1 fits the whole image in the view; panX and panY are the point of the image (as fractions
 * of its width and height) shown at the view's centre. Observers are told after notifyObservers.
 */
public class ZoomState extends Observable {

	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getZoom() {
		return mZoom;
	}

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	/**
	 * The image's drawn width as a multiple of the view's width, for an aspect quotient of
	 * (image width / image height) / (view width / view height).
	 */
	public float getZoomX(float aspectQuotient) {
		// With an aspect quotient of 2, the image is twice as wide in proportion as the view: at
		// zoom 1 getZoomX gives 1 and getZoomY gives 0.5, so the width fills the view.
		return mZoom * Math.min(1f, aspectQuotient);
	}

	/**
	 * The image's drawn height as a multiple of the view's height.
	 */
	public float getZoomY(float aspectQuotient) {
		return mZoom * Math.min(1f, 1f / aspectQuotient);
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}
