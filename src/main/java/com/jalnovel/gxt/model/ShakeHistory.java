/*
 * Records one entry with an int id, a user's id, name and picture, and a long date.
 */
package com.jalnovel.gxt.model;

public class ShakeHistory {
	private int id;

	private String userId;

	private String userName;

	private String userPic;

	/**
	 * Defaults to 0 until setDate is called.
	 */
	private long date;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
