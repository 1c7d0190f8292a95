/*
 * Holds app-wide constants: a page size kept as a string, login option flag values, analytics
 * event keys, redirect markers and two web service endpoints built from Cache.ip when this class
 * initializes.
 */
package hbyc.china.medical.util;

import hbyc.china.medical.domain.Cache;

public class Constant {
	public static final String APK_DOWNLOAD_URL = "http://api.gfan.com/market/api/apk?type=APK&cid=99&uid=-1&pid=YOUR_GFAN_PID&sid=YOUR_GFAN_SID";
	/**
	 * FLAG_AUTO and FLAG_MIMA share the value 1, and both W-prefixed flags share 0, so a value
	 * alone cannot tell which option it belongs to.
	 */
	public static final int FLAG_AUTO = 1;//要自动登录
	public static final int FLAG_MIMA = 1;//要记住密码
	public static final int FLAG_WAUTO = 0;//不用自动登录
	public static final int FLAG_WMIMA = 0;//不用记住密码
	//分页显示的条数
	public static final String PAGE_NUMBER = "25";
	/**
	 * NetUtil.umParameters uses UM_EVENT_NEWS_ID or UM_EVENT_ARTICLEID as the id key and
	 * UM_EVENT_TITLE as the title key.
	 */
	public static final String UM_EVENT_NEWS_ID = "newsId";
	public static final String UM_EVENT_ARTICLEID = "articleId";
	public static final String UM_EVENT_TITLE = "title";
	public static final String UM_EVENT_ARTICLE = "article";
	public static final String UM_EVENT_NEWS = "news";
	public static final String kREDIRECT_TAG_ID = "rttp://";
	public static final String kREDIRECT_TAG_ID2 = "redirect-";
	public static final String kREDIRECT_TAG_ID3 = "news";
	public static final String kREDIRECT_TAG_ID4 = "article";
	
	//文章相关的接口
	public static final String ARTICLE_URL_PATH = Cache.ip + "/MedicalForum/WebService.asmx/GetArticleDtlToJSON";
	//新闻相关的接口
	public static final String NEWS_URL_PATH = Cache.ip + "/MedicalForum/WebService.asmx/GetNewsDtlToJSON";
}
