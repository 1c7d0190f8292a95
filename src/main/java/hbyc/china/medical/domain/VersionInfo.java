/*
 * Carries the result of an update check; the fields are package-private, so code in this package
 * can bypass the setters, and hasNewVersion stays false and both strings null until something sets
 * them.
 */
package hbyc.china.medical.domain;

/**
 * 版本信息
 */
public class VersionInfo {
	// 是否有新版本	
	boolean hasNewVersion;
	// 新版本号	
	String newVersion;
	// 新版本地址
	String newVersionUrl;
	
	
	public boolean isHasNewVersion() {
		return hasNewVersion;
	}
	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}
	public String getNewVersion() {
		return newVersion;
	}
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	public String getNewVersionUrl() {
		return newVersionUrl;
	}
	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}
	
	
	
	

}
