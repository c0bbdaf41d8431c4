/*
 * Popup holding a text field with create and cancel buttons, sized to 70% of the screen width. It
 * handles no clicks itself. setOnClickListener gives one listener to both buttons, and the caller
 * reads the typed text back through getEditContent.
 */
package com.jalnovel.gxt.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalnovel.gxt.R;

import x.y.afinal.app.Configure;

public class CreateGroupChatPopupWindow extends PopupWindow {

	private Context mContext;
	private EditText ed_content;
	private Button btn_cancel,btn_create;
	private LayoutInflater mInflater;
	private View contentView;
	private View.OnClickListener onClickListener;

	public CreateGroupChatPopupWindow(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		contentView = mInflater.inflate(R.layout.template_create_group_chat,null);
		btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		btn_create = (Button) contentView.findViewById(R.id.btn_create);
		ed_content = (EditText) contentView.findViewById(R.id.ed_content);

		setContentView(contentView);
		// Example: with Configure.screenWidth at 1080, the width is 756 pixels; the screen width
		// must be set before construction.
		setWidth((int) (Configure.screenWidth * 0.7));
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		// Outside touches do not dismiss it, so closing is left to the caller's listener.
		setOutsideTouchable(false);
	}

	public void setOnClickListener(android.view.View.OnClickListener l) {
		onClickListener = l;
		// One listener serves both buttons, so it must tell them apart by view id.
		btn_create.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);
	}

	public String getEditContent() {
		return ed_content.getText().toString();
	}
}
