/*
 * Publishes an urgent notice made only of body text, sent under the stored user's mobile number
 * through SendUrgentNoticeRequest, and reports the outcome in an alert dialog.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.SendUrgentNoticeRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 发布紧急通知
 */
public class ReleaseUrgentNotice extends BaseActivity implements
		View.OnClickListener {

	private EditText ed_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_release_urgent_notice);
		initView();
	}

	private void initView() {
		ed_content = (EditText) this.findViewById(R.id.ed_content);
		ed_content.setHint("请输入紧急通知的正文");
		this.findViewById(R.id.btn_left).setOnClickListener(this);
		this.findViewById(R.id.btn_right).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// An empty body stops here with a toast. Any non-empty text, even one made only of
			// spaces, is sent.
			if(ed_content.getText().toString().equals("")){
				ToastUtil.showShort(getActivity(), "您还没有输入通知内容...");
				return;
			}
			sendUrgentNotice(ed_content.getText().toString());
			break;

		default:
			break;
		}
	}


	private void sendUrgentNotice(String text){
		SendUrgentNoticeRequest request = new SendUrgentNoticeRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setText(text);
		request.setLoadingDialogTip("正在发布紧急通知...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener()  {
			@Override
			public void onReceive(Object... t) {
				// Only status 1 counts as success. Any other status shows the fixed failure text,
				// without reading a server message.
				int status = (Integer) t[0];
				if (1 == status) {
					createDealResultDialog("紧急通知发送成功").show();
				}else{
					createDealResultDialog("紧急通知发送失败").show();
				}
			}
		});
		request.post();
	}
	/** 处理上传结果的生成dialog **/
	private Dialog createDealResultDialog(String dealResult) {
		// Builds the dialog without showing it, and its OK button only closes it. Callers must
		// call show themselves.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("提示");
		builder.setMessage(dealResult);
		builder.setPositiveButton("确定", null);
		return builder.create();
	}
}
