/*
 * Bare View subclass with only the one-argument constructor, so it can be built in code but not
 * inflated from a layout.
 */
package hbyc.china.medical.adapter;

import android.content.Context;
import android.view.View;

/**
 * The wheel that OnWheelChangedListener and OnWheelScrollListener report on. Nothing in the app
 * draws or drives a wheel yet, so it is a plain View.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
