/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sign-in state per platform.
 */
public class UMInfoAgent {

	private UMInfoAgent() {
	}

	/**
	 * No platform is ever signed in here.
	 */
	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
