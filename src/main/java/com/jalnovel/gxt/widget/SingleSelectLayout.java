/*
 * Lays out a list of ChildType names as single-line buttons wrapped into horizontal rows, and
 * highlights one button as the selection. setWidgetWidth must be called before setHotWord, because
 * width sets each button's maximum width and decides where rows wrap. Clicking a button highlights
 * it, sets the selection flag and passes the button's index, as a string, to the listener if one
 * is set.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.widget.hotworkview.OnClickHotWordListener;
import com.qh.model.ChildType;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.Configure;
import x.y.afinal.utils.UnitUtil;

/**
 * 单选的区域控件
 * 
 */
@SuppressLint("NewApi")
public class SingleSelectLayout extends LinearLayout {

	private static final String TAG = "SingleSelectLayout";

	protected Context mContext;
	protected int width;
	protected float density;

	protected OnClickHotWordListener mOnClickHotWordListener;

	private List<Button> btnList = new ArrayList<Button>();
	// 是否选择了一个
	private boolean isSelectOne = false;

	/**
	 * This is the only constructor, the one used for XML inflation. It reads the screen density
	 * once from Configure.
	 */
	public SingleSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		density = Configure.screenDensity;
	}

	public void setWidgetWidth(int w) {
		width = w;
	}

	public void setHotWord(List<ChildType> listStr) {
		// Rebuilds everything from scratch. An empty list leaves both the layout and btnList
		// empty.
		this.removeAllViews();
		btnList.clear();

		int llIndex = 0;
		// Example: at density 2 with width 720, a button can be at most 720 - 40 = 680 px wide.
		int btnMaxW = width - UnitUtil.dp2px(mContext, 20);
		int dp4 = UnitUtil.dp2px(mContext, 4);
		int dp2 = UnitUtil.dp2px(mContext, 2);
		int dp5 = UnitUtil.dp2px(mContext, 5);
		int btnHeight = UnitUtil.dp2px(mContext, 35);
		int textSize;
		// Densities above 1.5 use the 8 dp size, and the rest use 15 dp. The pixel value from
		// dp2px is passed to setTextSize.
		if (density > 1.5) {
			textSize = UnitUtil.dp2px(mContext, 8);
		} else {
			textSize = UnitUtil.dp2px(mContext, 15);
		}

		for (int index = 0; index < listStr.size(); index++) {
			final Button btn = new Button(mContext);

			LayoutParams btnlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			btnlp.height = btnHeight;
			btnlp.setMargins(dp2, dp2, dp2, dp2);
			btn.setLayoutParams(btnlp);
			btn.setBackgroundResource(R.drawable.bg_search_item);
			btn.setText(listStr.get(index).getName());
			btn.setTextSize(textSize);
			btn.setTextColor(getResources().getColor(R.color.black));
			btn.setPadding(dp5, dp2, dp5, dp2);
			btn.setSingleLine(true);
			btn.setEllipsize(TextUtils.TruncateAt.END);
			btn.setMaxWidth(btnMaxW);

			// Measuring with UNSPECIFIED, before the button is attached, gives its natural width,
			// capped by setMaxWidth, for the wrap check below.
			btn.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// The tag holds the list index, which the click handler uses to find the button in
			// btnList.
			btn.setTag(index);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					changeSelectedColor(i);
					if (mOnClickHotWordListener != null) {
						mOnClickHotWordListener.onClickHotWord(String.valueOf(i));
					}
				}
			});
			btnList.add(btn);
			int btnW = btn.getMeasuredWidth();
			// True only for the first button, because setHotWord has just removed all rows.
			if (getChildCount() == 0) {
				LinearLayout ll = new LinearLayout(mContext);
				LayoutParams llLp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				llLp.setMargins(dp5, 0, dp5, dp5);
				ll.setLayoutParams(llLp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				addView(ll);
			}

			// llIndex always points at the last row, because rows are only ever appended.
			int childCount = ((LinearLayout) getChildAt(llIndex))
					.getChildCount();
			// Each button already in the row adds its width plus dp4. Example at density 2 (dp4 =
			// 8, dp5 = 10), width 720, two buttons of 200: totalW = 416 and 720 - 416 - 10 = 294.
			// A new button of 250 fits because 294 > 258; one of 300 does not (294 < 308) and
			// starts a new row.
			int totalW = 0;
			for (int i = 0; i < childCount; i++) {
				totalW += ((LinearLayout) getChildAt(llIndex)).getChildAt(i)
						.getMeasuredWidth() + dp4;
			}

			// 当前行剩余宽度足够则放入当前行，否则新建一行
			if (width - totalW - dp5 > btnW + dp4) {
				((LinearLayout) getChildAt(llIndex)).addView(btn);
			} else {
				// A new row is built with the same parameters as the first and becomes the target
				// for the following buttons.
				llIndex++;
				LinearLayout ll = new LinearLayout(mContext);
				LayoutParams llLp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				llLp.setMargins(dp5, 0, dp5, dp5);
				ll.setLayoutParams(llLp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				addView(ll);
				ll.addView(btn);
			}
		}
	}
	
	/**
	 * 改变按钮背景选中和未选中颜色
	 * @param index
	 */
	public void changeSelectedColor(int index) {
		// 重置所有按钮背景
		for (Button button : btnList) {
			// Every button is reset first, so at most one stays highlighted.
			button.setBackgroundResource(R.drawable.bg_search_item);
		}
		// index must be within the current btnList; ArrayList.get throws IndexOutOfBoundsException
		// otherwise.
		Button selectBtn = btnList.get(index);
		selectBtn.setBackgroundResource(R.drawable.bg_search_item_selected);
		// setHotWord leaves this flag unchanged; only setSelectOne can clear it.
		isSelectOne = true;
	}

	public void setOnClickHotWordListener(OnClickHotWordListener l) {
		mOnClickHotWordListener = l;
	}

	public boolean isSelectOne() {
		return isSelectOne;
	}

	public void setSelectOne(boolean isSelectOne) {
		this.isSelectOne = isSelectOne;
	}
}
