/*
 * Shows a title and a message taken from the starting intent's extras. The OK button closes the
 * screen only after a five-second CountDownTimer, started in onCreate, has finished; before that,
 * a tap shows a toast instead.
 */
package com.jalnovel.gxt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

/**
 * 通知展示界面，停留5秒后才可关闭
 */
public class feizhuliutongzhiActivity extends BaseActivity implements OnClickListener{
	
	private Button btn_ok;
	private TextView tv_title,tv_notice;
	private String title,content;
	/**
	 * Set only by the timer's onFinish and read by onClick.
	 */
	private boolean isCanClose = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feizhuliutongzhi);
		
		// Touching outside the window does not finish the activity, so the wait cannot be skipped
		// that way.
		setFinishOnTouchOutside(false); 
		getIntentData();
		initView();
		setDataToView();

		finshActivityTimer.start();
	}

	/**
	 * Runs 5000 ms with 1000 ms ticks; onTick does nothing, and only the end matters.
	 */
	private CountDownTimer finshActivityTimer = new CountDownTimer(5000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			isCanClose = true;
		}
	};
	
	private void getIntentData(){
		// The starting intent is expected to carry the "title" and "message" string extras.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		content = bundle.getString("message");
	}
	
	private void initView(){
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}
	
	private void setDataToView(){
		tv_title.setText(title);
		tv_notice.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (isCanClose){
				finish();
			}else{
				ToastUtil.showShort(getActivity()
						, "必须在此页面停留5秒钟...");
			}
			break;

		default:
			break;
		}
	}

}
