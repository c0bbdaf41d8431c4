package x.y.afinal.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态改变的广播，收到时通知监听者
 */
public class NetWorkStateBroadcast extends BroadcastReceiver {

	private onNetWorkChangeListener listener;

	public NetWorkStateBroadcast(onNetWorkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null)
			listener.onNetWorkStateChange();
	}

	public interface onNetWorkChangeListener {
		void onNetWorkStateChange();
	}
}
