/*
 * Final registration step: takes the phone number passed in the intent and asks for a new password
 * twice. Registration is posted only when both entries are non-empty and identical. On a result of
 * 1 it opens ContentActivity and asks AppManager to finish RegisterActivity and LoginActivity.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.RegisterRequest;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_complete;
	private EditText ed_password;
	private EditText ed_password_again;

	private String phone = "";
	private String password = "";
	private String password_again = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault(R.layout.activity_password);

		getIntentData();

		initView();
	}

	private void getIntentData() {
		// Requires a "phone" extra; without an extras bundle, getExtras() returns null and this
		// throws.
		phone = getIntent().getExtras().getString("phone");
	}

	private void initView() {
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		ed_password = (EditText) findViewById(R.id.ed_new_password);
		ed_password_again = (EditText) findViewById(R.id.ed_passwrod_again);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_complete:
			verifyPassword(ed_password.getText().toString(), ed_password_again
					.getText().toString());
			break;
		}

	}

	private void verifyPassword(String password, String password_repeat) {
		if (StrUtil.isEmpty(password) || StrUtil.isEmpty(password_repeat)) {
			ToastUtil.showShort(getActivity(), "密码均不能为空...");
			return;
		}
		// Exact, case-sensitive comparison with no trimming, so "abc " and "abc" count as
		// different.
		if (!password_repeat.equals(password)) {
			ToastUtil.showShort(getActivity(), "两次输入的密码不一致...");
			return;
		}
		register(phone, password);
	}

	private void register(final String phone, final String password) {
		RegisterRequest request = new RegisterRequest(getActivity());
		request.setPassword(password);
		request.setPhone(phone);
		request.setLoadingDialogTip("正在提交注册信息...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... values) {
				// values[0] must be an Integer; only 1 moves on, and any other value leaves the
				// user on this screen with no message.
				int result = (Integer) values[0];
				if (result == 1) {
					gotoActivity(ContentActivity.class, null);
					// ContentActivity is started first, then the earlier RegisterActivity and
					// LoginActivity screens are finished through AppManager.
					AppManager.getAppManager()
							.finishActivity(RegisterActivity.class);
					AppManager.getAppManager().finishActivity(
							LoginActivity.class);
				}

			}
		});
		request.post();

	}

}
