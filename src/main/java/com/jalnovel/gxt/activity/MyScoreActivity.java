package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ChangeConfigRequest;
import com.jalnovel.gxt.request.IntegralRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.CommonDialog;
import com.jalnovel.gxt.widget.CommonDialog.OnClickOkListener;
import com.qh.model.Integral;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;

/**
 * 我的积分
 */
public class MyScoreActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ll_exchange, ll_history, ll_exchange_history;
	private TextView tv_score;
	private ImageView iv_advertise;
	//相应的显示图片
	private int[] isSubscribeImageRes = { R.drawable.ic_cb_yes, R.drawable.ic_cb_no };
	// 是否点击接收广告
	private boolean isSubscribe = false;
	/**
	 * Holds the last total received. It starts at 0.0 and is passed to ExchangeActivity as a
	 * string, so tapping exchange before the first response sends "0.0".
	 */
	private double integral = 0.0D;
	// 提示个人的广告对话框
	private CommonDialog mDialog;
	/**
	 * The dialog is only shown while isSubscribe is false, so when subscribeAdvertsing runs from
	 * here it always flips false to true. The position argument is ignored.
	 */
	private OnClickOkListener clickOkListener = new OnClickOkListener() {

		@Override
		public void onClickOk(int position) {
			subscribeAdvertsing();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscore);
		initView();
		// onResume runs right after onCreate, so a first launch posts two score requests. onResume
		// alone is what refreshes the total after coming back from the exchange screen.
		getScoreRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getScoreRequest();
	}

	private void initView() {
		ll_exchange = (LinearLayout) findViewById(R.id.ll_exchange);
		ll_exchange.setOnClickListener(this);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		ll_history.setOnClickListener(this);
		ll_exchange_history = (LinearLayout) findViewById(R.id.ll_exchange_history);
		ll_exchange_history.setOnClickListener(this);
		tv_score = (TextView) findViewById(R.id.tv_score);
		iv_advertise = (ImageView) findViewById(R.id.iv_subscribe_advertsing);
		iv_advertise.setOnClickListener(this);
		// 初始化广告订阅状态
		if (UserSharedPreference.getInstance(getActivity()).getSubscriptionAdsMode().equals("no")) {
			// 不接受广告
			iv_advertise.setImageResource(isSubscribeImageRes[1]);
			// Only an exact "no" reaches this branch. Any other saved mode falls to the else and
			// counts as subscribed.
			isSubscribe = false;
		} else {
			// 接受广告
			iv_advertise.setImageResource(isSubscribeImageRes[0]);
			isSubscribe = true;
		}
		findViewById(R.id.btn_left).setOnClickListener(this);
		// The dialog is built once here and reused for every attempt to turn ads on.
		mDialog = new CommonDialog(getActivity());
		mDialog.setTitle("\u5f00\u542f\u6b64\u9879\u529f\u80fd\uff0c\u5c06\u6709\u53ef\u80fd\u6536\u5230\u5e7f\u544a\u4fe1\u606f\uff0c\u70b9\u51fb\u6216\u67e5\u770b\u5e7f\u544a\u4fe1\u606f\u5c06\u83b7\u5f97\u4e0d\u540c\u989d\u5ea6\u7684\u79ef\u5206\u3002");
		mDialog.setOkBtnText("\u5f00\u542f");
		mDialog.setOnClickOkListener(clickOkListener);
	}

	private void setDataToView() {
		tv_score.setText(StrUtil.dealDouble(integral));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_exchange:// 兑换代金券
			Bundle bundle = new Bundle();
			bundle.putString("integral", String.valueOf(integral));
			gotoActivity(ExchangeActivity.class, bundle);

			break;
		case R.id.ll_history:// 交易历史
			gotoActivity(ExchangeHistoryActivity.class, null);

			break;
		case R.id.ll_exchange_history:
			gotoActivity(MyVoucherActivity.class, null);// 兑换记录
			break;
		case R.id.iv_subscribe_advertsing:
			// Turning ads on needs the dialog's confirmation; turning them off does not.
			if (!isSubscribe) {
				mDialog.show(v, 0);
			}else{
				subscribeAdvertsing();
			}
			
			break;
		default:
			break;
		}
	}

	private void subscribeAdvertsing() {
		// The state is flipped first so the branches below and the request read the new value.
		// Example: a saved "no" means false, which becomes true, shows the yes icon, saves "yes"
		// and sends value "1".
		isSubscribe = !isSubscribe;
		if (isSubscribe) {
			// 接受广告
			iv_advertise.setImageResource(isSubscribeImageRes[0]);
			UserSharedPreference.getInstance(getActivity()).setSubscriptionAdsMode("yes");
		} else {
			// 不接受广告
			iv_advertise.setImageResource(isSubscribeImageRes[1]);
			UserSharedPreference.getInstance(getActivity()).setSubscriptionAdsMode("no");
		}
		// The preference is saved before the request is sent, and the request's listener does
		// nothing, so the local state does not depend on the server's reply.
		setSubscribeAdvertsinigRequest();
	}

	private void getScoreRequest() {
		IntegralRequest request = new IntegralRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();
		request.setLoadingDialogTip("\u6b63\u5728\u83b7\u53d6\u6211\u7684\u79ef\u5206...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... t) {
				// The first argument is cast to Integral, and only its summed coin value is kept.
				Integral myScore = (Integral) t[0];
				integral = myScore.getMySumCoin();
				setDataToView();
			}
		});
		request.post();
	}

	private void setSubscribeAdvertsinigRequest() {
		ChangeConfigRequest request = new ChangeConfigRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setType("1");
		// This branch reads isSubscribe after subscribeAdvertsing has already flipped it, so the
		// value sent is the new state.
		if (isSubscribe) {
			// 接受广告推送
			request.setValue("1");
		} else {
			// 不接受广告推送
			request.setValue("2");
		}
		request.initEntity();
		// The response is ignored; nothing on screen changes when it arrives.
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {

			}
		});
		request.post();
	}
}
