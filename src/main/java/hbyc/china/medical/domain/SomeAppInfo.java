/*
 * Holds one recommended app: its link, description, icon, name and id. Each is kept as a string,
 * exactly as set, with no checks.
 */
package hbyc.china.medical.domain;

/**
 * 推荐应用
 */
public class SomeAppInfo {
	private String appurl;
	private String desc;
	private String icon;
	private String name;
	private String id;

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}
}
