/*
 * Shows a fixed HTML text of member rules in a WebView. The text is loaded from a string held in
 * the class, not from the network, and the back button closes the screen.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;

/**
 * @description 关于会员
 */
public class SuperUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	
	private WebView webView1;
	/**
	 * Bold HTML with three member rules separated by <br/> tags, passed straight to the WebView.
	 */
	private String info = "<b>1.会员摇一摇不受限制,非会员摇一摇限定10次 <br/> 2.会员发表说说图片限制1M数量不限,非会员限制每月不能超过50张图片 <br/>3.会员建群不受限制，非会员建群限制5个。</b>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_user_info);
		webView1 = (WebView) findViewById(R.id.webView1);
		// A null base URL and null history URL; the string is read as UTF-8 HTML.
		webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8",
				null);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}
}
