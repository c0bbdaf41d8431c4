package com.jalnovel.gxt.widget.imagelayout;

/**
 * Receives the position the item was given when it was added.
 */
public interface OnImageItemClickListener {
	public void onClickDel(int position);
}
