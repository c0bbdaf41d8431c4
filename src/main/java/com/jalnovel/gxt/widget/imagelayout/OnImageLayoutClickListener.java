package com.jalnovel.gxt.widget.imagelayout;

/**
 * Called when the add button is tapped; picking and adding the image is left to the listener.
 */
public interface OnImageLayoutClickListener {
	public void onClickAdd();
}
