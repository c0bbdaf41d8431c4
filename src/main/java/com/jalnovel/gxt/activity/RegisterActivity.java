/*
 * First registration step: the user requests a verification code for an 11-digit phone number.
 * They may continue to the password screen only with the code and number that request returned.
 * Requesting a code starts a 60-second countdown with the button disabled. When it ends, the
 * button is re-enabled and the stored code is cleared, so an old code no longer matches.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.GetVerifyCodeRequest;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_phone, ed_verification_code;
	private Button btn_get_verification_code, btn_next;
	private boolean isVerifyCodeRight = false;
	// No code until one is received, for the phone it was sent to
	private String verifyCode = null, verifyPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
		btn_get_verification_code.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		findViewById(R.id.iv_clear_phone).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_next:
			if (isVeriCodeRight(ed_verification_code.getText().toString())) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", ed_phone.getText().toString());
				gotoActivity(PasswordActivity.class, bundle);
			}
			break;
		case R.id.iv_clear_phone:
			ed_phone.setText("");
			break;
		case R.id.btn_get_verification_code:
			getVerfiyCode(ed_phone.getText().toString());
			break;

		default:
			break;
		}

	}

	/**
	 * Checks only emptiness and length. When both pass, the button is locked and the timer started
	 * before the request is posted, and the reply stores the code together with the phone it was
	 * sent for.
	 */
	private void getVerfiyCode(String phone) {
		if (phone.equals("")) {
			ToastUtil.showShort(getActivity(), "手机号码不能为空...");
		} else if (phone.length() != 11) {
			ToastUtil.showShort(getActivity(), "手机号码必须为11位...");
		} else {
			timer.start();
			btn_get_verification_code.setEnabled(false);
			GetVerifyCodeRequest request = new GetVerifyCodeRequest(
					getActivity());
			request.setPhone(phone);
			request.initEntity();
			request.setOnReceiveDataListener(new OnReceiveDataListener() {
				@Override
				public void onReceive(Object... args) {
					verifyCode = (String) args[0];
					verifyPhone = phone;
				}
			});
			request.post();
		}
	}

	/**
	 * Passes only if the input equals the stored code and the phone field still holds the number
	 * the code was sent to, so editing the phone after requesting makes it fail. Before any reply,
	 * or after the timer clears the code, verifyCode is null and the comparison is false.
	 */
	private boolean isVeriCodeRight(String inputCode) {
		boolean result = false;
		if (inputCode.equals("")) {
			ToastUtil.showShort(getActivity(), "验证码不能为空...");
		} else if (inputCode.equals(verifyCode) && ed_phone.getText().toString().equals(verifyPhone)) {
			result = true;
		} else {
			ToastUtil.showShort(getActivity(), "验证码不正确...");
		}
		return result;
	}

	/**
	 * Runs 60 s in total and ticks each second; for example, 42,000 ms left shows "42秒后可重发".
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_verification_code.setText((millisUntilFinished / 1000) + "秒后可重发");
		}

		@Override
		public void onFinish() {
			btn_get_verification_code.setEnabled(true);
			btn_get_verification_code.setText("获取验证码");
			verifyCode = null;
		}
	};

}
