/*
 * Feedback form that sends the typed text together with the logged-in user's mobile number.
 * Pressing submit with an empty field shows a toast and sends nothing. Otherwise the text is
 * posted, and the screen closes with a thank-you toast when the reply arrives.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.FeedBackRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * <p>Title:FeedbackActivity</p>
 * <p>@description:意见反馈</p>
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private EditText ed_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);

		ed_content = (EditText) findViewById(R.id.ed_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				// Only a completely empty field is rejected; text made up of spaces is still sent.
				if (ed_content.getText().toString().equals("")) {
					ToastUtil.showShort(getActivity(), "内容不能为空...");
				} else {
					submitFeedbackRequest(ed_content.getText().toString());
				}
				break;
		}
	}

	private void submitFeedbackRequest(String text) {
		FeedBackRequest request = new FeedBackRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setText(text);

		request.setLoadingDialogTip("正在提交反馈意见...");

		// initEntity runs after the mobile number and text are set, so both are in place before
		// post.
		request.initEntity();

		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				// The screen closes only when the request's listener fires, so the user stays on
				// the form while the request is pending.
				finish();
				ToastUtil.showShort(getActivity(), "感谢您的宝贵意见...");
			}
		});
		request.post();
	}

}
