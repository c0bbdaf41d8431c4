/*
 * Single-method callback that passes a string and an int icon.
 */
package com.jalnovel.gxt.widget.faceselector;

public interface OnClickFaceListener {
	public void onFaceClick(String faceStr, int icon);
}
