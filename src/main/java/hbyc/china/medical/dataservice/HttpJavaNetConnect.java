/*
 * Sends HTTP requests to the data service in two ways and returns the response body as a string.
 * The httpConnect overloads use java.net: the JSON and map overloads build a body and pass it to
 * the string overload, which POSTs it through getHttpURLCon. That overload then reads the reply
 * with getHttpInputStream, but only for status 200 or 204. The executeRequest methods instead use
 * Apache HttpClient, with a new DefaultHttpClient and 10-second timeouts per call, and decode the
 * entity as UTF-8. Calls share no state apart from the log tag.
 */
package hbyc.china.medical.dataservice;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import hbyc.china.medical.util.Md5Util;
import hbyc.china.medical.util.PublicUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpJavaNetConnect {
	private static final String TAG = "HttpJavaNetConnect";
	
	/**
	 * Serializes the JSON object with toString and posts the text unchanged as the request body;
	 * note that the string overload takes the body first and the URL second.
	 */
	protected static String httpConnect(JSONObject reqJSONObject, String url) throws IOException{
		String reqStr = reqJSONObject.toString();
		return httpConnect(reqStr, url);
	}
	
	/**
	 * Builds an unencoded-key form body: each value passes through Uri.encode but keys are
	 * appended as-is, so {a: "x y"} becomes "a=x%20y". Pair order follows HashMap iteration, and a
	 * null or empty map posts an empty body.
	 */
	protected static String httpConnect(String url, HashMap<String, String> map ) throws IOException{
			PublicUtils.getDateMyFormat();
			StringBuilder reqStr = new StringBuilder();
	         if(map!=null){
					int size = map.size();
					Iterator<String> iterator = map.keySet().iterator();
					for (int i = 0; i < size; i++) {
						String key = iterator.next();
						String value = map.get(key);
						Log.i(TAG, "httpConnect : key : "+key+" , value : "+value);
						reqStr.append(key+"="+Uri.encode(value));
						// Breaking on the last pair keeps a trailing "&" off the body, so two
						// pairs give "a=1&b=2".
						if (i == size - 1) {
							break;
						}
						reqStr.append("&");
					}
	            }
	        Log.i(TAG, "reqStr.toString()= : "+reqStr.toString()+" , url= : "+url);
			return httpConnect(reqStr.toString(), url);
	}
	
	
	/**
	 * Returns null for any status other than 200 or 204, and the error body is never read. I/O
	 * failures while connecting, writing or reading the response code propagate as IOException.
	 */
	public static String httpConnect(String reqStr, String url) throws IOException{
			Log.i(TAG, "send data reqStr : " +reqStr);
			Log.i(TAG, "request url = "+url);
			HttpURLConnection httpUrlConnection = getHttpURLCon(url);
			// Writing to the output stream commits the connection to sending a body, and the
			// writer is closed before getResponseCode so the full body has gone out when the
			// status is read.
			OutputStreamWriter outer = new OutputStreamWriter(httpUrlConnection.getOutputStream(), "UTF-8");
			outer.write(reqStr);
			outer.flush();
			outer.close();
			int code = httpUrlConnection.getResponseCode();
	        Log.i(TAG, "update back  getResponseCode = "+code);
			String result = null;
			if(code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_OK){
				InputStream tempInputStream = null;
				try {
	    			tempInputStream = httpUrlConnection.getInputStream();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			// The failure is printed and rethrown, so callers still see it rather than a
	    			// null result.
	    			throw e;
	    		}
				result = getHttpInputStream(tempInputStream);
				Log.i(TAG, "return info: " +result);
			}
			return result;
	}
	
	/**
	 * Joins the response lines with a "\n" after each line, including the last, so "a\r\nb"
	 * becomes "a\nb\n". The reader uses the platform default charset, not UTF-8. A read failure,
	 * or a failure closing the stream, makes the method return null even if text was already read.
	 */
	private static String getHttpInputStream(InputStream inputStream) {
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 8*1024);
	    StringBuilder resultStrBuilder = new StringBuilder();
	    String result = null;
	    try {  
	    	String tempStr = null;
	        while ((tempStr = br.readLine()) != null) {
	        	resultStrBuilder.append(tempStr+"\n");    
	        }
	    } catch (IOException e) {
	        Log.e(TAG, "Caught IOException in convertStreamToString()", e);
	        return result;
	    } finally {
	        try {
	        	inputStream.close();
	        } catch (IOException e) {
	            Log.e(TAG, "Caught IOException in convertStreamToString()", e);
	            return result;
	        }
	     }
	     return resultStrBuilder.toString();
	}
	
	/**  
     * 用URLConnection建立HTTP请求  
     */  
    private static HttpURLConnection getHttpURLCon(String urlString)  
            throws IOException {  
        // The cast throws ClassCastException for a URL whose connection is not HTTP. Connect and
        // read timeouts are 30 seconds each, and the method is fixed to POST, which httpConnect
        // relies on when it writes a body.
        URL url = new URL(urlString);  
        URLConnection urlConnection = url.openConnection();  
        HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;  
        httpUrlConnection.setDoOutput(true);  
        httpUrlConnection.setDoInput(true);  
        httpUrlConnection.setConnectTimeout(30*1000);
        httpUrlConnection.setReadTimeout(30*1000);
        httpUrlConnection.setRequestMethod("POST");  
        return httpUrlConnection;  
    }  
    
    
    
    /**
     * GETs the URL with 10-second connect and socket timeouts and returns the body, or "" when
     * there is no entity. All headers are logged, and the Set-Cookie ones are logged a second time
     * but not kept anywhere.
     */
    public static String executeRequestGet(String url) throws UnsupportedEncodingException, ClientProtocolException, IOException, ParseException, IllegalArgumentException, MalformedURLException, SocketTimeoutException, ClientProtocolException {
		String responseStr = "";
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		Log.i(TAG, "request url = "+url);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10*1000);
		HttpGet mHttpGet = new HttpGet(url);
		HttpResponse response = client.execute(mHttpGet);
		HttpEntity entity = response.getEntity();
		Header[] mHeader = response.getAllHeaders();
		for (int i = 0; i < mHeader.length; i++) {
			String headerStr = mHeader[i].toString();
			Log.i(TAG, "header str = "+headerStr);
		}
		Header[] jsessionHeader = response.getHeaders("Set-Cookie");
		for (int i = 0; i < jsessionHeader.length; i++) {
			String headerStr = jsessionHeader[i].toString();
			Log.i(TAG, "jsessionHeader str = "+headerStr);
		}
        if(entity!=null){
        	try {
        		// "utf-8" is the fallback charset used only when the response declares none. An
        		// IllegalStateException while reading is swallowed and leaves the result as "".
        		responseStr = EntityUtils.toString(entity,"utf-8");
				Log.i(TAG, "responseStr = "+responseStr);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
		return responseStr;
	}
    
    /**
     * Posts a fixed form rather than caller data: os_type, the device model, a timestamp, a check
     * code, a user name and a hashed password, all URL-encoded as UTF-8.
     */
    public static String executeRequestPost(String url) throws UnsupportedEncodingException, ClientProtocolException, IOException, ParseException, IllegalArgumentException, MalformedURLException, SocketTimeoutException, ClientProtocolException {
		String responseStr = "";
		HttpClient client = new DefaultHttpClient();  
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10*1000);
		String device_no = Build.MODEL;
		String time_str = PublicUtils.getDateMyFormat();
		// The check code is the MD5 of a constant followed by time_str, so it only matches the
		// time_str sent in the same request.
		String c = "PASSWORD_PLACEHOLDER"+time_str;
		String check_code = Md5Util.getMD5Str(c);
		HttpPost mHttpPost = new HttpPost(url);// 创建HttpPost对象
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		nameValuePairs.add(new BasicNameValuePair("baseDTO.os_type", "a"));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.device_no", device_no));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.time_str", time_str));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.check_code", check_code));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.user_name", "demo_account"));
		nameValuePairs.add(new BasicNameValuePair("password", Md5Util.getMD5Str("PASSWORD_PLACEHOLDER")));
		
		mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse response = null;
		try {
			// Any execution failure is printed and rethrown unchanged, so response is never null
			// when the code below runs.
			response = client.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		HttpEntity entity = response.getEntity();
        if(entity!=null){
        	try {
        		responseStr = EntityUtils.toString(entity,"utf-8");
				Log.i(TAG, "responseStr = "+responseStr);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
        
		return responseStr;
	}
    
    /**
     * Posts the map as a UTF-8 form. Unlike the httpConnect map overload, UrlEncodedFormEntity
     * encodes keys as well as values, and a null map sends an empty form. Headers are logged the
     * same way as in executeRequestGet.
     */
    public static String executeRequestPost(String url, HashMap<String, String> map) throws UnsupportedEncodingException, ClientProtocolException, IOException, ParseException, IllegalArgumentException, MalformedURLException, SocketTimeoutException, ClientProtocolException {
		String responseStr = "";
		HttpClient client = new DefaultHttpClient();  
		HttpParams httpParams = client.getParams();
		Log.i(TAG, "request url = "+url);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10*1000);
		HttpPost mHttpPost = new HttpPost(url);// 创建HttpPost对象
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        if(map!=null){
			int size = map.size();
			Iterator<String> iterator = map.keySet().iterator();
			for (int i = 0; i < size; i++) {
				String key = iterator.next();
				String value = map.get(key);
				Log.i(TAG, "add : key : "+key+" , value : "+value);
				nameValuePairs.add(new BasicNameValuePair(key,value));
			}
        }
		mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse response = client.execute(mHttpPost); 
		HttpEntity entity = response.getEntity();
		Header[] mHeader = response.getAllHeaders();
		for (int i = 0; i < mHeader.length; i++) {
			String headerStr = mHeader[i].toString();
			Log.i(TAG, "header str = "+headerStr);
		}
		Header[] jsessionHeader = response.getHeaders("Set-Cookie");
		for (int i = 0; i < jsessionHeader.length; i++) {
			String headerStr = jsessionHeader[i].toString();
			Log.i(TAG, "jsessionHeader str = "+headerStr);
		}
        if(entity!=null){
        	try {
        		responseStr = EntityUtils.toString(entity,"utf-8");
				Log.i(TAG, "responseStr = "+responseStr);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
        
		return responseStr;
	}

}
