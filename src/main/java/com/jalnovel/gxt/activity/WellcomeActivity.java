/*
 * Runs at startup: it stops the push service, checks the server for a newer app version, and then
 * either shows an update dialog or continues to sign-in. Continuing means opening LoginActivity
 * when no user is saved, or logging in silently with the saved phone and password. A successful
 * silent login opens ContentActivity, starts the contact and group sync, stores the user id in
 * ConfigSharedPreference and restarts the service. Every branch that leaves this screen calls
 * finish, except the update button, which only opens the download link.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.DBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CheckAppVersionRequest;
import com.jalnovel.gxt.request.DefaultLoginRequest;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import org.elderen.client.ConfigSharedPreference;
import org.elderen.client.ServiceManager;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.Utils;

public class WellcomeActivity extends BaseActivity {
	private DBHelper dbHelper;
	private User user;
	private String phone = "";
	private String password = "";

	private String newAppDownLoadUrl = "";
	private String updateContent = "";
	private AlertDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);
		init();
		checkAppVersionRequest();
	}

	private void init() {
		user = UserSharedPreference.getInstance(getActivity()).getUser();
		ServiceManager serviceManager = new ServiceManager(getActivity());
		// The service is stopped before any login attempt and restarted only after a successful
		// silent login.
		serviceManager.stopService();
	}

	private void initDB() {
		dbHelper = new DBHelper(getActivity(), user.getId());
	}

	private void login(String phone, String password) {
		DefaultLoginRequest request = new DefaultLoginRequest(getActivity());
		request.setPassword(password);
		request.setPhone(phone);
		request.setDid(Utils.getDeviceId(getActivity()));
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				// t[0] is the login status: 1 means success; 2 and 3 both send the user to the
				// login screen.
				int status = (Integer) t[0];
				if (status == 1) {
					gotoActivity(ContentActivity.class, null);
					// 登录时同步通讯录和群组信息
					BackgroundService.getContactListRequest(getActivity(),
							user.getMobileNumber(), false);
					BackgroundService.getGroupListRequest(getActivity(),
							user.getMobileNumber());
					// The user id is written as both the password and the user name before
					// startService is called.
					ConfigSharedPreference.setPassword(getActivity(),
							user.getId());
					ConfigSharedPreference.setUserName(getActivity(),
							user.getId());

					ServiceManager serviceManager = new ServiceManager(
							getActivity());
					serviceManager.startService();
					finish();
				} else if (status == 2) {
					gotoActivity(LoginActivity.class, null);
					finish();
				} else if (status == 3) {
					gotoActivity(LoginActivity.class, null);
					finish();
				}
			}
		});

		request.post();
	}

	private void checkAppVersionRequest() {
		CheckAppVersionRequest request = new CheckAppVersionRequest(
				getActivity());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// t[0] is the status; when it is 1, t[1] holds HTML notes, t[2] the server version
				// as a Float, and t[3] the APK path.
				int status = (Integer) t[0];
				if (status == 1) {
					updateContent = (String) t[1];
					float versionCode = (Float) t[2];
					DLog.e(TAG, "versionCode:" + versionCode);
					String apkUrl = (String) t[3];
					// Example: local code 5 becomes 5.0, which is less than 6.0 from the server,
					// so the dialog is shown; 6.0 or higher continues straight on.
					if (getVersionCode() < versionCode) {
						newAppDownLoadUrl = "http://app-server.example:8080/m/filei/readFileClient.do?url="
								+ apkUrl;
						createUpdateAppDialog();
					} else {
						goToNextActivity();
					}
				} else if (status == 2) {
					goToNextActivity();
				}
			}
		});
		request.post();
	}

	private void goToNextActivity() {
		// With no saved user, the login screen opens; otherwise the stored credentials are used
		// for a silent login.
		if (user == null) {
			gotoActivity(LoginActivity.class, null);
			finish();
		} else {
			login(user.getMobileNumber(), user.getPassword());
		}
	}

	private float getVersionCode() {
		// Stays -1 if the package lookup throws, which is lower than any non-negative server
		// version, so the update dialog would show.
		float version = -1;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = Float.valueOf(packInfo.versionCode);
		} catch (Exception e) {

		}
		return version;
	}

	private void createUpdateAppDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("发现新版本,是否要立刻更新?");
		View updateContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.template_update_content, null);
		WebView wv_update = (WebView) updateContentView
				.findViewById(R.id.webView1);

		wv_update.loadDataWithBaseURL(null, updateContent, "text/html", "utf-8",
				null);
		builder.setView(updateContentView);
		// The dialog cannot be cancelled, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(newAppDownLoadUrl);
				intent.setData(content_url);
				// This targets the stock browser by class name; if no such activity resolves, the
				// component is cleared and the system picks any VIEW handler.
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(intent, 0) == null)
					intent.setComponent(null);
				startActivity(intent);
			}
		});
		// The neutral button ignores the update and continues startup as if the version were
		// current.
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				goToNextActivity();
			}
		});
		updateDialog = builder.create();
		updateDialog.show();
	}
}
