/*
 * Centered confirm popup that remembers the index passed to show and hands it to OnClickOkListener
 * when OK is pressed. The title and OK text can be changed after construction. OK and cancel both
 * dismiss it, and outside touches can close it too.
 */
package com.jalnovel.gxt.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovel.gxt.R;

/**
 * 通用确认对话框
 */
public class CommonDialog extends PopupWindow implements OnClickListener {

	private TextView tv_ok, tv_cancel,tv_title;
	/**
	 * Holds the index from the latest show call; for example, show(v, 3) followed by OK calls
	 * onClickOk(3).
	 */
	private int position = 0;
	private View contentView;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private OnClickOkListener mClickOkListener;

	public CommonDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		initView();
	}

	private void initView() {
		contentView = mInflater.inflate(R.layout.widget_delete_product_dialog, null);
		tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);

		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// The empty BitmapDrawable gives the popup a background, which it needs for outside
		// touches and the back key to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}
	
	public void setOkBtnText(String txt){
		tv_ok.setText(txt);
	}

	public void show(View v, int index) {
		showAtLocation(v, Gravity.CENTER, 0, 0);
		// Clicks arrive later on the UI thread, so position is already set by the time onClick
		// reads it.
		position = index;
	}
	
	public void setOnClickOkListener(OnClickOkListener l){
		mClickOkListener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// The listener must be set through setOnClickOkListener before OK is pressed; it runs
			// before dismiss.
			mClickOkListener.onClickOk(position);
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
	
	public interface OnClickOkListener {
		public void onClickOk(int position);
	}
}
