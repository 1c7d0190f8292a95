/*
 * Holds one lazily created, process-wide instance that owns a MedicalRequest and the Context it
 * was first created with.
 */
package hbyc.china.medical.dataservice;

import android.content.Context;

import hbyc.china.medical.domain.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于开发服务器的API总汇
 */
public class MedicApi {
	private static MedicApi medicApi;
	private Context mContext;
	private MedicalRequest medicRequest;
	private final int TOPNEWS_PAGE_SIZE = 20;
	
	private MedicApi(Context context) {
		medicRequest = new MedicalRequest();
		mContext = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Every later call
	 * ignores its context and keeps the first one.
	 */
	public static synchronized MedicApi getInstance(Context context) {
		if (medicApi == null) {
			medicApi = new MedicApi(context);
		}
		return medicApi;
	}

	public List<News> getNewsList(String paramas) {
		List<News> list = new ArrayList<News>();
		
		
		return list;
	}
	
	
	
}
