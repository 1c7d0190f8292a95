/*
 * Read-only holder of a vote option's text and count, both strings.
 */
package hbyc.china.medical.domain;

/**
 * 投票项
 */
public class Vote {
	private String info;
	private String num;

	public String getInfo() {
		return info;
	}

	public String getNum() {
		return num;
	}
}
