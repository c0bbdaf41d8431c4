/*
 * Logs in with a phone number, password and did, then sets up local state for the returned user.
 * On status 1 the user is saved, ConfigSharedPreference gets the user id as password and
 * "id.deviceId" as user name, the user's contact database is cleared and re-seeded,
 * Configure.dbName is set to the id, and ServiceManager is started. The UI always gets one status:
 * the server's status on success or rejection, and 2 on an exception or network error.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import org.elderen.client.ConfigSharedPreference;
import org.elderen.client.ServiceManager;

import x.y.afinal.app.Configure;
import x.y.afinal.utils.Utils;
import x.y.afinal.widget.ToastUtil;

public class LoginRequest extends BaseRequest {
	private static final String KEY_PHONE = "mobileNumber";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DID = "did";
	private ContactDBHelper contactDBHelper;
	private String phone = "";
	private String password = "";
	private String did = "";

	public LoginRequest(Context context) {
		super(context);
		setUrl("http://www.school-app.example:8080/m/useri/loginD.do");
		setOnRequestListener(onRequestListener);
	}
	
	@Override
	public void initEntity() {
		super.initEntity();
		params.put(KEY_PHONE, getPhone());
		params.put(KEY_PASSWORD, getPassword());
		params.put(KEY_DID, getDid());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {
		
		@Override
		public void onStart() {
			
		}
		@Override
		public void onSuccess(String data, String msg, int status) {
			try {
			     if (status == 1) {
					 User u = JSON.parseObject(data,User.class);
					// The user is saved first because other requests, such as the chat history
					// one, read the user id from UserSharedPreference.
					saveUserData(u);
					 ConfigSharedPreference.setPassword(getContext(),u.getId());
					 // For example, user id "42" gives "42." followed by this device's id.
					 ConfigSharedPreference.setUserName(getContext(),u.getId()+"."+Utils.getDeviceId(getContext()));
					 contactDBHelper = new ContactDBHelper(getContext(),u.getId());
					 Configure.dbName = u.getId();
					 contactDBHelper.delUser();
					 // This needs getLinks() to be non-null. If it is null, the exception lands in
					 // the catch below and the UI gets status 2.
					 contactDBHelper.registerUser(u.getId(), u.getLinks().getShortUrl(), u.getRealName());
					ServiceManager serviceManager = new ServiceManager(getContext());
					serviceManager.startService();//登录成功后连接
					sendDataToUI(status);
				} else {
					// Every non-1 status shows the server message and passes that status on
					// unchanged.
					ToastUtil.showShort(getContext(),msg);
					sendDataToUI(status);
				}
			} catch (Exception e) {
				// Any exception while parsing or setting up is reported as status 2, the same
				// value used for network errors.
				e.printStackTrace();
				sendDataToUI(2);
			}
		}
		@Override
		public void onLoading(long count, long current) {
			
		}
		
		@Override
		public void onError(int errorNo, String strMsg) {
			// Network failures reach the UI as status 2 as well.
			sendDataToUI(2);
		}
	};
	
	
	
	private void saveUserData(User user) {
		UserSharedPreference.getInstance(getContext()).saveUser(user);
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	
}
