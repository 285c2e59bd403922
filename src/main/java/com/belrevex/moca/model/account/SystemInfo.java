package com.belrevex.moca.model.account;

/**
 * The server's system information: newest version, its code and download address, update text,
 * start images, help page, ganging rule and server time. There is no equals or hashCode, so
 * instances compare by identity.
 */
public class SystemInfo {
	private String startImageUrl1;
	
	private String startImageUrl2;
	
	private String newVersion;
	
	private int versionCode;
	
	/**
	 * These two fields are public as well as having accessors, so they can change without passing
	 * through the setters.
	 */
	public String apkUrl;
	
	public String updateInfo;
	
	private String helpImageUrl;
	
	private int  type;
	
	private String gangingRule;

	public String getGangingRule() {
		return gangingRule;
	}

	public void setGangingRule(String gangingRule) {
		this.gangingRule = gangingRule;
	}

	private long serverTime;

	public String getStartImageUrl1() {
		return startImageUrl1;
	}

	public void setStartImageUrl1(String startImageUrl1) {
		this.startImageUrl1 = startImageUrl1;
	}

	public String getStartImageUrl2() {
		return startImageUrl2;
	}

	public void setStartImageUrl2(String startImageUrl2) {
		this.startImageUrl2 = startImageUrl2;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	
	public void setHelpImageUrl(String helpImageUrl) {
		this.helpImageUrl = helpImageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	

	/**
	 * The server's newest version name ("version").
	 */
	public String getNewVersion() {
		return newVersion;
	}

	/**
	 * The update description ("updateDesc").
	 */
	public String getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * The help page address ("help_html").
	 */
	public String getHelpImageUrl() {
		return helpImageUrl;
	}
}
