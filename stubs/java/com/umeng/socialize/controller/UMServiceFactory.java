/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller;

/**
 * Hands out social services by descriptor.
 */
public class UMServiceFactory {

	private UMServiceFactory() {
	}

	/**
	 * Each call returns a new service, so content set for one share does not leak into the next.
	 */
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(descriptor);
	}
}
