/*
 * Starts a LoadTask on a fresh thread and returns at once; a null context, view or URL means
 * nothing starts.
 */
package net.youmi.android.a.h;

import android.content.Context;
import android.webkit.WebView;

public class WebContentLoader {

	public static void load(Context context, WebView view, String url) {

		try {

			if (context == null || view == null || url == null) {
				return;
			}

			// WebView 的加载可能会有网络操作, 因此在异步哪里处理
			new Thread(new LoadTask(context, url, view)).start();

		} catch (Throwable e) {
		}
	}

}
