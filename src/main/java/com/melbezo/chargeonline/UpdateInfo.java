/*
 * Plain holder for a published version string and its download address.
 */
package com.melbezo.chargeonline;

//服务器发布的版本信息
public class UpdateInfo {
	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
