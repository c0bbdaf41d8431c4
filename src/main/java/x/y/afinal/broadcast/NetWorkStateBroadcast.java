/*
 * Holds only the callback interface that is notified when the network state changes.
 */
package x.y.afinal.broadcast;

/**
 * 网络状态改变的监听（应用只用到这个接口，没有创建或注册这个广播）
 */
public class NetWorkStateBroadcast {

	public interface onNetWorkChangeListener {
		void onNetWorkStateChange();
	}
}
