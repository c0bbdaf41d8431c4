/*
 * Shows a subscribed ad's detail page and gives the user points for reading it. onCreate opens the
 * per-user AdsDBHelper, reads the id, time and integral extras, checks the local read flag, then
 * requests the detail. The detail callback fills the views. For an unread ad it also starts a
 * six-second countdown. When the countdown finishes it posts the points request, and that
 * request's callback marks the ad read. isCountContentDown and isLoadAdsFail together decide
 * whether back navigation may close the screen.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AdsDetailRequest;
import com.jalnovel.gxt.request.AdvInteraRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Advert_detail;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 订阅广告详情
 */
public class AdvertisementDetailActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_left, btn_right;
	private TextView tv_title, tv_date, tv_ads_title, tv_from;
	private WebView webView;
	
	private String ads_id = "";
	private String ads_time = "";
	private double ads_integral = 0;
	private Advert_detail ads;
	
	/**
	 * Read flag loaded from AdsDBHelper before the detail request; it decides whether
	 * setDataToView starts the countdown.
	 */
	private boolean isReaded = false;
	/**
	 * Set when the detail request returns a non-1 status, so the user can still leave without a
	 * countdown.
	 */
	private boolean isLoadAdsFail = false;
	/**
	 * True once the countdown has finished, or from the start for an ad already read;
	 * closeThisActivity checks it.
	 */
	private boolean isCountContentDown = false;
	
	private AdsDBHelper adsDBHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement_detail);
		
		// init must run before checkAdsIsReaded because that method queries adsDBHelper, and
		// getIntentData must supply ads_id first.
		init();
		
		getIntentData();
		
		checkAdsIsReaded(ads_id);
		
		// Views are bound before the request is posted because its callback writes into them
		// through setDataToView.
		initView();
		
		getAdsDetailRequest(ads_id);
		
	}

	private void init() {
		adsDBHelper = new AdsDBHelper(getActivity(), UserSharedPreference.getInstance(getActivity()).getUser().getId());
	}

	private void getIntentData() {
		ads_id = getIntent().getExtras().getString("id");
		ads_time = getIntent().getExtras().getString("time");
		// Throws if the "integral" extra is missing or not numeric.
		ads_integral = Double.valueOf(getIntent().getExtras().getString("integral"));
	}

	private void initView() {
		btn_right = (Button) findViewById(R.id.btn_right);
		// Shows the point total cached in AdvertisementActivity.integral; addIntegralRequest later
		// overwrites it.
		btn_right.setText(String.valueOf(AdvertisementActivity.integral));
		
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(AdvertisementDetailActivity.this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订阅广告详情");
		
		webView = (WebView) findViewById(R.id.webView);
		
		tv_ads_title = (TextView) findViewById(R.id.tv_ads_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_from = (TextView) findViewById(R.id.tv_from);
	}
	
	private void setDataToView (){
		// The ad body is HTML text loaded with no base URL.
		webView.loadDataWithBaseURL(null, ads.getText(), "text/html", "utf-8", null);
		
		
		tv_date.setText(ads_time);
		tv_ads_title.setText(ads.getAdvTitle());
		tv_from.setText(ads.getBsnsName());
		// Only unread ads start the countdown; read ads get the "返回" label at once.
		if(!isReaded){
			downTimer.start();
		}else{
			btn_left.setText("返回");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closeThisActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 关闭倒计时器
		downTimer.cancel();
	}

	/**
	 * 请求广告详情
	 * @param id
	 */
	private void getAdsDetailRequest(String id) {
		AdsDetailRequest request = new AdsDetailRequest(getActivity());
		request.setId(id);
		request.setLoadingDialogTip("正在获取广告详情...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... params) {
				int status = (Integer) params[0];
				// Status 1 means params[1] holds the Advert_detail.
				if(status == 1){
					ads = (Advert_detail) params[1];
					setDataToView();
				}else{
					isLoadAdsFail = true;
				}
			}
		});
		request.post();
	}
	
	public void setAdsStatusIsRead() {
		// 更新为已读
		adsDBHelper.updateAdsStatus(ads_id, "1");
	}
	
	/**
	 * 请求加积分
	 */
	public void addIntegralRequest() {
		AdvInteraRequest request = new AdvInteraRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setAdvId(ads_id);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... params) {
				// 设置已读
				setAdsStatusIsRead();
				
				// The ad is marked read in the database whatever the status; only status 1 carries
				// a new total in params[1].
				int status = (Integer) params[0];
				if(status == 1){
					// 将积分缓存到全局变量
					AdvertisementActivity.integral = (Integer) params[1];
					
					// 设置积分数
					btn_right.setText(String.valueOf(AdvertisementActivity.integral));
				}
				
				// 设置已读
				setAdsStatusIsRead();
			}
		});
		request.post();
	}
	
	/**
	 * 检查广告是否阅读过
	 * @param id
	 */
	private void checkAdsIsReaded(String id) {
		// 判断当前的广告是否阅读过
		isReaded = adsDBHelper.checkAdsIsReaded(id);
		// 如果阅读过，则状态标示为true
		if(isReaded){
			// Already read, so back navigation is allowed without waiting.
			isCountContentDown = true;
		}
	}
	
	/**
	 * 重写系统返回键,防止用户误触发按钮提前关闭此界面
	 */
	@Override
	public void onBackPressed() {
		// Back key and the left button both go through closeThisActivity, so neither can leave
		// during the countdown.
		closeThisActivity();
	}
	
	/**
	 * Runs 6000 ms and ticks every 1000 ms. onTick shows whole seconds minus one, so with 3000 ms
	 * left the button reads 2.
	 */
	private CountDownTimer downTimer = new CountDownTimer(6 * 1000, 1 * 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btn_left.setText(String.valueOf((millisUntilFinished/1000) - 1));
		}
		
		@Override
		public void onFinish() {
			btn_left.setText("返回");
			// Points are requested only here, once the full countdown has elapsed.
			addIntegralRequest();
			isCountContentDown = true;
		}
	};
	
	private void closeThisActivity() {
		// Finishes only after the countdown, for an ad already read, or after a failed load;
		// otherwise it only shows a toast.
		if(isCountContentDown || isLoadAdsFail){
			finish();
		}else{
			ToastUtil.showShort(getActivity(), "倒计时时间没到,不能返回上一个界面...");
		}
	}
}
