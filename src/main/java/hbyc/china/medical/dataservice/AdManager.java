/*
 * Fetches one advertisement's settings from a web service, keeps the raw reply as a text file in
 * the app's cache folder, and stores the ad's icon next to it. The constructor creates that folder
 * and parses any saved reply into adConfig. getAdConfig downloads a fresh reply on a worker
 * thread, overwrites the file, fetches the icon through getImageURI and posts the parsed result to
 * the listener through the constructor's Handler. getAdImagePathName builds its path with the same
 * MD5 rule that getImageURI uses to name the file it writes.
 */
package hbyc.china.medical.dataservice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import hbyc.china.medical.domain.AdInfo;
import hbyc.china.medical.domain.Cache;
import hbyc.china.medical.util.Md5Util;
import hbyc.china.medical.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class AdManager {

	/**
	 * Within this class it is set only by getCacheConfig during construction; getAdConfig hands
	 * its result to the listener and leaves this field unchanged.
	 */
	public AdInfo adConfig;
	private Context mContext;
	private Handler mHandler;
	private String AD_URL = Cache.ip+"/MedicalForum/WebService.asmx/GetMobileAD?mobileType=iphone4";
	public static String AD_CACHE_PATH = "ad_cache";
	public static String AD_CACHE_NAME = "ad.text";
	private String cacheRoot;
	private File dirFile;
	private String finalPath = null;

	/**
	 * Must run on a thread with a Looper, because the no-argument Handler binds to the calling
	 * thread and getAdConfig's listener later runs there. The saved reply is read synchronously
	 * before the constructor returns.
	 */
	public AdManager(Context mContext) {
		super();
		this.mContext = mContext;
		cacheRoot = this.mContext.getCacheDir().getPath().concat("/");
		finalPath = cacheRoot.concat(AD_CACHE_PATH);
		dirFile = new File(finalPath);
		if (!dirFile.exists()){
			dirFile.mkdir();
		}
		mHandler = new Handler();
		getCacheConfig();
	}

	/**
	 * Returns null when there is no saved config or it has no icon. The file at the returned path
	 * exists only after getImageURI has downloaded it.
	 */
	public String getAdImagePathName() {
		String result = null;
		if (adConfig != null) {
			String imageUrl = adConfig.getIcon();
			if (imageUrl != null) {
				// The icon file is named after the MD5 of the whole URL, as in getImageURI, so
				// two icons whose URLs end in the same name keep a file each.
				String name = Md5Util.getMD5Str(imageUrl);
				result = finalPath.concat("/").concat(name);
			}
		}
		return result;
	}

	private void getCacheConfig() {
		File ad = new File(dirFile,AD_CACHE_NAME);
		if (ad.exists()){
			adConfig = new AdInfo();
			try {
				FileInputStream fin = new FileInputStream(ad);
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();
				if(res!=null){
					String info2=NetUtil.generateResult(res);
				    JSONObject jsonObject = new JSONObject(info2);
					// getString throws when a key is absent, so parsing stops at the first missing
					// key. adConfig is then still non-null but has only the fields set before that
					// key.
					if(jsonObject.getString("adurl")!=null){
						adConfig.setAdUrl(jsonObject.getString("adurl"));
					}
					if(jsonObject.getString("endTime")!=null){
						adConfig.setEndTime(jsonObject.getString("endTime"));
					}
					if(jsonObject.getString("icon")!=null){
						adConfig.setIcon(jsonObject.getString("icon"));
					}
					if(jsonObject.getString("id")!=null){
						adConfig.setId(jsonObject.getString("id"));
					}
					if(jsonObject.getString("name")!=null){
						adConfig.setName(jsonObject.getString("name"));
					}
					if(jsonObject.getString("startTime")!=null){
						adConfig.setStartTime(jsonObject.getString("startTime"));
					}
					if(jsonObject.getString("type")!=null){
						adConfig.setType(jsonObject.getString("type"));
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The four checks reduce to start < now < end at minute precision: the first two allow
	 * equality and the last two exclude it. For a window from 10:00 to 12:00 on one day, a now of
	 * 10:00 or 12:00 gives false and 10:01 gives true. A null start or end gives false.
	 */
	public boolean isInAvailAble(AdInfo info) {
		boolean isInTime = false;
		try {
			if (info != null) {
				String start = info.getStartTime();
				String end = info.getEndTime();
				if (start != null && end != null) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String nowDate=df.format(new Date());   
					if (compare_date(end, nowDate, df)>=0) {
						if (compare_date(nowDate, start, df)>= 0) {
							if (compare_date(start, nowDate, df)< 0) {
								if (compare_date(nowDate, end, df)< 0) {
									isInTime = true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInTime;
	}

	
	//date1大于data2是返回1；
	//date1等于data2是返回0；
	//data1小于data2是返回-1；
	public int compare_date(String DATE1, String DATE2,SimpleDateFormat df) {
		// A string that fails to parse leaves 0, as if the dates were equal. In isInAvailAble that
		// fails one of the strict checks, so an unparseable start or end gives false.
		int returnValue = 0;
		 
	    try {
	            Date dt1 = df.parse(DATE1);
	            Date dt2 = df.parse(DATE2);
	            if (dt1.getTime() > dt2.getTime()) {
	                returnValue= 1;
	            } else if (dt1.getTime() < dt2.getTime()) {
	            	returnValue= -1;
	            } else {
	            	returnValue=0;
	            }
	    } catch (Exception exception) {
	             exception.printStackTrace();
	     }
	     return returnValue;
	}
	
	public interface AdListener{
		public void onAdInfo(AdInfo info);
	}
	
	
	/**
	 * The listener always receives an AdInfo on the Handler's thread. After a network or parse
	 * error, it carries only the fields set before the failure, possibly none.
	 */
	public void getAdConfig(final AdListener callback){
		new Thread(){
			@Override
			public void run() {
				super.run();
				final AdInfo adItem=new AdInfo();
				try {
					String info=HttpConnectionApi.downloadDataFromUrl(AD_URL);
					
					//写入文本
					try{
						// The old file is replaced only when a reply arrived, so a failed request
						// keeps the previous saved reply for the next construction.
						if(info!=null) {
							File ad = new File(dirFile,AD_CACHE_NAME);
							if (ad.exists()){
								ad.delete();
							}
							FileWriter fw = new FileWriter(ad);
							fw.write(info);
							fw.close();
						}
					}catch(Exception e){
						
					}
					
					String info2=NetUtil.generateResult(info);
				    JSONObject jsonObject = new JSONObject(info2);
					
					if(jsonObject.getString("adurl")!=null){
						adItem.setAdUrl(jsonObject.getString("adurl"));
					}
					if(jsonObject.getString("endTime")!=null){
						adItem.setEndTime(jsonObject.getString("endTime"));
					}
					if(jsonObject.getString("icon")!=null){
						adItem.setIcon(jsonObject.getString("icon"));
					}
					if(jsonObject.getString("id")!=null){
						adItem.setId(jsonObject.getString("id"));
					}
					if(jsonObject.getString("name")!=null){
						adItem.setName(jsonObject.getString("name"));
					}
					if(jsonObject.getString("startTime")!=null){
						adItem.setStartTime(jsonObject.getString("startTime"));
					}
					if(jsonObject.getString("type")!=null){
						adItem.setType(jsonObject.getString("type"));
					}
					
					// Downloading the icon here means a later getAdImagePathName points at an
					// existing file. An error from getImageURI reaches the catch only after every
					// field is set.
					if(adItem.getIcon()!=null){
						String iconUrl = adItem.getIcon();
						getImageURI(iconUrl, dirFile);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(callback!=null){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onAdInfo(adItem);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * An existing file for the same URL is reused without a download. Only the connect phase has
	 * a timeout, of 5000 ms. A response other than 200 returns null. A download that breaks off
	 * leaves no file, so the next call fetches the icon again.
	 */
	public Uri getImageURI(String path,File cache) throws Exception {
		String name = Md5Util.getMD5Str(path);
		File file = new File(cache, name);
		if (file.exists()) {
			return Uri.fromFile(file);
		} else {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[1024*32];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} catch (Exception e) {
					fos.close();
					file.delete();
					throw e;
				} finally {
					is.close();
					fos.close();
				}

				return Uri.fromFile(file);

			}

			return null;
		}
	}

}
