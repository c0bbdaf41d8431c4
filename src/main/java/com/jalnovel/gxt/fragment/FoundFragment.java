/*
 * Runs the discover tab, where most entries open another screen directly. An app-center entry
 * first syncs offer-wall points with the server and then shows the wall. onCreateView inflates the
 * layout, wires the click listeners, initialises the net.youmi ad and offers SDK, and registers
 * this fragment for point-change notices. The score and app-center entries are refused, with a
 * toast, for accounts whose comma-separated code type includes GUEST or STUDENT. For the app
 * center, getScoreRequest fetches the user's points from the server and, on reply, sets the SDK's
 * local balance to that value before opening the offer wall.
 */
package com.jalnovel.gxt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.MallActivity;
import com.jalnovel.gxt.activity.MomentsActivity;
import com.jalnovel.gxt.activity.MyScoreActivity;
import com.jalnovel.gxt.activity.SchoolListActivity;
import com.jalnovel.gxt.activity.ShakingActivity;
import com.jalnovel.gxt.activity.TaobaoWebViewActivity;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.IntegralRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Integral;
import com.zxing.activity.CaptureActivity;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

import x.y.afinal.widget.ToastUtil;

public class FoundFragment extends Fragment implements View.OnClickListener,PointsChangeNotify {
	private View contentView;
	private LayoutInflater mInflater;
	private Button btn_right;
	private Button btn_left;

	//YOUMI相关
	private int youmiInteral = 0 ; //从服务器获取的友米积分
	private boolean isReSetPoint = false;
	int s = 100;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView=mInflater.inflate( R.layout.fragment_found, null);
		initView();
		AdManager.getInstance(getActivity()).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		OffersManager.getInstance(getActivity()).onAppLaunch();
		// After this registration the SDK reports balance changes through onPointBalanceChange.
		PointsManager.getInstance(getActivity()).registerNotify(this);
		return contentView;
	}
	
	
	private void initView(){
		btn_right = (Button) contentView.findViewById(R.id.btn_right);
	    btn_right.setOnClickListener(this);
		btn_left = (Button) contentView.findViewById(R.id.btn_left);
	    btn_left.setOnClickListener(this);
		contentView.findViewById(R.id.ll_school).setOnClickListener(this);
		contentView.findViewById(R.id.ll_friend).setOnClickListener(this);
		contentView.findViewById(R.id.ll_Qcode).setOnClickListener(this);
		contentView.findViewById(R.id.ll_shaking).setOnClickListener(this);
		contentView.findViewById(R.id.ll_score).setOnClickListener(this);
		contentView.findViewById(R.id.ll_taobao).setOnClickListener(this);
		contentView.findViewById(R.id.ll_mall).setOnClickListener(this);
		contentView.findViewById(R.id.ll_appcenter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_school://学校
			Intent intent = new Intent(getActivity(), SchoolListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_friend://朋友圈
			Bundle bundle = new Bundle();
			// The current user's id is sent under both keys.
			bundle.putString("userId", UserSharedPreference.getInstance(getActivity()).getUser().getId());
			bundle.putString("momentsId", UserSharedPreference.getInstance(getActivity()).getUser().getId());
			intent = new Intent(getActivity(), MomentsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_Qcode://扫一扫
			intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_shaking://摇一摇
			intent = new Intent(getActivity(), ShakingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_score://我的积分
			// checkIsStudent shows its own toast when it returns true, so the refused branch needs
			// nothing more.
			if (!checkIsStudent()) {
				intent = new Intent(getActivity(), MyScoreActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_appcenter://应用中心
			if (!checkIsStudent()) {
				getScoreRequest();
			}
			break;
		case R.id.ll_mall://积分商城
			intent = new Intent(getActivity(), MallActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_taobao://优惠特卖
			intent = new Intent(getActivity(), TaobaoWebViewActivity.class);
			startActivity(intent);
			break;
		}
		
	}

	@Override
	public void onPointBalanceChange(int point) {
		
	}
	
	private boolean checkIsStudent() {
		boolean isStudent = false;
		// The code type lists roles split by commas; "PARENT,STUDENT" gives two entries, and the
		// second one makes this return true.
		String[] userType = UserSharedPreference.getInstance(getActivity()).getUser().getCodeType().split(",");
		for (int i = 0; i < userType.length; i++) {
			if("GUEST".equals(userType[i])||"STUDENT".equals(userType[i])){
				ToastUtil.showShort(getActivity(), "你的帐号权限不能用此功能哦！");
				isStudent = true;
				// Stops at the first matching role so the toast is shown only once.
				break;
			}
		}
		return isStudent;
	}
	
	/**
	 * 获取友米积分基础接口
	 */
	private void getScoreRequest(){
		// Reset before every request.
		isReSetPoint = false;
		IntegralRequest request = new IntegralRequest(getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();
		request.setLoadingDialogTip("正在打开应用中心....");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... data) {
				// The first element of the reply is the Integral for this user.
				Integral integral = (Integral) data[0];
				youmiInteral = integral.getMyYoumi().intValue();
				// Spending the whole local balance and then awarding the server value leaves the
				// local balance equal to the server's: local 30 and server 120 give 30 − 30 + 120
				// = 120.
				int tempInteral = PointsManager.getInstance(getActivity())
						.queryPoints();
				if (isReSetPoint) {
					isReSetPoint = true;
				}
				PointsManager.getInstance(getActivity())
						.spendPoints(tempInteral);
				PointsManager.getInstance(getActivity())
						.awardPoints(youmiInteral);
				// The offer wall opens only inside the reply, after the balance is synced.
				OffersManager.getInstance(getActivity()).showOffersWall();
			}
		});
		// Sends the request; the listener above runs when the reply arrives.
		request.post();
	}

}
