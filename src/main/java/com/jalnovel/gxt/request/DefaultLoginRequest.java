/*
 * Logs in with phone, password and a did value, then sets up local state for the returned user. On
 * status 1 the listener stores the user, writes ConfigSharedPreference values, points
 * Configure.dbName at the user id, and registers the user in the contact database. It then starts
 * the ServiceManager service and last reports status 1. The UI gets 1 after that setup, 2 with a
 * toast of the server message, or 3 from onError, while other statuses send nothing.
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

public class DefaultLoginRequest extends BaseRequest {
	private final static String KEY_PHONE = "mobileNumber";
	private final static String KEY_PASSWORD = "password";
	private final static String KEY_DID = "did";

	public DefaultLoginRequest(Context context) {
		super(context);
		setUrl("http://www.api-server.example:8080/m/useri/defaultLoginD.do");
		setOnRequestListener(onRequestListener);
		// The constructor dereferences the user already stored in UserSharedPreference, so one
		// must be there before this request is built, even though a successful login saves a new
		// one.
		this.contactDBHelper = new ContactDBHelper(getContext(), UserSharedPreference.getInstance(context).getUser()
				.getId());
	}

	@Override
	public void initEntity() {
		super.initEntity();
		this.params.put(KEY_PASSWORD, getPassword());
		this.params.put(KEY_PHONE, getPhone());
		this.params.put(KEY_DID, getDid());
	}

	private String phone = "";
	private String password = "";
	private String did = "";

	private ContactDBHelper contactDBHelper;
	private OnRequestListener onRequestListener = new OnRequestListener() {
		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				User u = JSON.parseObject(data, User.class);
				saveUserData(u);
				ConfigSharedPreference.setPassword(getContext(), u.getId());
				// The user name joins user id and device id with a dot: id "u1" on device "d9"
				// gives "u1.d9".
				ConfigSharedPreference.setUserName(getContext(), u.getId() + "."
						+ Utils.getDeviceId(getContext()));
				Configure.dbName = u.getId();
				// delUser is called before registerUser, so whatever it removes cannot include the
				// entry registered next with the new id, short URL and real name.
				contactDBHelper.delUser();
				contactDBHelper.registerUser(u.getId(), u.getLinks().getShortUrl(), u.getRealName());
				ServiceManager serviceManager = new ServiceManager(getContext());
				serviceManager.startService();
				// sendDataToUI comes only after the service has been started, so the receiver sees
				// status 1 once all local setup is done.
				sendDataToUI(status);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
				sendDataToUI(status);
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long count, long current) {

		}

		@Override
		public void onError(int errorNo, String strMsg) {
			sendDataToUI(3);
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

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
