/*
 * Lets the user change their password. The form requires the old password, a new one and its
 * repeat, and the two new entries must match. The request is sent with the phone number passed in
 * the intent extras. When the request callback fires, GeneralActivity, ContentActivity and this
 * screen are closed and LoginActivity is opened, so the user must log in again.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ChangePasswordRequest;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText ed_old_password;
	private EditText ed_new_password;
	private EditText ed_new_password_again;
	private Button btn_ok;
	
	// phone
	private String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		getIntentData();
		
		initView();
		
	}
	
	private void getIntentData() {
		phone = getIntent().getExtras().getString("phone");
	}

	private void initView() {
		ed_new_password = (EditText) findViewById(R.id.ed_new_password);
		ed_old_password = (EditText) findViewById(R.id.ed_old_password);
		ed_new_password_again = (EditText) findViewById(R.id.ed_passwrod_again);
		btn_ok = (Button) findViewById(R.id.btn_complete);
		btn_ok.setOnClickListener(ChangePasswordActivity.this);
		
		findViewById(R.id.btn_left).setOnClickListener(ChangePasswordActivity.this);
	}
	

	/**
	 * 检查数据是否完整
	 */
	private boolean checkInfoIsNoEmpty() {
		// Checks run in order and only the first failure is toasted. For example, new "b" with
		// repeat "c" fails the match check and returns false.
		boolean result = false;
		if(ed_old_password.getText().toString().equals("")){
			ToastUtil.showShort(getActivity(), "原密码不能为空...");
		}else if(ed_new_password.getText().toString().equals("")){
			ToastUtil.showShort(getActivity(), "新密码不能为空...");
		}else if(ed_new_password_again.getText().toString().equals("")){
			ToastUtil.showShort(getActivity(), "确认密码不能为空...");
		}else if(!ed_new_password_again.getText().toString().equals(ed_new_password.getText().toString())){
			ToastUtil.showShort(getActivity(), "两次输入的密码不一致...");
		}else{
			result = true;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			ChangePasswordActivity.this.finish();
			break;
			
		case R.id.btn_complete:
			if(checkInfoIsNoEmpty()){
				// Only the old and new passwords are sent; the repeat serves only the local match
				// check.
				changePassword(ed_old_password.getText().toString(), ed_new_password.getText().toString());
			}
			break;
			
		default:
			break;
		}
	}
	
	private void changePassword(String oldPassword, String newPassword) {
		ChangePasswordRequest request = new ChangePasswordRequest(getActivity());
		request.setMobileNumber(phone);
		request.setOldPassword(oldPassword);
		request.setNewPassword(newPassword);
		request.setLoadingDialogTip("正在提交修改密码申请...");
		// The setters must come before initEntity; the listener is attached before post.
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			@Override
			public void onReceive(Object... params) {
				// 关闭两个界面
				AppManager.getAppManager().finishActivity(GeneralActivity.class);
				AppManager.getAppManager().finishActivity(ContentActivity.class);
				
				// 关闭此界面
				ChangePasswordActivity.this.finish();
				
				// 跳转到登陆界面
				gotoActivity(LoginActivity.class, null);
				ToastUtil.showShort(getActivity(), "密码修改成功,请重新登录...");
			}
		});
		request.post();
	}
	
}
