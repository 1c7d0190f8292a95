/*
 * Callbacks for ReqDataAllTask: receiveData converts raw response text, and reciveMessage receives
 * that converted result.
 */
package hbyc.china.medical.dataservice;

public interface RequestInterface {
	public Object receiveData(String url, String jsonStr);
	public void reciveMessage(String url, Object moudleData);
}
