/*
 * Points redemption screen that shows the user's balance and a grid of voucher types that can be
 * bought with points. The starting balance comes from the "integral" intent extra, and the voucher
 * types are fetched when the screen opens. Tapping an affordable item opens a confirmation dialog.
 * Confirming posts an exchange for that item's id; on success the balance is fetched again, and
 * the score and grid are redrawn.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ExchangeCategoryAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ExchangeRequest;
import com.jalnovel.gxt.request.ExchangeTypeRequest;
import com.jalnovel.gxt.request.IntegralRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.CommonDialog;
import com.qh.model.Integral;
import com.qh.model.Voucher_type;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.utils.StrUtil;
import x.y.afinal.widget.ToastUtil;

/**
 * <p>Title:ExchangeActivity.java</p>
 * <p>@description:积分兑换</p>
 */
public class ExchangeActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

	private GridView gv_exchange_category;
	private TextView tv_score;

	private List<Voucher_type> listData = new ArrayList<Voucher_type>();

	private ExchangeCategoryAdapter mAdapter;

	private CommonDialog mDialog;

	/**
	 * Current point balance; it is shown in tv_score and checked against item costs in
	 * onItemClick.
	 */
	private double integral = 0;
	private double subtractIntegral = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);

		getIntentData();

		initView();

		getExchangeTypeRequest();
	}

	private void getIntentData() {
		// The extra must be a numeric string, otherwise Double.valueOf throws and the screen fails
		// to open.
		this.integral = Double.valueOf(getIntent().getExtras().getString("integral"));
	}

	private void setDataToView() {
		tv_score.setText(StrUtil.dealDouble(integral));

		// The adapter receives the current listData, so the item ids it reports match the costs
		// read from listData.
		mAdapter.setData(listData);
        mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		gv_exchange_category = (GridView) findViewById(R.id.gv_exchange_category);
		gv_exchange_category.setOnItemClickListener(this);

		tv_score = (TextView) findViewById(R.id.tv_score);

		mDialog = new CommonDialog(getActivity());
		mDialog.setOkBtnText("兑换");
		mDialog.setOnClickOkListener(clickOkListener);

		mAdapter = new ExchangeCategoryAdapter(getActivity());
		gv_exchange_category.setAdapter(mAdapter);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	/**
	 * The position is the one onItemClick passed to mDialog.show, so the id and the cost both
	 * describe the item that was tapped.
	 */
	private CommonDialog.OnClickOkListener clickOkListener = new CommonDialog.OnClickOkListener() {

		@Override
		public void onClickOk(int position) {
			exchangeRequest(String.valueOf(mAdapter.getItem(position).getId()));
			subtractIntegral = listData.get(position).getNeedCoin();
		} 
	};

	private void getScoreRequest() {
		IntegralRequest request = new IntegralRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();

		request.setLoadingDialogTip("正在获取我的积分...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				// The balance request returns an Integral whose total replaces the local balance.
				Integral score = (Integral) params[0];
				integral = score.getMySumCoin();
				setDataToView();
			}
		});
		request.post();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast drops any fraction: a balance of 100.5 becomes 100, so an item costing 100 is
		// allowed, but a balance of 99.8 becomes 99 and is refused.
		int wholePoints=(int)integral;	
		if(wholePoints < listData.get(position).getNeedCoin()){
			ToastUtil.showShort(getActivity(), "抱歉,您的积分不足...");
		}else{
			mDialog.setTitle("将消费" + listData.get(position).getNeedCoin() + "积分换取" + listData.get(position).getName());
			mDialog.show(view, position);
		}
	}

	private void getExchangeTypeRequest() {
		ExchangeTypeRequest request = new ExchangeTypeRequest(getActivity());
		request.setLoadingDialogTip("正在获取积分类型...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... params) {
				// The list reference is replaced rather than filled, and setDataToView then passes
				// the new list to the adapter.
				listData = (List<Voucher_type>) params[0];
				setDataToView();
			}
		});
		request.post();
	}

	private void exchangeRequest(String id) {
		ExchangeRequest request = new ExchangeRequest(getActivity());
		request.setId(id);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();

		request.setLoadingDialogTip("正在兑换...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@Override
			public void onReceive(Object... params) {
				ToastUtil.showShort(getActivity(), "成功兑换了代金券");
				// Refetching the balance updates the score after points are spent; that request's
				// listener redraws the view.
				getScoreRequest();
			}
		});
		request.post();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
		}
	}
}
