/*
 * Local stand-in for the Umeng social SDK (share and sign-in), which no package registry serves.
 * Only the members this app calls; sharing goes through the Android share chooser and sign-in
 * signs nobody in.
 */
package com.umeng.socialize.bean;

/**
 * The share and sign-in platforms.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, RENREN, DOUBAN, WEIXIN, WEIXIN_CIRCLE, SMS, EMAIL
}
