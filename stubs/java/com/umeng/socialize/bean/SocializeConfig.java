/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

/**
 * Platform settings of a service. Sharing goes through the Android share chooser, which lists the
 * apps that can take the text, so the platform list and order are not kept.
 */
public class SocializeConfig {

	private UMWXHandler wxHandler;
	private UMWXHandler circleHandler;

	public void removePlatform(SHARE_MEDIA... medias) {
	}

	public void setPlatformOrder(SHARE_MEDIA... medias) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		wxHandler = new UMWXHandler();
		return wxHandler;
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		circleHandler = new UMWXHandler();
		return circleHandler;
	}

	public UMWXHandler getWXHandler() {
		return wxHandler;
	}

	public UMWXHandler getWXCircleHandler() {
		return circleHandler;
	}
}
