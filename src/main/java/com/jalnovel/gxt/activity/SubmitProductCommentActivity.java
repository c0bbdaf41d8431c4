/*
 * Serves two kinds of submission, chosen by the "submitType" extra. "comment" posts a product
 * comment tied to the productId and orderId extras, and "feedback" posts feedback text. The title
 * is set from the same extra. Submit rejects empty text, then sends the matching request.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.FeedBackRequest;
import com.jalnovel.gxt.request.SubmitCommentRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * @description 提交单个商品评论或者意见反馈
 */
public class SubmitProductCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private EditText ed_content;
	private Button btn_cancel;
	private Button btn_submit;

	/**
	 * Any value other than "comment" or "feedback" leaves the title unchanged, and submit then
	 * sends nothing beyond the empty check.
	 */
	private String submitType = "";
	private String productId = "";
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_product_comment);
		initView();
		// Must run after initView, because it writes into tv_title.
		getIntentData();
	}

	private void getIntentData() {
		submitType = getIntent().getExtras().getString("submitType");
		if (submitType.equals("comment")) {
			tv_title.setText("请输入商品的评论:");
			productId=getIntent().getExtras().getString("productId");
			orderId=getIntent().getExtras().getString("orderId");
		} else if (submitType.equals("feedback")) {
			tv_title.setText("请输入您的宝贵意见或者建议:");
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String content = ed_content.getText().toString();
		// Only the exact empty string is rejected; text made only of spaces passes.
		if (content.equals("")) {
			ToastUtil.showShort(getActivity(), "内容不能为空...");
		} else if (submitType.equals("comment")) {
			submitProductCommentRequest(content);
		} else if (submitType.equals("feedback")) {
			submitFeedbackRequest(content);
		}
	}

	private void submitProductCommentRequest(String content) {

		SubmitCommentRequest request = new SubmitCommentRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		// The product id is sent as the comment's write id, along with the order id from the
		// intent.
		request.setCommentWriteid(productId);
		request.setText(content);
		request.setCommentType("2");
		request.setcType("1");
		request.setOrderId(orderId);
		request.initEntity();
		request.setLoadingDialogTip("正在提交评论...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				ToastUtil.showShort(getActivity(), "提交成功...");
				finish();
			}
		});
		request.post();
	}

	private void submitFeedbackRequest(String content) {
		FeedBackRequest request = new FeedBackRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setText(content);
		request.setLoadingDialogTip("正在提交反馈意见...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {

			}
		});
		request.post();
	}

}
