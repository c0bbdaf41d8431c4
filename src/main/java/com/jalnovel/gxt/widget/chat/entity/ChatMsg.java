/*
 * Plain data object for one chat message, with getters and setters and no validation. A new
 * message defaults to a text message from the local user, marked as loading and as sent
 * successfully. Type codes 1 to 3 and sender codes 4 and 5 come from the constants declared here.
 */
package com.jalnovel.gxt.widget.chat.entity;

public class ChatMsg {
	private static final String TAG = ChatMsg.class.getSimpleName();
	/**
	 * Key names for the message type and content; nothing in this class reads them.
	 */
	public static final String KEY_MESSAGE_TYPE = "msg_type";
	public static final String KEY_MESSAGE_CONTENT = "msg_content";
	/**
	 * 消息id
	 */
	private String msgId = "";
	/**
	 * 是否在加载中	
	 */
	private boolean isLoading = true;
	/**
	 * 目标用户id
	 */
	private String toId = "";
	/**
	 * 发送者用户id
	 */
	private String fromId = "";
	/**
	 * 发送成功与否的标志，false为发送失败
	 */
	private boolean isSendSuccess = true;
   
	
	/**
	 * 发送的消息
	 */
	private String msg = "";

	/**
	 * 发送的消息的类型，1为文字，2为音频，3为图片
	 */
	private int msg_type = MSG_TYPE_TEXT;
	
	/**
	 * 文字消息类型
	 */
	public static final int MSG_TYPE_TEXT = 1;
	/**
	 * 音频消息类型
	 */
	public static final int MSG_TYPE_VOICE = 2;
	/**
	 * 图片消息类型
	 */
	public static final int MSG_TYPE_IMAGE = 3;
	
	/**
	 * 自己发送的消息
	 */
	public static final int MSG_FROM_ME = 4;
	/**
	 * 别人发送的消息
	 */
	public static final int MSG_FROM_OTHER = 5;

	/**
	 * 标记是自己还是别人发的
	 */
	private int msg_from = MSG_FROM_ME;
	
	/**
	 * 发送的时间
	 */
	private long time = 0;
	/**
	 * 发送者的头像
	 */
	private String headImage = "";
	/**
	 * 发送者的名称
	 */
	private String sendName ="";

	public String getMsgId() {
		return msgId;
	}
    
	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getMsgType() {
		return msg_type;
	}

	/**
	 * Any int is stored; callers pass MSG_TYPE_TEXT, MSG_TYPE_VOICE or MSG_TYPE_IMAGE.
	 */
	public void setMsgType(int type) {
		this.msg_type = type;
	}

	public int getMsg_from() {
		return msg_from;
	}

	/**
	 * Expects MSG_FROM_ME or MSG_FROM_OTHER; any other value is stored as given.
	 */
	public void setMsg_from(int msg_from) {
		this.msg_from = msg_from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Starts true, so a new message counts as loading until this clears it.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public boolean isSendSuccess() {
		return isSendSuccess;
	}

	public void setSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	
	
}
