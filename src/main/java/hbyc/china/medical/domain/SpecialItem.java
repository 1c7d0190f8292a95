/*
 * Holds one special topic's title, creation date, logo URL and id as strings; SpecialAdapter reads
 * the logo to load each gallery image.
 */
package hbyc.china.medical.domain;

/**
 * 专题
 */
public class SpecialItem {
	private String title;
	private String creatDate;
	private String logo;
	private String speciaId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	/**
	 * A null or empty value here leaves that gallery cell blank.
	 */
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSpeciaId() {
		return speciaId;
	}

	public void setSpeciaId(String speciaId) {
		this.speciaId = speciaId;
	}
}
