/*
 * Reuses WebViewActivity with its own layout and loads an address from a string resource instead
 * of intent extras.
 */
package com.jalnovel.gxt.activity;

import com.jalnovel.gxt.R;

/**
 * 优惠特卖：在本页面内浏览淘宝特卖网页
 */
public class TaobaoWebViewActivity extends WebViewActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_taobao_webview;
	}

	@Override
	protected void load() {
		webview.loadUrl(getString(R.string.taobao_url));
	}
}
