/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Shares content and signs in to platforms for one descriptor.
 */
public class UMSocialService {

	/** Status passed to SocializeClientListener.onComplete when a request succeeded. */
	public static final int STATUS_SUCCESS = 200;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	/**
	 * Opens Android's share chooser with the share content as text, and the title (of the share
	 * media, else of a WeChat handler) as subject when one was set.
	 */
	public void openShare(Activity activity, boolean forceStatic) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String text = shareContent;
		if (TextUtils.isEmpty(text) && shareMedia != null) {
			text = shareMedia.getShareContent();
		}
		intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		activity.startActivity(Intent.createChooser(intent, title));
	}

	private String getTitle() {
		if (shareMedia != null && !TextUtils.isEmpty(shareMedia.getTitle())) {
			return shareMedia.getTitle();
		}
		if (config.getWXHandler() != null && !TextUtils.isEmpty(config.getWXHandler().getTitle())) {
			return config.getWXHandler().getTitle();
		}
		if (config.getWXCircleHandler() != null) {
			return config.getWXCircleHandler().getTitle();
		}
		return null;
	}

	/**
	 * Signs nobody in: reports the start, then completion with a result that holds no "uid".
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		if (listener != null) {
			listener.onStart(platform);
			listener.onComplete(new Bundle(), platform);
		}
	}

	/**
	 * Nobody is signed in, so there is nothing to remove; reports success.
	 */
	public void deleteOauth(Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(STATUS_SUCCESS, entity);
		}
	}
}
