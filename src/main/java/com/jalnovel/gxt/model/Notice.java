/*
 * Holds one notice: a local int id alongside the string notice_id, an int notice_type, the
 * content, a long date, a read flag, and the sender's id, name and picture.
 */
package com.jalnovel.gxt.model;

public class Notice {
	/**
	 * The int id and the string notice_id are set separately, so one is never derived from the
	 * other.
	 */
	private int id;

	private String notice_id;

	private int notice_type;

	private String notice_content;

	private long date;

	/**
	 * Defaults to false until setRead is called.
	 */
	private boolean read;

	private String send_user_id;

	private String send_user_name;

	private String send_user_pic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSend_user_id() {
		return send_user_id;
	}

	public void setSend_user_id(String send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getSend_user_name() {
		return send_user_name;
	}

	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}

	public String getSend_user_pic() {
		return send_user_pic;
	}

	public void setSend_user_pic(String send_user_pic) {
		this.send_user_pic = send_user_pic;
	}
}
