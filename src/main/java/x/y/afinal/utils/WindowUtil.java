/*
 * Removes an activity's title bar by requesting the no-title window feature.
 */
package x.y.afinal.utils;

import android.app.Activity;
import android.view.Window;

public class WindowUtil {

	/**
	 * 去掉标题栏，须在setContentView之前调用
	 */
	public static void noTittle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
