/*
 * Shows the app's feature introduction as HTML in a WebView. The HTML is fetched when the screen
 * opens, using the same request as the version check, and the back button closes the screen.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CheckAppVersionRequest;

import x.y.afinal.app.BaseActivity;

/**
 * <p>Title:FeatureInfoActivity</p>
 * <p>@description:功能介绍</p>
 */
public class FeatureInfoActivity extends BaseActivity implements OnClickListener {

	private WebView wv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_info);

		initView();

		getAppFeatureInfoRequest();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);

		wv_info = (WebView) findViewById(R.id.wv_info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
		}
	}

	private void getAppFeatureInfoRequest() {
		// The HTML shown here comes from the same request used for the version check: its second
		// result, after the status.
		CheckAppVersionRequest request = new CheckAppVersionRequest(getActivity());
		request.initEntity();

		request.setLoadingDialogTip("正在获取功能介绍...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				// With a null base URL the WebView treats the page as about:blank, so relative
				// links and resources in the HTML have nothing to resolve against.
				String content = (String) params[1];
				wv_info.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		});
		request.post();
	}

}
