/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, here a drawable resource of the app. The Android share chooser gets text
 * only, so the image is not kept.
 */
public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
