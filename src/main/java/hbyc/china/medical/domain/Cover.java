/*
 * Holds one journal cover's image URL, data text, issue number and journal id, each a string
 * stored exactly as set.
 */
package hbyc.china.medical.domain;

/**
 * 期刊封面
 */
public class Cover {
	private String imageUrl;
	private String data;
	private String dataNO;
	private String journalID;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataNO(String dataNO) {
		this.dataNO = dataNO;
	}

	public void setJournalID(String journalID) {
		this.journalID = journalID;
	}
}
