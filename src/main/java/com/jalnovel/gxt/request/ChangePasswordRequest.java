/*
 * Sends a password change for a mobile number, carrying the old and new passwords as form
 * parameters. Status 1 notifies the screen through sendDataToUI(null), status 2 toasts the
 * server's msg, and network failures are left to BaseRequest's toast.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class ChangePasswordRequest extends BaseRequest {

	private final static String KEY_MOBILENUMBER = "mobileNumber";
	private String mobileNumber = "";
	
	
	private final static String KEY_OLDPASSWORD="oldPassword";
	private String oldPassword="";
	
	private final static String KEY_NEWPASSWORD="newPassword";
	private String newPassword="";
	
	private OnRequestListener onRequestListener=new OnRequestListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String data, String msg, int status) {
			// Other status values reach neither the screen nor a toast.
			if(status==1){
				//status======>1修改成功
				sendDataToUI(null);
			}else if(status==2){
				ToastUtil.showShort(getContext(), msg);
				//状态2:修改失败
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}

		@Override
		public void onLoading(long count, long current) {
		}
	};
	public ChangePasswordRequest(Context context) {
		super(context);
		setUrl("http://www.campus-service.example:8080/m/useri/forgetPassword.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		// All three values go into params; post logs only the URL, not these parameters.
		params.put(KEY_MOBILENUMBER, getMobileNumber());
		params.put(KEY_NEWPASSWORD, getNewPassword());
		params.put(KEY_OLDPASSWORD, getOldPassword());
		
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

}
