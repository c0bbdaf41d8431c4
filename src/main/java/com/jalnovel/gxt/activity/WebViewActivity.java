/*
 * Shows a web page in a WebView. onCreate sets the layout from getLayoutId, wires the views, then
 * calls load, and subclasses may override both of those hooks. The default load opens the url
 * extra, or renders the productInfo extra as HTML when there is no url. A progress bar stays
 * visible until loading reaches 100.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;

/**
 * 网页：extra "url" 打开网址，或 "productInfo" 显示商品详情的HTML
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	protected WebView webview;
	private ProgressBar pb_webview_loading_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// initView must follow setContentView because it finds views in that layout, and load must
		// follow initView because it uses webview.
		initView();
		load();
	}

	protected int getLayoutId() {
		return R.layout.activity_webview;
	}

	protected void load() {
		Bundle bundle = getIntent().getExtras();
		if (bundle.getString("url") != null) {
			webview.loadUrl(bundle.getString("url"));
		} else {
			webview.loadDataWithBaseURL(null, bundle.getString("productInfo"), "text/html", "utf-8", null);
		}
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		pb_webview_loading_state = (ProgressBar) findViewById(R.id.pb_webview_loading_state);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_webview_loading_state.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
