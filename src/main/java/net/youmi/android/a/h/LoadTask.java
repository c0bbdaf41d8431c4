/*
 * Background job that gets a page string for a URL from t.a or, when that returns null, from a
 * second lookup, then hands the prefixed page to the WebView through view.post.
 */
package net.youmi.android.a.h;

import android.content.Context;
import android.webkit.WebView;

final class LoadTask implements Runnable {

	final Context context;

	final String url;

	final WebView view;

	LoadTask(Context context, String url, WebView view) {
		this.context = context;
		this.url = url;
		this.view = view;
	}

	@Override
	public void run() {
		try {

			// 先从 t 里面读取
			String result = t.a(context, url, null);

			// 如果没有, 则重新获取
			if (result == null) {
				result = net.youmi.android.c.h.d.a(context, url);
				// 保存新内容, 有效期 15 天
				if (result != null) {
					// The last argument, 1296000000L, is 15 × 24 × 3600 × 1000 milliseconds.
					t.a(context, url, result, 1296000000L);
				}
			}

			if (result != null) {

				final String page = net.youmi.android.c.b.e.a() + result;

				// 把 UI 更新操作加到主线程里面
				view.post(new net.youmi.android.a.k.a_2(view, page));
			}

		} catch (Throwable e) {
		}
	}

}
