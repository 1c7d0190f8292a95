/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller;

/**
 * The kind of service asked of UMServiceFactory.
 */
public enum RequestType {
	SOCIAL
}
