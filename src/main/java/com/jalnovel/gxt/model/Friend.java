/*
 * Holds one person entry with identity, profile, time and sorting fields. state, read_status and
 * friendType are ints that default to 0, and the other fields are strings that default to null.
 */
package com.jalnovel.gxt.model;

public class Friend {
	private String id;

	/**
	 * reqId is kept apart from id, so the two can differ.
	 */
	private String reqId;

	private String phone;

	private String name;

	private String imageUrl;

	private String sex;

	private String intro;

	/**
	 * Stored as text, unlike the long times in Group and ShakeHistory.
	 */
	private String time;

	private int state;

	private int read_status;

	/**
	 * Stored exactly as given; nothing here derives it from name.
	 */
	private String pinyin;

	private int friendType;

	private String friendClass;

	private String tip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRead_status(int read_status) {
		this.read_status = read_status;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getFriendClass() {
		return friendClass;
	}

	public String getTip() {
		return tip;
	}
}
