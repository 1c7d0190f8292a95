/*
 * Runs one HTTP request off the UI thread and delivers the result in two steps. The request is a
 * GET when no form map is given and a POST of the map otherwise, both through HttpJavaNetConnect.
 * receiveData converts the raw text on the worker thread, and its return value goes to
 * reciveMessage on the UI thread. A loading dialog is shown around the request only when an
 * Activity and a non-empty text are set.
 */
package hbyc.china.medical.dataservice;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import hbyc.china.medical.view.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;

public class ReqDataAllTask extends AsyncTask<Object, Integer, Object>{
	private final static String TAG = "ReqDataAllTask";
	RequestInterface request;
	private LoadingDialog ld;
	String showStr = "正在加载...";
	Activity activity;
	String url;
	String netWorkAlert;
	
	public ReqDataAllTask(Activity activity){
		this.activity = activity;
	}
	
	public ReqDataAllTask(RequestInterface request){
		super();
		this.request = request;
	}
	
	public ReqDataAllTask(RequestInterface request, Activity activity){
		this.request = request;
		this.activity = activity;
	}
	
	public void initLoading(String text){
		ld = new LoadingDialog(activity);
		ld.setLoadingText(text);
	}
	
	public void setRequestListener(RequestInterface request){
		this.request = request;
	}
	
	public ReqDataAllTask setLoadText(String showStr){
		this.showStr = showStr;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		// Passing null or "" to setLoadText turns the dialog off, as does building the task
		// without an Activity.
		if(activity != null && showStr !=null && !TextUtils.isEmpty(showStr)){
			initLoading(showStr);
		    ld.show();
			super.onPreExecute();
		}
	}

	/**
	 * 第一个参数为数据连接，第二个参数为post的数据<String, String>
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be the URL String. params[1], if present and non-null, must be a
		// HashMap<String, String> of form fields.
		this.url = (String) params[0];
		HashMap<String, String> reqData = null;
		try{
			if(params[1] != null){
				reqData = (HashMap<String, String>) params[1];
			}
		}catch(IndexOutOfBoundsException e){
		}
		String result = "";
		try {
			if(reqData == null) {
				if(url.startsWith("http://")){
					result = HttpJavaNetConnect.executeRequestGet(url);
				}
			}else{
				if(url.startsWith("http://")){
					result = HttpJavaNetConnect.executeRequestPost(url, reqData);
				}
			}
		} catch (SocketTimeoutException e) {
			if(activity != null)
			netWorkAlert = activity.getResources().getString(R.string.no_network);
			e.printStackTrace();
		} catch (IOException e) {
			if(activity != null)
			netWorkAlert = activity.getResources().getString(R.string.no_network);
			e.printStackTrace();
		}
		
			return request != null?request.receiveData(url, result):null;
	}
	

	
	@Override
	protected void onPostExecute(Object result) {
		if(ld != null){
			ld.close();
		}
		
		if(result != null)
		Log.i(TAG, "result : " +result.toString());
		if(netWorkAlert != null)
		Toast.makeText(activity, netWorkAlert, Toast.LENGTH_SHORT).show();
		// A receiveData result equal to the string "IOException" shows a network-check toast and
		// skips reciveMessage entirely.
		if(result != null && result.equals("IOException")){
			Toast.makeText(activity, "请检查网络连接情况", Toast.LENGTH_SHORT).show();
		}else {
			if(request != null)
				request.reciveMessage(url, result);
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public String executeGet(String parentURL, HashMap<String, String> map){
        StringBuilder sb = new StringBuilder(parentURL);
        sb.append("?");
        int size = map.size();
		Iterator<String> iterator = map.keySet().iterator();
		for (int i = 0; i < size; i++) {
			String key = iterator.next();
			String value = map.get(key);
			sb.append(key+"="+Uri.encode(value));
			if (i == size - 1) {
				break;
			}
			sb.append("&");
		}
		String url = sb.toString();
		execute(url, null);
		return url;
	}
	

}
