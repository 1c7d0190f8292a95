/*
 * Plain holder that pairs an author's id, name and picture URL with one of that author's articles:
 * its id, title, creation date and summary text. Every field is a string stored exactly as set,
 * with no parsing or checks, so the date keeps the text form it was given.
 */
package hbyc.china.medical.domain;

/**
 * 作者，以及作者的一篇文章
 */
public class Athor {
	private String id;
	private String name;
	private String imageUrl;
	private String articleid;
	private String articlename;
	private String articlrCreatDate;
	private String artInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getArticlename() {
		return articlename;
	}

	public void setArticlename(String articlename) {
		this.articlename = articlename;
	}

	public String getArticlrCreatDate() {
		return articlrCreatDate;
	}

	public void setArticlrCreatDate(String articlrCreatDate) {
		this.articlrCreatDate = articlrCreatDate;
	}

	public String getArtInfo() {
		return artInfo;
	}

	public void setArtInfo(String artInfo) {
		this.artInfo = artInfo;
	}
}
