/*
 * Bound service that downloads a news item or article by id in the background and writes the reply
 * to the cache through FileUtils. Clients reach the instance through LocalBinder and call
 * downLoadDetails. The single-thread executor runs requests one at a time in the order they were
 * asked for. finish and onDestroy shut the executor down, and the next downLoadDetails creates a
 * new one.
 */
package hbyc.china.medical.dataservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import hbyc.china.medical.domain.News;
import hbyc.china.medical.util.Constant;
import hbyc.china.medical.util.NetUtil;
import hbyc.sinov.net.HttpObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CDownloadService extends Service {

	private ExecutorService exec;
	public Binder mBinder;
	FileUtils mFileUtils;
	@Override
	public void onCreate() {
		super.onCreate();
		exec = Executors.newFixedThreadPool(1);
		mBinder = new LocalBinder();
		mFileUtils = new FileUtils(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Downloads already asked for still finish; then the worker thread ends.
		exec.shutdown();
		super.onDestroy();
	}
	
	public void finish() {
		// shutdownNow interrupts the running download and drops the queued ones; the shutdown
		// after it adds nothing.
		exec.shutdownNow();
		exec.shutdown();
	}
	
	public class LocalBinder extends Binder {
		public CDownloadService getService() {
			return CDownloadService.this;
		}
	}

	public interface DownNewsListener {
		public void onDownFinish();
		public void onDownError();
	}

	public void downLoadDetails(final boolean isNews,final String newsId) {
		// 判断线程池是否关闭
		if (exec.isShutdown()) {
			exec = Executors.newFixedThreadPool(1);
		}
		
		exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if(isNews){
						String result= HttpObject.sendPostRequest(Constant.NEWS_URL_PATH,
								getParams(isNews,newsId),"utf-8");
						// The JSON is cut out by dropping a fixed 81 leading and 9 trailing
						// characters, but the full reply is what gets saved. Any error, including
						// a short reply or a missing id key, drops the item silently.
						String info=result.substring(81, result.length()-9);
						JSONObject jsonObject = new JSONObject(info);
						News news = new News();
						if(jsonObject.getString("NewsID")!=null){
							news.setId(jsonObject.getString("NewsID"));
						}
						// The cache file name comes from the id inside the reply, not from the
						// newsId argument.
						mFileUtils.creatCacheWithFileName(NetUtil.generateNewsFileName(news.getId()),result);
					}else{
						String result= HttpObject.sendPostRequest(Constant.ARTICLE_URL_PATH, getParams(isNews,newsId),"utf-8");
						String info=result.substring(81, result.length()-9);
					    JSONObject jsonObject = new JSONObject(info);
						News news = new News();
						if(jsonObject.getString("ArticleID")!=null){
							news.setId(jsonObject.getString("ArticleID"));
						}
						mFileUtils.creatCacheWithFileName(NetUtil.generateArticleFileName(news.getId()),result);
					}
				} catch (Exception e) {
					
				}
				
			}
		});
	}

	private Map<String, String> getParams(boolean isNews, String newsId) {
		Map<String, String> params = new HashMap<String, String>();
		if(isNews)
			params.put("newsID", newsId);
		else
			params.put("articleID", newsId);
		return params;
	}
	
}
