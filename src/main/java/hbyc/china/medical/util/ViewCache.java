/*
 * Holds a list item's root view together with an ImageView field, and all three getters return
 * that same field.
 */
package hbyc.china.medical.util;

import android.view.View;
import android.widget.ImageView;

/**
 * 保存列表项的根视图，供adapter中复用
 * 
 */
public class ViewCache {
	private View baseView;
	private ImageView imageView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		return imageView;
	}
	public ImageView getLogoImageView() {
		return imageView;
	}
	public ImageView getTaoquanImageView() {
		return imageView;
	}
}
