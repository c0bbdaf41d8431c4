/*
 * Callback for a tap on a failed message's icon, given that item's position.
 */
package com.jalnovel.gxt.widget.chat.listener;

public interface OnClickFailIconListener {
	/**
	 *点击消息发送失败时的失败的回调
	 */
	void onCliclFailIcon(int postion);
}
