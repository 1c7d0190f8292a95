/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.exception;

/**
 * A failure reported by the social service.
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
