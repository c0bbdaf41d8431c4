/*
 * Full-screen popup that collects a verification message and sends a friend request to the phone
 * number given through setMobile. Cancel, or a tap anywhere else on the content view, dismisses
 * it. Submit checks that the text is not empty, then posts the request with the stored user's
 * phone number as sender and closes the popup once the reply arrives.
 */
package com.jalnovel.gxt.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AddFriendRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import x.y.afinal.widget.ToastUtil;

public class AddFriendPopupwindow extends PopupWindow implements OnClickListener {

	private Context mContext;
	private View contentView = null;
	private LayoutInflater mInflater;
	private Button btn_cancel, btn_submit;
	private EditText ed_verify_info;
	/** 对方账号手机号 */
	private String mobile = "";

	public AddFriendPopupwindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.template_verify_info, null);
		btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_submit = (Button) contentView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ed_verify_info = (EditText) contentView.findViewById(R.id.ed_verify_content);
		// The content view itself listens for clicks, which the default branch of onClick turns
		// into a dismiss, so tapping outside the form closes the popup.
		contentView.setOnClickListener(this);
		
		setContentView(contentView);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		// Being focusable lets the EditText inside the popup take keyboard input.
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_background));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_submit:// 发送验证信息
			sendVerifyInfoRequest(ed_verify_info.getText().toString());
			break;
		default:
			dismiss();
			break;
		}
	}
	
	private void sendVerifyInfoRequest(String verifyInfo){
		// An empty string shows a toast and sends nothing; text made only of spaces still passes
		// this check.
		if(verifyInfo.equals(""))
			ToastUtil.showShort(mContext, "验证信息不能为空...");
		else
			addFriendRequest(verifyInfo,getMobile());
	}

	/** 加好友请求接口 */
	private void addFriendRequest(String verifyInfo,String mobile) {
		AddFriendRequest request = new AddFriendRequest(mContext);
		request.setMobile(mobile);
		// The sender number comes from the stored user, and getUser returns null when no id is
		// stored.
		request.setMobileNumber(UserSharedPreference.getInstance(mContext).getUser().getMobileNumber());
		request.setVerifyInfo(verifyInfo);
		request.initEntity();
		request.setLoadingDialogTip("正在提交请求...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// The toast and dismiss run for any reply, since the callback does not look at its
				// arguments.
				ToastUtil.showShort(mContext, "验证信息已发送...");
				dismiss();
			}
		});
		request.post();
	}
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
