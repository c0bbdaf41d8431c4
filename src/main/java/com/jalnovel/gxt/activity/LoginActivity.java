/*
 * Shows the phone-and-password login form and, on success, opens the main content screen and
 * starts background requests for the user's contacts and groups. initView wires the buttons and
 * two text watchers, and each watcher shows or hides its field's clear icon depending on whether
 * the field holds text. A login click reads both fields into the phone and password fields and
 * hands them to login. login rejects empty input, or else shows a progress dialog and posts a
 * LoginRequest whose listener acts on the status code it gets back.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.LoginRequest;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.util.DialogUtil;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.utils.Utils;
import x.y.afinal.widget.ToastUtil;

/**
 * 登陆Activity
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_clear_phone,iv_clear_password;
	private EditText ed_phone,ed_password;
	/**
	 * Created once in initView. login shows it when a request starts, and the response listener
	 * dismisses it.
	 */
	private Dialog loginDialog;
	/**
	 * These hold the values read at the last login click and are overwritten on every click, so
	 * they are empty until the first attempt.
	 */
	private String phone="";
	private String password="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		//创建登陆对话框
		loginDialog = DialogUtil.createDialog(getActivity(), "正在登录...");
		//登陆按钮
		findViewById(R.id.btn_login).setOnClickListener(this);
		//注册按钮
		findViewById(R.id.tv_register).setOnClickListener(this);
		//忘记密码按钮
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		//清除手机号按钮
		iv_clear_phone = (ImageView) findViewById(R.id.iv_clear_phone);
		iv_clear_phone.setOnClickListener(this);
		// Both clear icons start hidden because the fields start empty; the text watchers reveal
		// them once text is entered.
		iv_clear_phone.setVisibility(View.INVISIBLE);
		//清除密码按钮
		iv_clear_password = (ImageView) findViewById(R.id.iv_clear_password);
		iv_clear_password.setOnClickListener(this);
		iv_clear_password.setVisibility(View.INVISIBLE);
		//手机号输入框
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		// The watchers are attached only after both clear icons have been looked up, so a watcher
		// callback never reaches a null icon field.
		ed_phone.addTextChangedListener(phoneWatcher);
		//密码输入框
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_password.addTextChangedListener(passwrodWatcher);
	}
	/**
	 * 电话号码输入框文字变化监听
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		
		// text is the whole current content of the field, not just the changed part. For example,
		// deleting the last character leaves a length of 0, which hides the icon.
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			//输入框文本有内容，使清除按钮显示
			if(text.toString().length()!=0){
				iv_clear_phone.setVisibility(View.VISIBLE);
			}else{
				iv_clear_phone.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable editable) {}
	};
	/**
	 * 密码输入框文字变化监听
	 */
	private TextWatcher passwrodWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			//密码框中有文字，清除按钮可见
			if(text.toString().length()!=0){
				iv_clear_password.setVisibility(View.VISIBLE);
			}else{
				iv_clear_password.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable editable) {}
	};
	/**
	 * 单击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Every clickable view wired in initView has a case here, selected by its view id.
		switch (v.getId()) {
		//清除手机号输入框
		case R.id.iv_clear_phone:
			clearPhone();
			break;
		//清除密码框
		case R.id.iv_clear_password:
			clearPassword();
			break;
		//处理登陆
		case R.id.btn_login:
			// The fields are read at click time, so each login attempt uses whatever is typed at
			// that moment.
			phone = ed_phone.getText().toString();
			password = ed_password.getText().toString();
			login(phone,password);
			break;
		//处理注册用户
		case R.id.tv_register:
			gotoActivity(RegisterActivity.class, null);
			break;
		//跳转到忘记密码界面
		case R.id.tv_forget_password:
			gotoActivity(ForgetPasswordActivity.class, null);
			break;
		}
	}
	/**
	 * 清除密码框
	 */
	private void clearPassword(){
		// Setting empty text fires the password watcher with a length of 0, which hides the
		// password clear icon again.
		ed_password.setText("");
	}
	/**
	 * 清除手机号输入框内容
	 */
	private void clearPhone(){
		// This fires the phone watcher with empty text, which hides the phone clear icon.
		ed_phone.setText("");
	}
	/**
	 * 向服务器请求登录
	 * @param phone 取后的手机号
	 * @param password 取后的密码
	 */
	private void login(final String phone,String password){
		//判断手机号和密码是否为空
		if(StrUtil.isEmpty(password)||StrUtil.isEmpty(phone)){
			// Either field being empty is enough to stop here. For example, a filled phone with an
			// empty password shows this toast and sends no request.
			ToastUtil.showLong(getActivity(), "手机号和密码均不能为空");
		}else{
			//显示登录中的对话框
			loginDialog.show();
			//创建登录请求对象
			LoginRequest request = new LoginRequest(getActivity());
			// All three values are set before initEntity, which is called before the listener is
			// attached and before post, the same order every request in these screens follows.
			request.setPassword(password);
			request.setPhone(phone);
			request.setDid(Utils.getDeviceId(getActivity()));
			request.initEntity();
			//设置接收数据监听
			request.setOnReceiveDataListener(new OnReceiveDataListener() {
				@Override
				public void onReceive(Object... objects) {
					// The first callback argument is cast to an Integer status code. The code 1 is
					// handled as success and 2 as failure.
					int code = (Integer)objects[0];
					//登录成功
					if(code==1){
						//对话框消失
						if(loginDialog.isShowing()){
							loginDialog.dismiss();
						}
						//转到主界面
						gotoActivity(ContentActivity.class, null);
						// Finishing after starting ContentActivity removes the login screen from
						// the back stack, so Back does not return to it.
						finish();
						//请求好友列表接口，并存入数据库
						BackgroundService.getContactListRequest(getActivity(), phone,false);
						//请求群组列表
						BackgroundService.getGroupListRequest(getActivity(), phone);
					}else 
					//登录失败
					if(code==2){
						// On failure only the dialog is closed, and the typed phone and password
						// stay in their fields for another attempt.
						loginDialog.dismiss();
						
					}
				}
			});
			//发起请求
			request.post();
		}
	}
}
