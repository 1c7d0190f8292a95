/*
 * Holds one article column's title as a plain string.
 */
package hbyc.china.medical.domain;

/**
 * 文章栏目
 */
public class Columns {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
