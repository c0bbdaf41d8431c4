/*
 * Callback for a tap on a face item, given its text and its position.
 */
package com.jalnovel.gxt.listener;

public interface OnClickFaceListener {
	public void onFaceClick(String text, int facePosition);
}
