package hbyc.china.medical.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import hbyc.china.medical.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two-level cache: a synchronized WeakHashMap in memory, shared by the UI thread and the
 * download threads, and files in an app-private directory indexed in SharedPreferences by URL
 * to file name.
 */
public class AsyncImageLoader {

	public Map<String, Bitmap> imageCache;
	private Context mContext;
	public SharedPreferences sharedPreferences;// 管理缓存列表的 插件
	public File cacheDir;// 存放 图片的目录
	private final static int DISKCACHE_CAPACITY = 50;// 缓存图片数量到达此值时 会清理一些缓存图片
	private final static String IMAGE_CACHE_FOLDER = "image_cache";// 图片缓存目录

	private ExecutorService executorService;
	private final Handler handler;// 通知完成图片加载工作
	
	public AsyncImageLoader(){
		imageCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
		// At most 5 downloads run at once; further requests queue.
		executorService = Executors.newFixedThreadPool(5);
		handler = new Handler();	
	}
	
	/**
	 * The first context passed in is kept; later calls do not replace it.
	 */
	public void initParams(Context mContext){
		if(this.mContext == null){
			this.mContext = mContext;
		}
		if(sharedPreferences == null){
			sharedPreferences = this.mContext.getSharedPreferences("image_cachelist", Context.MODE_PRIVATE);
		}
		if(cacheDir == null){
			cacheDir = this.mContext.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 先从内存缓存、再从本地缓存获取图片（压缩比例为4）；都没有时在后台下载，
	 * 返回null，下载完成后通过callback通知。
	 */
	public Bitmap loadBitmapForView(final Context mContext, final String imageUrl, final ImageCallback callback) {
		initParams(mContext);
		Bitmap image = null;
		if (imageCache.containsKey(imageUrl)) {
			image = imageCache.get(imageUrl);
		} else {
			// 设置图片压缩比例为4
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Disk hits decode at 1/4 width and height (1/16 of the pixels). The download path
			// below decodes at full size, so the first image after a download is full resolution.
			options.inSampleSize = 4;
			image = loadBitmapByLocal(imageUrl, sharedPreferences, cacheDir, options);
			if (image != null) {
				imageCache.put(imageUrl, image);
			} else {
				image = null;
				
				// Files are named by the MD5 of the whole URL, so two URLs ending in the same name
				// keep a file each.
				final String fileName = Md5Util.getMD5Str(imageUrl);

				executorService.submit(new Runnable() {
					public void run() {
						try {
							InputStream in = new URL(imageUrl).openStream();
							final Bitmap bitmap;
							try {
								//把图片保存到缓存目录，同时返回该图片的File对象，通过BitmapFactory.decodeFile可以获得bitmap
								File file = saveBitmapToDisk(imageUrl, fileName,in,sharedPreferences,cacheDir, DISKCACHE_CAPACITY);
								// A file that could not be saved gives no bitmap.
								bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath(),null);
							} finally {
								in.close();
							}
							
							if (bitmap != null) {
								imageCache.put(imageUrl, bitmap);
							}
							if (callback != null) {
								handler.post(new Runnable() {
									public void run() {
										callback.imageLoaded(bitmap, imageUrl);
									}
								});
							}
						} catch (Exception e) {
							// A network or decode error reaches the callback as no bitmap.
							if (callback != null) {
								handler.post(new Runnable() {
									public void run() {
										callback.imageLoaded(null, imageUrl);
									}
								});
							}
						}
					};
				});
			}
		}

		return image;
	}
	
	/**
	 * 通过本地cache来获取
	 */
	private Bitmap loadBitmapByLocal(String imageUrl,SharedPreferences sharedPreferences,File cacheDir,BitmapFactory.Options options){
		Bitmap image = null;
		// Both an index entry and the file must exist; a missing file returns null, which leads to
		// a new download.
		if (sharedPreferences.contains(imageUrl) && cacheDir != null) {
			// 调用 BitmapFactory.decodeFile 通过文件路径 得到Bitmap对象
			String fileName = sharedPreferences.getString(imageUrl, "");
			File file = new File(cacheDir, fileName);
			if (file.exists()) {
				try {
					image = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
				} catch (OutOfMemoryError e) {
					// One retry after a GC; a second OutOfMemoryError returns null.
					System.gc();
					try {
						image = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
					} catch (OutOfMemoryError secondE) {
					}
				}
			}
		}
		
		return image;
	}
	
	/**
	 * clear some local images, if too many images
	 *
	 * @param sharedPreferences
	 * @param savePath
	 * @param number
	 */
	private static void clearSomeLocalBitmap(SharedPreferences sharedPreferences, File savePath, int number) {
		// Entries are evicted in map iteration order, not by age. Index entries are removed even
		// when their file is gone, but only actual file deletions count toward number.
		Map<String, ?> map = sharedPreferences.getAll();
		Iterator<String> iterator = map.keySet().iterator();
		int deleteNumber = 0;
		while (iterator.hasNext() && deleteNumber < number) {
			String imageUrl = iterator.next();
			String fileName = sharedPreferences.getString(imageUrl, null);
			if (fileName == null) {
				break;
			}

			File file = new File(savePath, fileName);
			if (file.exists()) {
				file.delete();
				deleteNumber++;
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(imageUrl);
			editor.commit();
		}
	}
	
	/**
	 * Saves the stream to a file in the cache directory and records it in the cache list.
	 *
	 * @param targetUrl
	 * @param fileName
	 * @param in
	 * @param sharedPreferences
	 * @param savePath
	 * @param capacity
	 * @return the saved file, or null on an I/O error
	 */
	public static File saveBitmapToDisk(String targetUrl, String fileName, InputStream in, SharedPreferences sharedPreferences, File savePath, int capacity) {
		// if cached files are too many, clear some of them
		if (savePath.listFiles().length > capacity) {
			clearSomeLocalBitmap(sharedPreferences, savePath, 5);
		}
		
		File file = new File(savePath, fileName);
		// The stream is written to a file of this thread's own and renamed when whole, so a failed
		// download leaves no partial file and two downloads of one URL never write one file at once.
		File part = new File(savePath, fileName + "." + Thread.currentThread().getId());
		try {
			FileOutputStream fos = new FileOutputStream(part);
			try {
				byte buffer[] = new byte[1024*32];
				int amt = -1;
				while( (amt = in.read(buffer)) > 0)
					fos.write(buffer, 0, amt);	
			} finally {
				fos.close();
			}
			part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			return null;
		}
		// update disk cache config file
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The index entry is written only after the whole stream is saved; on an IOException no
		// entry is added.
		editor.putString(targetUrl, fileName);
		editor.commit();
		return file;
	
	}
	
	public Bitmap loadImageFromUrl(String url){   
		Bitmap img = null;
	    try {   
	        URL m = new URL(url);   
	        InputStream i = m.openStream();
	        try {
	        	img = BitmapFactory.decodeStream(i);
	        } finally {
	        	i.close();
	        }
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    }   
	    return img;   
	}  
	
	
	
	public void recycleBitmaps(){
		imageCache.clear();
		System.gc();
	}
	
	
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
