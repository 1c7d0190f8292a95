/*
 * Wraps one Umeng social service controller for sharing from an Activity. The constructor fixes
 * the platform list and order and sets the default share text. setShareTool adds WeChat and WeChat
 * Moments settings, and share opens the share panel. Call setShareTool before share so the WeChat
 * settings are in place when the panel opens.
 */
package hbyc.china.medical.util;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

import hbyc.china.medical.view.R;

/**
 * 分享工具 <br>
 * 
 */
public class ShareTool {

	private static final String TAG = "ShareTool";

	private UMSocialService controller = null;
	private Activity activity;

	public ShareTool(Activity activity, String shareContent) {
		this.activity = activity;
		controller = UMServiceFactory.getUMSocialService("shareTool",
				RequestType.SOCIAL);
		controller.getConfig().removePlatform(SHARE_MEDIA.QZONE,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		controller.getConfig().setPlatformOrder(SHARE_MEDIA.SMS,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		controller.setShareContent(shareContent);
	}

	/**
	 * 设置新闻或者文章的分享内容
	 */
	public void setShareTool(String title, String content, String url) {
		setWeixin(title, content, url);
	}
	
	private void setWeixin(String title, String content, String url){
		String appID = "YOUR_WEIXIN_APP_ID";
		// Both WeChat handlers are registered on every call, whether or not url is empty.
		UMWXHandler wxHandler = controller.getConfig().supportWXPlatform(activity, appID, url);
		UMWXHandler circleHandler = controller.getConfig().supportWXCirclePlatform(activity, appID, url);
		// With a url, both WeChat targets get full media content with the app icon, title and
		// text; with an empty or null url, only their titles are set.
		if (!TextUtils.isEmpty(url)) {
			config(title,  content);
		} else{
			wxHandler.setWXTitle(title);
			circleHandler.setCircleTitle(title);
		}
	}
	
	private void config(String title, String content){
		// One icon image backs both the WeChat and the Moments content.
		UMImage localImage = new UMImage(activity, R.drawable.icon); 
		
		// 微信的设置
		WeiXinShareContent weixinContent = new WeiXinShareContent(localImage);
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		controller.setShareMedia(weixinContent);		
		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent(localImage);
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		controller.setShareMedia(circleMedia);
	}

	public void share() {
		controller.openShare(activity, false);
	}
}
