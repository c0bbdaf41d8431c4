/*
 * Single-method callback that hands its implementer one string word.
 */
package com.jalnovel.gxt.widget.hotworkview;

public interface OnClickHotWordListener {
	public void onClickHotWord(String word);
}
