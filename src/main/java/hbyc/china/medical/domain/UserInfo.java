/*
 * Holds a user's profile as strings, exactly as set: id, name, real name, danwei, keshi, phone and
 * email. No format is checked, so an empty or malformed phone number or email passes through
 * unchanged.
 */
package hbyc.china.medical.domain;

/**
 * 用户资料
 */
public class UserInfo {
	private String id;
	private String name;
	private String realName;
	private String danwei;
	private String keshi;
	private String phone;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
