/*
 * Stateless static helpers around the web service: they test connectivity, unwrap the service's
 * XML string reply, and turn content into cache file names, an HTML page, a share text of at most
 * 140 characters and analytics parameters.
 */
package hbyc.china.medical.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import hbyc.china.medical.domain.News;

import java.util.HashMap;

/**
 * 查看是否有网络是否可用
 */
public class NetUtil {
	/**
	 * 检查手机有无网络
	 */
	public static boolean checkNet(Context conn) {
		try {
			ConnectivityManager cm = (ConnectivityManager) conn
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					NetworkInfo.State state = info.getState();
					// Both isConnected and the CONNECTED state must hold; any exception is printed
					// and reported as no network.
					if (state == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static String generateResult(String info){
		String re = null;
		// Null input, or a reply missing either tag, yields null.
		if(info == null);
		else{
			String tag1 = ".org/\">";
			String tag2 = "</string>";
			if(info.indexOf(tag1) == -1 || info.indexOf(tag2) == -1);
			else{
				// Takes the text between the first .org/"> and the first </string>: for example, a
				// reply ending ns.org/">abc</string> gives abc.
				info = info.substring(info.indexOf(tag1)+tag1.length(), info.indexOf(tag2));
				re = info;
			}
		}
		return re;
	}
	
	public static String generateNewsFileName(String newsid){
		return "news_"+newsid+".text";
	}
	
	public static String generateArticleFileName(String newsid){
		return "article_"+newsid+".text";
	}
	
	/**
	 * The service's <string> reply escapes the body's markup; Html.fromHtml decodes it back to
	 * markup, which the page renders. imageClick needs a JavaScript interface registered as
	 * JsUseJava.
	 */
	public static String generateHtml(String content){
		StringBuilder sb = new StringBuilder();
		
		// Javascript
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\" dir=\"ltr\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");		
		sb.append("<script language=\"javascript\" type=\"text/javascript\">");
		sb.append("function imageClick(src){");
		sb.append("window.JsUseJava.clickOnAndroid(src);");
		sb.append("}");
		sb.append("</script>");
		
		sb.append(Html.fromHtml(content));
		
		sb.append("</html>");
		return sb.toString();
	}
	
	
	public static String generateWBString(String title, String desc, String url){
		// The budget starts at 140, and each part that is present subtracts its length plus its
		// separator. For example, a 20-char url with its newline and a 1-char title with its
		// separator leave 117; a 200-char desc then exceeds that, gives up 3 more for the ellipsis
		// and is cut to 114, for exactly 140 characters.
		int totalLength = 140;
		StringBuilder sb = new StringBuilder();
		
		String lineBreak = "\n";
		if(url != null && url.length() > 0)
			totalLength -= url.length() + lineBreak.length();
		else{
			lineBreak = "";
			url = "";
		}
		
		String mid = "\u4e28";
		if(title != null && title.length() > 0)
			totalLength -= title.length() + mid.length();
		else{
			title = "";
			mid = "";
		}
		
		String end = "...";
		if(desc != null && desc.length() > 0){
			if(desc.length() > totalLength){
				totalLength -= end.length();
				// When title and url alone use up the budget, Math.max keeps the cut at zero,
				// leaving only the ellipsis.
				desc = desc.substring(0, Math.max(0, totalLength));
			}else{
				end = "";
			}
		}else{
			desc = "";
			end = "";
		}
		
		sb.append(title).append(mid).append(desc).append(end).append(lineBreak).append(url);
		return sb.toString();
	}
	
	public static HashMap<String, String> umParameters(News news, boolean isNewsTagged){
		HashMap<String, String> parameters = new HashMap<String, String>();
		// A null news yields null, not an empty map.
		if(news != null);
		else{
			parameters = null;
			return parameters;
		}
		String idKey = Constant.UM_EVENT_NEWS_ID;
		String titleKey = Constant.UM_EVENT_TITLE;
		
		String id = news.getId();
		if(id == null)
			id = "";
		String title = news.getTitle();
		if(title == null)
			title = "";
		
		// The id key is newsId when isNewsTagged is true and articleId otherwise; the title key is
		// always title.
		if(!isNewsTagged)
			idKey = Constant.UM_EVENT_ARTICLEID;
		
		parameters.put(idKey, id);
		parameters.put(titleKey, title);
		return parameters;
	}
	
}
