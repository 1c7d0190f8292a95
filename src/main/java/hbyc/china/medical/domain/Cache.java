/*
 * Public, non-final static fields that form global mutable state; nothing here synchronizes reads
 * or writes to them.
 */
package hbyc.china.medical.domain;

import hbyc.china.medical.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Cache {

	/**
	 * Constant appends its endpoint paths to this value once, when Constant initializes, so
	 * assigning a new address later leaves ARTICLE_URL_PATH and NEWS_URL_PATH unchanged.
	 */
	public static String ip = "http://203.0.113.10";
	/** The user service's root (/cms/user/*.dhtml). */
	public static String userIp = "http://203.0.113.10:8888";
	public static User user = new User();
	public static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public static String artid = "0";
	public static List<Newsc> newcach = new ArrayList<Newsc>();
}
