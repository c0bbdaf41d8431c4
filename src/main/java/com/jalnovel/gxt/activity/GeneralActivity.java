/*
 * Runs the settings screen: onCreate reads the installed version, builds one database helper per
 * table for the stored user's id, wires click handling, copies two stored preferences into
 * checkboxes and prepares the clear-cache dialogs. The clear-cache flow goes from a confirmation
 * dialog to wiping every helper's rows and the app's SD card root, then re-running Configure.init.
 * A version check posts a request whose listener compares the installed versionCode with the
 * server's value and, if the server's is higher, shows an update dialog that opens the download in
 * a browser. Logout blanks the stored user and XMPP credentials, stops the service and returns to
 * LoginActivity. onDestroy closes every helper that init opened.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.db.CarDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.db.ShakeDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CheckAppVersionRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.qh.model.User;

import org.elderen.client.ConfigSharedPreference;
import org.elderen.client.ServiceManager;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.Configure;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.Utils;
import x.y.afinal.widget.ToastUtil;

public class GeneralActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_update_password;
	private LinearLayout ll_feature_info;
	private LinearLayout ll_check_version;
	private LinearLayout ll_feelback;
	private LinearLayout ll_clear_cache;

	/**
	 * Set only when the server reports a higher version; the update dialog's confirm button reads
	 * it.
	 */
	private String newAppDownLoadUrl = "";

	/**
	 * Kept as a float so it compares directly with the server's Float version; it stays 0 if the
	 * package lookup fails.
	 */
	private float versionCode = 0;
	private String versionName = "";
	private CheckBox cb_push_message;
	private CheckBox cb_receiver;
	/**
	 * HTML text from the version response, rendered in the update dialog's WebView.
	 */
	private String updateContent = "";
	private TextView tv_version;

	/**
	 * Each helper is built in init with the stored user's id, emptied by delAllDataBaseData and
	 * closed in onDestroy.
	 */
	private CarDBHelper carDBHelper;
	private MsgDBHelper msgDBHelper;
	private ContactDBHelper contactDBHelper;
	private GroupMsgDBHelper groupMsgDBHelper;
	private GroupDBHelper groupDBHelper;
	private NoticeDBHelper noticeDBHelper;
	private AddFriendDBHelper addFriendDBHelper;
	private ShakeDBHelper shakeDBHelper;
	private TopChatDBHelper topChatDBHelper;
	private RecentContactDBHelper recentContactDBHelper;

	/**
	 * Built once in onCreate and shown again on every clear-cache tap.
	 */
	private AlertDialog clearCacheDialog;
	private ProgressDialog clearCacheProgressDialog;

	/**
	 * A new dialog is created and assigned each time a check finds a newer version.
	 */
	private AlertDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		// Must run before setDataToView, which shows versionName.
		getVersionCode();
		init();
		initView();
		setDataToView();
		// Runs after initView because it sets the checkboxes that initView looks up.
		initConfigToView();
		// The progress dialog is created first because the confirmation dialog's button shows it.
		createClearCacheProgressDialog();
		createClearCacheDialog();
	}

	private void init() {
		carDBHelper = new CarDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		msgDBHelper = new MsgDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		contactDBHelper = new ContactDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		groupMsgDBHelper = new GroupMsgDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		groupDBHelper = new GroupDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		noticeDBHelper = new NoticeDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		addFriendDBHelper = new AddFriendDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		shakeDBHelper = new ShakeDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		topChatDBHelper = new TopChatDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
		recentContactDBHelper = new RecentContactDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
	}

	private void initView() {
		findViewById(R.id.ll_update_password).setOnClickListener(this);

		findViewById(R.id.ll_feature_info).setOnClickListener(this);

		findViewById(R.id.ll_check_version).setOnClickListener(this);

		findViewById(R.id.ll_feelback).setOnClickListener(this);

		findViewById(R.id.ll_clear_cache).setOnClickListener(this);

		cb_push_message = (CheckBox) findViewById(R.id.cb_push_message);
		cb_receiver = (CheckBox) findViewById(R.id.cb_receiver);
		tv_version = (TextView) findViewById(R.id.tv_version);

		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

		// The checkboxes get a click listener, not a checked-change listener; onClick forwards
		// their state to onCheckedChanged.
		cb_receiver = (CheckBox) findViewById(R.id.cb_receiver);
		cb_receiver.setOnClickListener(this);
		cb_push_message = (CheckBox) findViewById(R.id.cb_push_message);
		cb_push_message.setOnClickListener(this);
	}

	private void initConfigToView() {
		// Only the exact value "receiver" checks the box; any other value, such as "trumpet"
		// written by onCheckedChanged, leaves it unchecked.
		if (UserSharedPreference.getInstance(getActivity()).getAudioPlayMode().equals("receiver")) {
			cb_receiver.setChecked(true);
		} else {
			cb_receiver.setChecked(false);
		}

		// 接受通知
		if (UserSharedPreference.getInstance(getActivity()).getReceviceEmergencyNoticeMode().equals("no")) {
			// Only the exact value "no" unchecks the box; every other stored value checks it.
			cb_push_message.setChecked(false);
		} else {
			cb_push_message.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.cb_receiver:
			// A CheckBox toggles before its click listener runs, so isChecked already holds the
			// new state.
			onCheckedChanged(cb_receiver, cb_receiver.isChecked());
			break;
		case R.id.cb_push_message:
			onCheckedChanged(cb_push_message, cb_push_message.isChecked());
			break;
		case R.id.ll_update_password:
			// The stored user's mobile number is passed under the key "phone".
			Bundle bundle = new Bundle();
			bundle.putString("phone", UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
			gotoActivity(ChangePasswordActivity.class, bundle);
			break;
		case R.id.ll_feature_info:
			gotoActivity(FeatureInfoActivity.class, null);
			break;
		case R.id.ll_check_version:
			checkAppVersionRequest();
			break;
		case R.id.ll_feelback:
			gotoActivity(FeedbackActivity.class, null);
			break;
		case R.id.ll_clear_cache:
			// Only shows the prebuilt dialog; nothing is deleted until its confirm button is
			// pressed.
			clearCacheDialog.show();
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void setDataToView() {
		tv_version.setText("版本:" + versionName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with init: each helper opened there is closed here.
		carDBHelper.close();
		msgDBHelper.close();
		contactDBHelper.close();
		groupDBHelper.close();
		groupMsgDBHelper.close();
		noticeDBHelper.close();
		addFriendDBHelper.close();
		shakeDBHelper.close();
		topChatDBHelper.close();
		recentContactDBHelper.close();
	}

	/**
	 * Deletes everything under the app's SD card root, then zeroes the three screen fields just
	 * before Configure.init runs again with this activity.
	 */
	private void clearAppCache() {
		Utils.delete(Configure.APP_SDCARD_ROOT_PATH);

		Configure.screenDensity = 0;
		Configure.screenHeight = 0;
		Configure.screenWidth = 0;

		Configure.init(getActivity());
	}

	/**
	 * Called from onClick rather than registered as a listener, and matches the button by
	 * reference, so other buttons are ignored. The stored values "receiver"/"trumpet" and
	 * "yes"/"no" are the ones initConfigToView reads back.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (cb_receiver == v) {
			if (isChecked) {
				UserSharedPreference.getInstance(getActivity()).setAudioPlayMode("receiver");
				ToastUtil.showShort(getActivity(), "打开了听筒...");
			} else {
				UserSharedPreference.getInstance(getActivity()).setAudioPlayMode("trumpet");
				ToastUtil.showShort(getActivity(), "关闭了听筒...");
			}
		} else if (cb_push_message == v) {
			if (isChecked) {
				UserSharedPreference.getInstance(getActivity()).setReceviceEmergencyNoticeMode("yes");
				ToastUtil.showShort(getActivity(), "打开了推送消息通知...");
			} else {
				UserSharedPreference.getInstance(getActivity()).setReceviceEmergencyNoticeMode("no");
				ToastUtil.showShort(getActivity(), "关闭了推送消息通知...");
			}
		}
	}

	private void logout() {
		// An empty User replaces the stored account, so later reads no longer see the previous
		// user.
		UserSharedPreference.getInstance(getActivity()).saveUser(new User());
		// The XMPP username and password are blanked in the ConfigSharedPreference file; commit
		// writes them synchronously before the service is stopped.
		SharedPreferences sharedPrefs = getSharedPreferences(ConfigSharedPreference.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(ConfigSharedPreference.XMPP_USERNAME, "");
		editor.putString(ConfigSharedPreference.XMPP_PASSWORD, "");
		editor.commit();

		ServiceManager serviceManager = new ServiceManager(getActivity());
		serviceManager.stopService();

		ToastUtil.showShort(getActivity(), "已经注销,返回登录界面...");

		// ContentActivity is finished through AppManager so it does not remain under the login
		// screen, then LoginActivity opens and this screen closes.
		AppManager.getAppManager().finishActivity(ContentActivity.class);

		gotoActivity(LoginActivity.class, null);
		finish();
	}

	/**
	 * Contacts are cleared with delAllOtherContact, and the add-friend helper with deleteAllData;
	 * every other helper uses delAllData.
	 */
	private void delAllDataBaseData() {
		carDBHelper.delAllData();
		msgDBHelper.delAllData();
		contactDBHelper.delAllOtherContact();
		groupDBHelper.delAllGroup();
		groupMsgDBHelper.delAllData();
		noticeDBHelper.delAllData();
		addFriendDBHelper.deleteAllData();
		shakeDBHelper.delAllData();
		topChatDBHelper.delAllData();
		recentContactDBHelper.delAllData();
	}

	/**
	 * The listener expects t[0] as an Integer status, t[1] as the HTML update text, t[2] as a
	 * Float version and t[3] as an apk path string. Only status 1 is handled; any other status
	 * does nothing here.
	 */
	private void checkAppVersionRequest() {
		CheckAppVersionRequest request = new CheckAppVersionRequest(getActivity());
		request.initEntity();
		request.setLoadingDialogTip("正在检查版本信息...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				int status = (Integer) t[0];
				if (status == 1) {
					updateContent = (String) t[1];
					float versionCodeOfWeb = (Float) t[2];
					DLog.e(TAG, "versionCode:" + versionCodeOfWeb);
					String apkUrl = (String) t[3];
					// Example: installed 12 against server 13.0 builds the download URL and shows
					// the dialog; 13 against 13.0 shows the up-to-date toast.
					if (versionCode < versionCodeOfWeb) {
						// apkUrl is appended as the value of the url parameter of a fixed server
						// address.
						newAppDownLoadUrl = "http://www.server.example:8080/m/filei/readFileClient.do?url=" + apkUrl;
						createUpdateAppDialog();
					} else {
						ToastUtil.showShort(getActivity(), "您的软件已经是新版本...");
					}
				}
			}
		});
		request.post();
	}

	/**
	 * Reads this package's own PackageInfo. On any exception both fields keep 0 and "", so the
	 * label shows no version and any positive server version counts as newer.
	 */
	private void getVersionCode() {
		PackageManager packageManager;
		try {
			packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createClearCacheProgressDialog() {
		clearCacheProgressDialog = DialogUtil.createProgressDialog(getActivity(), "正在清除缓存,请稍候...");
	}

	private void createClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("警告");
		builder.setMessage("您确定要清除所有的缓存吗?");
		// The negative button carries the confirm label and does the wipe; the positive cancel
		// button has no listener and only dismisses. The steps run in order within this one click
		// handler: dismiss, show progress, delete rows, delete files and re-init Configure,
		// dismiss progress, toast.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				clearCacheDialog.dismiss();
				clearCacheProgressDialog.show();
				delAllDataBaseData();
				clearAppCache();
				clearCacheProgressDialog.dismiss();
				ToastUtil.showShort(getActivity(), "清除缓存完成...");
			}
		});

		builder.setPositiveButton("取消", null);
		clearCacheDialog = builder.create();
	}

	/**
	 * The HTML in updateContent is loaded with a null base URL, and setCancelable(false) means
	 * only the buttons close the dialog.
	 */
	private void createUpdateAppDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("发现新版本,是否要立刻更新?");

		View updateContentView = LayoutInflater.from(getActivity()).inflate(R.layout.template_update_content, null);

		WebView wv_update = (WebView) updateContentView.findViewById(R.id.webView1);
		wv_update.loadDataWithBaseURL(null, updateContent, "text/html", "utf-8", null);

		builder.setView(updateContentView);

		builder.setCancelable(false);
		// newAppDownLoadUrl was set in the check listener just before this dialog was built, so it
		// matches the version that triggered it.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();//创建Intent对象  
				intent.setAction(Intent.ACTION_VIEW);//设置Intent对象的action属性  
				Uri content_url = Uri.parse(newAppDownLoadUrl);//Uri代表要操作的数据 ,  Uri.parse 把一个字符串转换成Uri   
				intent.setData(content_url);     //设置内容地址  
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");//设置Intent对象的class属性，这里我们使用浏览器软件！！其中第一个字符串是浏览器的包名，第二个字符串是主类名！  
				if (getPackageManager().resolveActivity(intent, 0) == null)//没有该浏览器时交给默认的浏览器
					intent.setComponent(null);
				startActivity(intent);//调用Activity启动浏览器 
			}
		});

		// The neutral cancel button closes the dialog without opening anything.
		builder.setNeutralButton("取消", null);
		updateDialog = builder.create();
		updateDialog.show();
	}
}
