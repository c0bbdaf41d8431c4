/*
 * Lifecycle callbacks of one request: start, progress as total and current, then success or error.
 */
package com.jalnovel.gxt.listener;

public interface OnRequestListener {
	public void onSuccess(String data, String msg, int status);

	public void onStart();

	public void onLoading(long count, long current);

	public void onError(int errorNo, String strMsg);
}
