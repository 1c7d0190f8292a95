/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

/**
 * Callbacks of the social service.
 */
public class SocializeListeners {

	private SocializeListeners() {
	}

	/**
	 * Result of a request to the service, such as removing a sign-in.
	 */
	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	/**
	 * Result of signing in to a platform; a successful sign-in's Bundle holds the "uid".
	 */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException exception, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}
}
