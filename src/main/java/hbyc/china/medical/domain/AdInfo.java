/*
 * Holds one ad entry's fields as strings, exactly as they were set; nothing is parsed or checked,
 * so the start and end times stay in whatever text form the setter received.
 */
package hbyc.china.medical.domain;

/**
 * 广告
 */
public class AdInfo {
	private String adUrl;
	/**
	 * Kept as text, so any comparison of times has to parse it first.
	 */
	private String endTime;
	private String icon;
	private String id;
	private String name;
	private String startTime;
	private String type;

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setType(String type) {
		this.type = type;
	}
}
