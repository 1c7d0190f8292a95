/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.controller;

/**
 * WeChat (or WeChat Moments) settings; the title is the one kept here.
 */
public class UMWXHandler {

	private String title;

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
