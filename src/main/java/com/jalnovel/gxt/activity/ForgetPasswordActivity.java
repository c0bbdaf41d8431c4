/*
 * First step of the password reset: the user enters a phone number, which is checked locally and
 * then against the server. Tapping next runs checkInfoIsNoEmpty, and only when that passes is
 * CheckPhoneExsis posted. Its callback forwards the same number to the reset screen under "phone".
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CheckPhoneExsisRequest;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 重置密码页面
 * 
 */
public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_next;

	private EditText ed_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: // 返回
			this.finish();
			break;
		case R.id.btn_next:// 下一步,校验手机号
			if (checkInfoIsNoEmpty()) {
				CheckPhoneExsis(ed_phone.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty field first, then any length other than exactly 11 characters, showing a
	 * short toast for each. For example, a 10-digit entry fails the second check. Only the length
	 * is checked, not whether the characters are digits.
	 */
	private boolean checkInfoIsNoEmpty() {
		if (ed_phone.getText().toString().equals("")) {
			ToastUtil.showShort(getActivity(), "手机号不能为空...");
			return false;
		} else if (ed_phone.getText().toString().length() != 11) {
			ToastUtil.showShort(getActivity(), "手机号不满11位...");
			return false;
		}
		return true;
	}

	// 校验手机号是否已经在系统中
	private void CheckPhoneExsis(final String phone) {
		CheckPhoneExsisRequest request = new CheckPhoneExsisRequest(
				getActivity());
		request.setMobileNumber(phone);
		request.setLoadingDialogTip("正在检查用户信息...");
		request.initEntity();
		// The callback ignores the returned data and forwards the phone captured from the
		// argument, which is why the parameter is final.
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone); // 手机号
				gotoActivity(ResetPasswordActivity.class, bundle);
			}
		});
		request.post();
	}
}
