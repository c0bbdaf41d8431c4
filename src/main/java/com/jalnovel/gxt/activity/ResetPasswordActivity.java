/*
 * Lets a user set a new password for the phone number handed over by the previous screen. Tapping
 * the code button starts a 60-second countdown, disables the button and posts a code request whose
 * reply is stored in verifyCode. Tapping complete checks that the fields are filled and match,
 * compares the typed code with the stored one, then posts the reset request. When the countdown
 * ends the stored code is cleared and a new one must be requested. A successful reset closes both
 * this screen and the forget-password screen.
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
import com.jalnovel.gxt.request.ResetPasswordRequest;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText ed_verify_code;
	private EditText ed_new_password;
	private EditText ed_new_password_again;
	private Button btn_get_verification_code;
	private Button btn_ok;
	/**
	 * Code returned by the server. It stays null until a reply arrives and is set back to null
	 * when the countdown finishes, so the code check fails until a fresh code comes back.
	 */
	private String verifyCode = null;
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getIntentData();
		initView();
	}

	/**
	 * 获取从忘记密码界面传递过来的数据
	 *
	 */
	private void getIntentData(){
		// Expects the launching intent to carry a "phone" extra; this number is used for both the
		// code request and the reset request.
		phone = getIntent().getExtras().getString("phone");
	}
	
	/**
	 * 界面初始化
	 *
	 */
	private void initView() {
		ed_verify_code = (EditText) findViewById(R.id.ed_verification_code);
		ed_new_password = (EditText) findViewById(R.id.ed_new_password);
		ed_new_password_again = (EditText) findViewById(R.id.ed_passwrod_again);
		
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
		btn_get_verification_code.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_complete);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_complete:
			// Short-circuit order: the code comparison runs only after the empty and match checks
			// pass, so at most one toast is shown per tap.
			if(checkInfoIsNoEmpty() && checkVerifyCodeIfRight()){
				resetPassrword();
			}
			break;
		case R.id.btn_get_verification_code:
			// The button stays disabled until the timer's onFinish re-enables it, which allows one
			// code request per 60 seconds.
			timer.start();
			btn_get_verification_code.setEnabled(false);
			getVerifyCodeRequest(phone);
			break;
		default:
			break;
		}
	}

	/**
	 * 检测界面信息是否有空的
	 *
	 * @return
	 */
	private boolean checkInfoIsNoEmpty(){
		boolean result = false;
		if(ed_verify_code.getText().toString().equals("")){
			ToastUtil.showShort(getActivity(), "验证码不能为空...");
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
	
	/**
	 * 检测服务器返回的验证码和输入的验证码是否一致
	 *
	 * @return
	 */
	private boolean checkVerifyCodeIfRight(){
		boolean result;
		// equals(null) returns false, so if no code has arrived yet or the countdown has expired,
		// any typed code is rejected.
		if(ed_verify_code.getText().toString().equals(verifyCode)){
			result = true;
		}else{
			ToastUtil.showShort(getActivity(), "验证码不正确...");
			result = false;
		}
		return result;
	}

	/**
	 * 向服务器发送请求以获取验证码
	 *
	 * @param phone
	 */
	@SuppressWarnings("deprecation")
	private void getVerifyCodeRequest(String phone){
		GetVerifyCodeRequest request = new GetVerifyCodeRequest(getActivity());
		request.setPhone(phone);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			public void onReceive(Object...objects ) {
				// The first element of the reply is taken as the code string and overwrites any
				// earlier code.
				verifyCode = (String) objects[0];
			}
		});
		request.post();
	}
	
	/**
	 * 60000 ms in total with a tick every 1000 ms; with 45300 ms left the button shows "45秒后可重发"
	 * because integer division drops the remainder.
	 */
	private CountDownTimer timer = new CountDownTimer(1000*60, 1000) {
		
		public void onTick(long millisUntilFinished) {
			btn_get_verification_code.setText(millisUntilFinished/1000 + "秒后可重发");
		}
		
		public void onFinish() {
			btn_get_verification_code.setEnabled(true);
			btn_get_verification_code.setText("获取验证码");
			verifyCode = null;
		}
	};
	
	/**
	 * 重置密码
	 *
	 */
	private void resetPassrword(){
		ResetPasswordRequest request = new ResetPasswordRequest(getActivity());
		request.setMobileNumber(phone);
		request.setNewPassword(ed_new_password.getText().toString());
		request.initEntity();
		request.setLoadingDialogTip("正在提交请求...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			
			public void onReceive(Object... objects) {
				ToastUtil.showShort(getActivity(), "密码设置成功,请重新登录...");
				// Closes the forget-password screen that led here, so the user goes back past it
				// to log in again.
				AppManager.getAppManager().finishActivity(ForgetPasswordActivity.class);
				finish();
			}
		});
		request.post();
	}
	
}
