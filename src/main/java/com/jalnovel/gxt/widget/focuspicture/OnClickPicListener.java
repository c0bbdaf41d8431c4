/*
 * Single-method callback that passes one integer index to its implementer.
 */
package com.jalnovel.gxt.widget.focuspicture;

public interface OnClickPicListener {
	public void onClickPic(int index);
}
