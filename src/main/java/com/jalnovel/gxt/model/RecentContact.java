package com.jalnovel.gxt.model;

/**
 * Holds one row of the message list: the contact id and type, name and picture, the latest
 * message's type, content, read and send status and date, a fallback image resource and an unread
 * flag. MessageFragment also uses it for the notice, homework and ad rows. equals and hashCode are
 * not overridden, so removeAll and contains on lists of it compare by identity.
 */
public class RecentContact {
	/**
	 * MessageFragment keeps the row with the largest id for each contact, so id orders rows within
	 * one conversation.
	 */
	private int id;

	private String contactId;

	/**
	 * MessageFragment opens a single chat for 0, a normal group for 1, and a school group for any
	 * other value.
	 */
	private int contactType;

	private String contactName;

	private String contactHeadPortrait;

	private int msgType;

	private String msgContent;

	/**
	 * MessageFragment marks a chat unread when this is 0.
	 */
	private int msgStatus;

	private int msgHssBeenSent;

	/**
	 * MessageFragment uses this as the sort key, newest first, and leaves out special rows whose
	 * date is 0.
	 */
	private long date;

	private int defaultImageRes;

	/**
	 * MessageFragment sets this from msgStatus for chats and from the unread counts for the other
	 * rows.
	 */
	private boolean haveNewMsg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactHeadPortrait() {
		return contactHeadPortrait;
	}

	public void setContactHeadPortrait(String contactHeadPortrait) {
		this.contactHeadPortrait = contactHeadPortrait;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public void setMsgHssBeenSent(int msgHssBeenSent) {
		this.msgHssBeenSent = msgHssBeenSent;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDefaultImageRes() {
		return defaultImageRes;
	}

	public void setDefaultImageRes(int defaultImageRes) {
		this.defaultImageRes = defaultImageRes;
	}

	public boolean isHaveNewMsg() {
		return haveNewMsg;
	}

	public void setHaveNewMsg(boolean haveNewMsg) {
		this.haveNewMsg = haveNewMsg;
	}
}
