/*
 * Popup with a good button and a comment button, shown to the left of an anchor view and
 * vertically centred on it. A caller sets the item index with setPosition and sets a listener,
 * then calls show with the anchor and with whether the item is already praised. That flag picks
 * the good button's icon and is passed back unchanged through onPressGood. Either button reports
 * the stored position to the listener, if one is set, and then dismisses the popup.
 */
package com.jalnovel.gxt.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.jalnovel.gxt.R;

public class MomentToolPopWindow extends PopupWindow implements
		View.OnClickListener {
	private static final String TAG = MomentToolPopWindow.class.getName();
	private OnPressBtnListener onPressBtnListener;
	private LayoutInflater mInflater;
	private View contentView;
	private Context mContext;
	private ImageButton ib_moment_good,ib_moment_comment;
	/**
	 * Index of the item the popup acts for. show does not change it, so setPosition must be called
	 * before each use or the previous value is reported.
	 */
	private int position = 0;
	private View toolView;
	private boolean isPrsise = false;
	private int btnX = 0;
	private int btnY = 0;
	
	public MomentToolPopWindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public void setOnPressBtnListener(OnPressBtnListener listener) {
		onPressBtnListener = listener;
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_moment_tool, null);
		ib_moment_good = (ImageButton) contentView.findViewById(R.id.ib_moment_good);
		ib_moment_good.setOnClickListener(this);
		ib_moment_comment = (ImageButton) contentView.findViewById(R.id.ib_moment_comment);
		ib_moment_comment.setOnClickListener(this);
		
		setContentView(contentView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画
		setAnimationStyle(R.style.moment_tool_anim_style);
	}
	
	public void show(View v,boolean isPrsise) {
		int[] location = new int[2];
		this.isPrsise = isPrsise;
		v.getLocationOnScreen(location);
		toolView = v;
		btnX = location[0];
		btnY = location[1];
		
		if(!isPrsise) {
			ib_moment_good.setImageResource(R.drawable.ic_moment_good);
		}else{
			ib_moment_good.setImageResource(R.drawable.ic_moment_cancel_good);
		}
		
		// The x offset puts the popup's right edge 10 px left of the anchor, and the y offset
		// raises the popup by half the anchor's height. An anchor at (600, 400) with a 200-wide
		// popup and a 40-high anchor places the popup at (390, 380).
		showAtLocation(v, Gravity.NO_GRAVITY,location[0] - caculateViewWidthAndHeight(contentView)[0] - 10, 
				location[1] - (caculateViewWidthAndHeight(v)[1]/2));
	}

	/**
	 * 计算指定的view的高宽
	 * 
	 * @param view 需要计算的view
	 * @return
	 */
	private int[] caculateViewWidthAndHeight(View view) {
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Measuring here fills getMeasuredWidth and getMeasuredHeight for the view passed in. That
		// gives both the popup content, which is not laid out yet, and the anchor a size before
		// placement.
		view.measure(width, height);
		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();

		return new int[] { width, height };
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_moment_good:
			if (onPressBtnListener != null) {
				onPressBtnListener.onPressGood(getPosition(),isPrsise);
			}
			dismiss();
			break;
		case R.id.ib_moment_comment:
			if (onPressBtnListener != null) {
				onPressBtnListener.onPressComment(getPosition());
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public interface OnPressBtnListener {
		public void onPressGood(int position,boolean state);
		public void onPressComment(int position);
	}
}
