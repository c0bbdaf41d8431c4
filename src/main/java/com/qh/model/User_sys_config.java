/*
 * Holds a user's setting strings, showAd and appNews, keyed by configUserid, with no numeric id.
 * Each setter trims its input and passes null through.
 */
package com.qh.model;

public class User_sys_config {
	private String configUserid;

	private String showAd;

	private String appNews;

	public String getConfigUserid() {
		return configUserid;
	}

	public void setConfigUserid(String configUserid) {
		this.configUserid = configUserid == null ? null : configUserid.trim();
	}

	public String getShowAd() {
		return showAd;
	}

	public void setShowAd(String showAd) {
		this.showAd = showAd == null ? null : showAd.trim();
	}

	public String getAppNews() {
		return appNews;
	}

	public void setAppNews(String appNews) {
		this.appNews = appNews == null ? null : appNews.trim();
	}
}
