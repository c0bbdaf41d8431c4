/*
 * Lays out the hot words in horizontal rows, WORDS_PER_ROW to a row, each word as a clickable
 * TextView inside this vertical layout. A tap sends the word's text to the listener, which must be
 * set first because onClick uses it without a null check.
 */
package com.jalnovel.gxt.widget.hotworkview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the hot words as tappable words, three to a row; a tap reports the word to the
 * OnClickHotWordListener.
 */
public class HotWordView extends LinearLayout implements View.OnClickListener {
	private static final int WORDS_PER_ROW = 3;
	private OnClickHotWordListener onClickHotWordListener;

	public HotWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnClickHotWordListener(OnClickHotWordListener l) {
		onClickHotWordListener = l;
	}

	/**
	 * Replaces the words shown.
	 */
	public void setHotWord(List<String> words) {
		// Removes the old rows, so each call shows only the new list; an empty list leaves the
		// view empty.
		removeAllViews();
		LinearLayout row = null;
		// 8 dp in pixels; with a density of 2 this is 16 px of padding and 8 px of margin.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < words.size(); i++) {
			// Rows start at i = 0, 3, 6 and so on, so 7 words make rows of 3, 3 and 1.
			if (i % WORDS_PER_ROW == 0) {
				row = new LinearLayout(getContext());
				// With weightSum fixed at 3, a short last row keeps words one third wide instead
				// of stretching them.
				row.setWeightSum(WORDS_PER_ROW);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			TextView word = new TextView(getContext());
			word.setText(words.get(i));
			word.setSingleLine(true);
			word.setGravity(Gravity.CENTER);
			word.setPadding(padding, padding, padding, padding);
			word.setTextColor(Color.DKGRAY);
			word.setBackgroundColor(0xFFEEEEEE);
			word.setOnClickListener(this);
			// Width 0 with weight 1 makes each word take an equal share of its row.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
			row.addView(word, lp);
		}
	}

	@Override
	public void onClick(View v) {
		onClickHotWordListener.onClickHotWord(((TextView) v).getText().toString());
	}
}
