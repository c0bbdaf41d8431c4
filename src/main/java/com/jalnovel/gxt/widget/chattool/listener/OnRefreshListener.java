/*
 * Callback interface whose two methods each receive one string identifier.
 */
package com.jalnovel.gxt.widget.chattool.listener;

public interface OnRefreshListener {
	public void onCollect(String msgId);

	public void onDelNoice(String msgId);
}
