/*
 * Lets the user edit their signature, posts it to the server and returns the text to the caller
 * with a success or failure result code. The current signature is shown only as a hint, so the
 * field starts empty. isSumbit is set only by a successful server response. closeThisActivity is
 * reached by the left button, the back key and a successful response; it uses isSumbit to decide
 * whether to save the signature into the stored user and which result code to set.
 */
package com.jalnovel.gxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.SignatureRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class SignatureActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result codes passed to setResult for the caller to tell a saved signature from a cancelled
	 * edit.
	 */
	public static final int RESULT_CODE_SUCCEES = 500001;
	public static final int RESULT_CODE_FAIL = 500002;
	private EditText ed_signature = null;
	private ImageView iv_clear = null;
	private String signature="";
	private boolean isSumbit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		init();
		getLastActivityData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closeThisActivity();
			break;
		case R.id.btn_right:
			checkSignature();
			break;
		case R.id.iv_clear_signature:
			ed_signature.setText("");
			break;
		}
	}

	private void init() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		ed_signature = (EditText) findViewById(R.id.ed_signature);
		iv_clear = (ImageView) findViewById(R.id.iv_clear_signature);
		iv_clear.setOnClickListener(this);
	}

	private void getLastActivityData() {
		// The caller must send extras with a "signature" entry; the value is used as the hint
		// only.
		signature = getIntent().getExtras().getString("signature");
		ed_signature.setHint(signature);
	}

	private void checkSignature() {
		signature = ed_signature.getText().toString();
		// Empty input is refused with a toast and no request is sent.
		if (signature.equals("")) {
			ToastUtil.showShort(getActivity(), "请填入签名的主要内容...");
		} else {
			sumbitSignatureRequest(signature);
		}
	}

	private void sumbitSignatureRequest(String signature) {
		SignatureRequest request = new SignatureRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setSignature(signature);
		request.setLoadingDialogTip("正在提交新签名内容...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... data) {
				// Set before closing so that closeThisActivity saves the signature and reports
				// success.
				isSumbit=true;
				ToastUtil.showShort(getActivity(), "修改成功...");
				closeThisActivity();
			}
		});
		request.post();
	}

	private void closeThisActivity() {
		if (isSumbit) {
			User user = UserSharedPreference.getInstance(getActivity()).getUser();
			user.setSignature(signature);
			UserSharedPreference.getInstance(getActivity()).saveUser(user);
		}
		// Re-read from the field, so the returned extra holds the current text even when nothing
		// was submitted.
		signature = ed_signature.getText().toString();
		Intent intent = new Intent(getActivity(),UserInfoActivity.class);
		intent.putExtra("signature", signature);
		if(isSumbit)
			setResult(RESULT_CODE_SUCCEES, intent);
		else
			setResult(RESULT_CODE_FAIL, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		closeThisActivity();
	}

}
