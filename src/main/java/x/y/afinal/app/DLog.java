/*
 * Wraps android.util.Log so debug, info and error lines are written only while Configure.isDebug
 * is true; otherwise each call returns without logging.
 */
package x.y.afinal.app;

import android.util.Log;

/**
 * 调试日志，Configure.isDebug为true时输出
 */
public class DLog {

	public static void d(String tag, String msg) {
		if (Configure.isDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (Configure.isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (Configure.isDebug)
			Log.e(tag, msg);
	}
}
