package net.youmi.android.a.k;

import android.webkit.WebView;

/**
 * Stand-in for the offer-wall SDK's WebView task used by LoadTask: run on the
 * main thread, it shows the given page text in the WebView.
 */
public final class a_2 implements Runnable {

	private final WebView view;

	private final String content;

	public a_2(WebView view, String content) {
		this.view = view;
		this.content = content;
	}

	@Override
	public void run() {
		view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
