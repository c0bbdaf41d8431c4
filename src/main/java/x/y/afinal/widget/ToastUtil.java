/*
 * Shows a short or long toast with the given text; Toast.makeText needs a thread with a Looper,
 * normally the main thread.
 */
package x.y.afinal.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShort(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
