/*
 * Base FragmentActivity for screens to extend. onCreate registers the activity with AppManager,
 * runs Configure.init and listens for the logout broadcast, and onDestroy reverses both
 * registrations. A logout broadcast stops the client service and shows LogoutDialog over
 * AppManager's current activity, while onNetWorkChange is an empty hook that subclasses override.
 */
package x.y.afinal.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnovel.gxt.widget.LogoutDialog;

import org.elderen.client.ServiceManager;

import x.y.afinal.broadcast.NetWorkStateBroadcast;
import x.y.afinal.utils.WindowUtil;

public class BaseActivity extends FragmentActivity {

	public String TAG = "";

	private NetWorkStateBroadcast.onNetWorkChangeListener onChangeListener = new NetWorkStateBroadcast.onNetWorkChangeListener() {
		@Override
		public void onNetWorkStateChange() {
			onNetWorkChange();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WindowUtil.noTittle(getActivity());
		AppManager.getAppManager().addActivity(this);
		// Configure.init works only while a stored screen metric is zero, so normally only the
		// first activity to start fills the paths.
		Configure.init(this);
		// getClass returns the runtime subclass, so TAG is that subclass's fully qualified name.
		TAG = getClass().getName();
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				"com.jalnovel.gxt.Logout");
		logoutReceiver = new LogoutReceiver();
		registerReceiver(logoutReceiver, filter);
	}

	/**
	 * 网络改变
	 */
	protected void onNetWorkChange() {

	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	public void setContentViewDefault(int layoutId) {
		// A null parent means the root view's layout_ attributes from the XML are ignored.
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		this.setContentView(view);
	}

	protected void gotoActivity(Class<? extends Activity> to, Bundle bundle) {
		Intent intent = new Intent(this, to);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	protected Activity getActivity() {
		return this;
	}

	/**
	 * 退出登录广播
	 */
	private LogoutReceiver logoutReceiver;

	private class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ServiceManager serviceManager = new ServiceManager(getActivity());
			serviceManager.stopService();
			// Uses AppManager's current activity, which need not be the activity whose receiver
			// fired.
			LogoutDialog.getIntstance(AppManager.getAppManager().currentActivity()).show();
		}
	}
}
