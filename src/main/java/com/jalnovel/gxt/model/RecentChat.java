/*
 * Plain data holder for one entry of a recent chat list, with a getter and setter per field and no
 * logic between them. The String fields start as empty strings, so their getters return "" rather
 * than null unless a setter stores null.
 */
package com.jalnovel.gxt.model;

public class RecentChat {
	private String chat_msg_id = "";// 消息ID
	private String chat_from_id = "";// 发送者ID
	private int chat_type = 0;// 聊天类别
	/**
	 * This field has no initializer, so like chat_type it starts at 0.
	 */
	private int chat_msg_type;// 消息类别
	private String chat_msg = "";// 记录内容
	/**
	 * Starts at 0 until a setter stores a time.
	 */
	private long chat_last_time = 0;// 最后一条记录的时间
	private String chat_image = "";// 头像
	private String chat_name = "";// 对方昵称
	/**
	 * The new-message flag and the unread count are set on their own. Nothing here keeps them in
	 * step, so a count above 0 can sit beside a false flag.
	 */
	private boolean chat_have_new_msg = false;// true:有新的聊天信息,false:没有新的信息
	private int chat_no_read_count = 0;// 未读取信息数

	
	
	public String getChat_msg_id() {
		return chat_msg_id;
	}

	public void setChat_msg_id(String chat_msg_id) {
		this.chat_msg_id = chat_msg_id;
	}

	public String getChat_from_id() {
		return chat_from_id;
	}

	public void setChat_from_id(String chat_from_id) {
		this.chat_from_id = chat_from_id;
	}

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public int getChat_msg_type() {
		return chat_msg_type;
	}

	public void setChat_msg_type(int chat_msg_type) {
		this.chat_msg_type = chat_msg_type;
	}

	public long getChat_last_time() {
		return chat_last_time;
	}

	public void setChat_last_time(long chat_last_time) {
		this.chat_last_time = chat_last_time;
	}

	public String getChat_image() {
		return chat_image;
	}

	public void setChat_image(String chat_image) {
		this.chat_image = chat_image;
	}

	public String getChat_name() {
		return chat_name;
	}

	public void setChat_name(String chat_name) {
		this.chat_name = chat_name;
	}

	public boolean getChat_have_new_msg() {
		return chat_have_new_msg;
	}

	public void setChat_have_new_msg(boolean chat_have_new_msg) {
		this.chat_have_new_msg = chat_have_new_msg;
	}

	public int getChat_no_read_count() {
		return chat_no_read_count;
	}

	public void setChat_no_read_count(int chat_no_read_count) {
		this.chat_no_read_count = chat_no_read_count;
	}

	public String getChat_msg() {
		return chat_msg;
	}

	public void setChat_msg(String chat_msg) {
		this.chat_msg = chat_msg;
	}

}
