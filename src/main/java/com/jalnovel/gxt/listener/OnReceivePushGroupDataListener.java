/*
 * Callback that takes pushed group data as a variable list of objects.
 */
package com.jalnovel.gxt.listener;

public interface OnReceivePushGroupDataListener {
	public void onReceive(Object... object);
}
