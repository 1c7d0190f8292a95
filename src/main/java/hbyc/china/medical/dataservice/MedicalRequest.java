/*
 * Builds the news-list request by appending the news path to BASE_URL, giving
 * ".../WebService.asmx/GetNewsListToJSON". It sends NewsType, pageNO and pageSize pairs through
 * BaseRequest.getRequest and returns its string unchanged.
 */
package hbyc.china.medical.dataservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MedicalRequest {
	public MedicalRequest() {
	}

	private final String BASE_URL = "http://203.0.113.10/MedicalForumTest/WebService.asmx";
	private final String url = "http://iphone.caixin.cn/api.php";
	private final String NEWS_URL = "/GetNewsListToJSON";
	/**
	 * Kept on the instance and cleared at the start of each call, so pairs from one call never
	 * carry into the next.
	 */
	private List<NameValuePair> strParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> fileParams = new ArrayList<NameValuePair>();
	private BaseRequest baseRequest = new BaseRequest();

	public String getNewsRequest(String newsType, String page_size,
			String page_number) throws HttpException, IOException {
		String mUrl = BASE_URL.concat(NEWS_URL);
		strParams.clear();
		strParams.add(new BasicNameValuePair("NewsType", newsType));
		// The signature takes page_size before page_number, but the pairs are added with pageNO
		// first.
		strParams.add(new BasicNameValuePair("pageNO", page_number));
		strParams.add(new BasicNameValuePair("pageSize", page_size));

		String result = baseRequest.getRequest(strParams, mUrl);

		return result;
	}
}
