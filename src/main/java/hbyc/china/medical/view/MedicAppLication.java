/*
 * Holds constants shared across the app as intent extra and preference keys, along with one
 * AsyncImageLoader per application instance and a shared quit dialog. The loader is created in the
 * constructor and recreated on demand if it was set to null. exit is static, so any activity can
 * show the dialog for itself.
 */
package hbyc.china.medical.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import hbyc.china.medical.dataservice.AsyncImageLoader;

/**
 * 
 * 定义常量和在公共部分使用的方法和变量
 * 
 */
public class MedicAppLication extends Application {
	public static final String SP_FIRST_USED = "isFirstUse";
	public static final String INTENT_NEWS_ID = "newsid";
	public static final String INTENT_NEWS_TITLE = "newstitle";
	public static final String INTENT_NEWS_DES = "newsdes";
	public static final String INTENT_NEWS_TIME = "newstime";
	public static final String INTENT_LANMU_NAME = "lanmuname";
	public static final String CHACHE_FILE_HEADER = "file://";
	public static final String INTENT_AUTHOR_ID = "authorid";
	public static final String INTENT_AUTHOR_NAME = "authorname";
	public static final String INTENT_AUTHOR_IMAGE = "authorimageurl";
	public static final String INTENT_QIKAN_JOURNALID = "journalID";
	public static final String INTENT_QIKAN_COLUMNTYPE = "columntype";
	public static final String INTENT_SPECIAL_ID = "specialid";
	public static final String INTENT_QIKAN_TYPE = "qikanpagetype";
	/**
	 * Values for the INTENT_QIKAN_TYPE extra.
	 */
	public static final int QIKAN_TYPE_QI = 0x0001;
	public static final int QIKAN_TYPE_KAN = 0x0002;
	public static final String INTENT_SPECIAL_TYPE = "specialtype";
	public static final String INTENT_SPECIAL_TYPE_NEWS = "specialtype_news";
	public static final String INTENT_SPECIAL_TYPE_ARTICLE = "specialtype_article";
	public static final String COMMENT_TYPE = "comment_type";
	public static final String COMMENT_TYPE_NEWS = "comment_type_news";
	public static final String COMMENT_TYPE_ARTICLE = "comment_type_article";

	private AsyncImageLoader asyncImageLoader;

	public MedicAppLication() {
		this.asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * The loader built in the constructor is rebuilt here if setAsyncImageLoader stored null, so
	 * callers always get an instance.
	 */
	public AsyncImageLoader getAsyncImageLoader() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	public void setAsyncImageLoader(AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
	}

	/**
	 * Asks before leaving. Confirming only finishes the given activity, and cancelling just
	 * dismisses the dialog. MainTabActivity calls this from its back key.
	 */
	public static void exit(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("确定要退出医学论坛报吗?");
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}
}
