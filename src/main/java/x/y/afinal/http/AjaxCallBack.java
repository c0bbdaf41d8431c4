/*
 * Base callback for FinalHttp requests: subclasses override only the empty hooks they need, and
 * progress(...) sets whether onLoading is called and how often.
 */
package x.y.afinal.http;

/**
 * FinalHttp请求的回调，都在主线程调用
 */
public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	/**
	 * Default minimum gap between onLoading calls, in milliseconds, used while progress is true.
	 */
	private int rate = 1000;

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * 设置是否回调onLoading，以及回调的最短间隔（毫秒）
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public void onStart() {
	}

	/**
	 * @param count 总长度（未知时为-1）
	 * @param current 已经读取的长度
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo HTTP状态码，连接不上服务器时为0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
