/*
 * Carries a login's user name, password, site and license as plain strings; each setter stores its
 * value unchanged and each getter returns it, null until set.
 */
package com.ta.voicepod.bean;

public class User {

	private String username;
	private String passwd;
	private String site;
	private String license;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}
}
