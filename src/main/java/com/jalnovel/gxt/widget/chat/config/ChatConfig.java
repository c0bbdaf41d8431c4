/*
 * Holds one app-wide static value: the list position of the playing voice item, where -1 matches
 * no position.
 */
package com.jalnovel.gxt.widget.chat.config;

public class ChatConfig {
	/**
	 * 当前播放音频消息的index
	 */
	public static int playingItemPosition = -1;
}
