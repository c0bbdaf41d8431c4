/*
 * Callback through which network results are handed on as a variable list of objects.
 */
package com.jalnovel.gxt.listener;

/**
 * 网络数据返回时的回调
 *
 */
public interface OnReceiveDataListener {
	public void onReceive(Object... object);
}
