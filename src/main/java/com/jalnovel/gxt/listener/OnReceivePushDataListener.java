/*
 * Callback that takes pushed data as a variable list of objects.
 */
package com.jalnovel.gxt.listener;

public interface OnReceivePushDataListener {
	public void onReceive(Object... object);
}
