/*
 * Plain holder for three strings, name, artid and newsid, whose names match the columns of
 * DBHelper's user table.
 */
package hbyc.china.medical.domain;

public class CuInfo {
	private String name;
	private String artid;
	private String newsid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

}
