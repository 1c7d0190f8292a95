/*
 * Turns a list of name-value pairs into the map form that HttpJavaNetConnect.executeRequestPost
 * takes.
 */
package hbyc.china.medical.dataservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class BaseRequest {

	/**
	 * Posts the pairs as a UTF-8 form to url and returns the reply body.
	 */
	public String getRequest(List<NameValuePair> params, String url) throws IOException {
		// A null list sends an empty form; with duplicate names the last value wins, because the
		// map keeps one value per key.
		HashMap<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (NameValuePair pair : params) {
				map.put(pair.getName(), pair.getValue());
			}
		}
		return HttpJavaNetConnect.executeRequestPost(url, map);
	}
}
