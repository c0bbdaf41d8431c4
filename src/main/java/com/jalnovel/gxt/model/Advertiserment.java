/*
 * Carries one ad record. The int id and the string ads_id are separate values, and the date is
 * kept as text.
 */
package com.jalnovel.gxt.model;

public class Advertiserment {
	private int id;

	private String ads_id;

	private String title;

	private String imageUrl;

	private String intro;

	/**
	 * Stored as a string, whereas Notice and ShakeHistory keep their dates as a long.
	 */
	private String date;

	/**
	 * Defaults to false until setRead is called.
	 */
	private boolean read;

	/**
	 * A boxed Double, so it stays null until set, unlike the primitive fields.
	 */
	private Double integral;

	private String from_id;

	private String from_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAds_id() {
		return ads_id;
	}

	public void setAds_id(String ads_id) {
		this.ads_id = ads_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public Double getIntegral() {
		return integral;
	}

	public void setIntegral(Double integral) {
		this.integral = integral;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
}
