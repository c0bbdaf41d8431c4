/*
 * Draws the 27 entries of letters, each in an equal slice of the view's height, with the chosen
 * one in red. A touch's y position is turned into a letter index. While the finger is down, only
 * changes of letter are reported to the listener and shown in mTextDialog; up or cancel clears the
 * choice. Both setTextView and setOnTouchingLetterChangedListener must be called before the first
 * touch, because both are used without a null check.
 */
package com.jalnovel.gxt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A–Z letter bar beside a sorted list: touching a letter reports it to the listener and shows it
 * in the TextView handed in with setTextView.
 */
public class SideBar extends View {
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is chosen, so onDraw paints every letter grey.
	 */
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// With a height of 540 px, each of the 27 letters gets a 20 px slot.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		// The text takes 80% of the slot or of the width, whichever is smaller, so it fits both
		// ways.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			float x = (width - paint.measureText(letters[i])) / 2;
			// The baseline sits 80% of the way down the letter's own slot.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// y=250 on a 540 px bar gives 250/540*27 = 12.5, which truncates to 12, "M".
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			mTextDialog.setVisibility(View.INVISIBLE);
		} else {
			setBackgroundColor(0x40000000);
			// The c != choose check reports each letter once while the finger stays on it;
			// positions dragged above or below the bar give c outside 0..26 and are ignored.
			if (c != choose && c >= 0 && c < letters.length) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
				choose = c;
			}
		}
		invalidate();
		// Returning true claims the gesture, so the later move and up events keep arriving here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
