/*
 * Shows the signed-in user's profile summary and a menu of rows. Each row either opens another
 * screen or, for new messages, opens a dialog that toggles the setting. onCreateView inflates the
 * layout and wires every row and the avatar to this fragment's onClick. onResume fills the views
 * from the user stored in UserSharedPreference, so values saved by other screens appear whenever
 * the fragment comes back to the front. The remind mode is kept in the same preference store as a
 * string, where "no" means off and any other value means on.
 */
package com.jalnovel.gxt.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.activity.CollectNoticeActivity;
import com.jalnovel.gxt.activity.GeneralActivity;
import com.jalnovel.gxt.activity.MomentsCollectActivity;
import com.jalnovel.gxt.activity.SuperUserInfoActivity;
import com.jalnovel.gxt.activity.UserInfoActivity;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.widget.ToastUtil;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View contentView;
	private LayoutInflater mInflater;
	// 头像
	private ImageView iv_head_portrait;
	// 用户性别
	private ImageView iv_user_sex;
	// 用户名
	private TextView tv_user_name;
	// 用户签名
	private TextView tv_user_state;
	// 用户身份
	private TextView tv_user_identity;
	//消息提醒模式
	private TextView tv_remind_mode;
	//是否开通超级会员
	private TextView tv_is_vip;
	
	// 性别头像集合
	private int[] sexRes = { R.drawable.ic_sex_man, R.drawable.ic_sex_women };
	/**
	 * Holds the dialog most recently built by showDialog so the positive-button listener can
	 * dismiss it.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_mine, null);
		// initView looks up children of contentView, so it must run after inflation; filling the
		// views with data waits until onResume.
		initView();
		return contentView;
	}

	private void initView() {
		// 用户资料
		contentView.findViewById(R.id.ll_user).setOnClickListener(this);
		// 我的收藏
		contentView.findViewById(R.id.ll_collection).setOnClickListener(this);
		// 超级会员
		contentView.findViewById(R.id.ll_super_member)
				.setOnClickListener(this);
		// 系统设置
		contentView.findViewById(R.id.ll_general).setOnClickListener(this);
		//新消息
		contentView.findViewById(R.id.ll_new_message).setOnClickListener(this);
		//通知收藏
		contentView.findViewById(R.id.ll_notice_collect).setOnClickListener(this);
		// 获取头像、性别、用户名、签名
		iv_head_portrait = (ImageView) contentView
				.findViewById(R.id.iv_head_portrait);
		iv_head_portrait.setOnClickListener(this);
		tv_user_state = (TextView) contentView.findViewById(R.id.tv_user_state);
		iv_user_sex = (ImageView) contentView.findViewById(R.id.iv_user_sex);
		tv_user_name = (TextView) contentView.findViewById(R.id.tv_userName);
		tv_user_identity = (TextView) contentView
				.findViewById(R.id.tv_user_identity);
		tv_remind_mode=(TextView) contentView
				.findViewById(R.id.tv_remind_mode);
		tv_is_vip=(TextView) contentView
				.findViewById(R.id.tv_is_vip);
	}

	/**
	 * Reads the stored user and writes it into the views, so initView must already have run and
	 * the store must hold a user, since its getters are called without null checks. The avatar
	 * address is a fixed server path with the user's short link appended, and onClick rebuilds the
	 * same address for the full-size view.
	 */
	private void setDataToView() {
		// 读取修改到本地的资料
		User mUser = UserSharedPreference.getInstance(getActivity()).getUser();

		// 头像设置
		BaseApplication
				.getBitmapInstance(getActivity())
				.display(
						iv_head_portrait,
						"http://www.app-server.example:8080/m/filei/readFileClient.do?url="
								+ mUser.getLinks().getShortUrl());

		// 性别设置
		if (UserSharedPreference.getInstance(getActivity()).getUser()
				.getSex().equals("1")) {
			iv_user_sex.setImageResource(sexRes[0]);
		} else {
			iv_user_sex.setImageResource(sexRes[1]);
		}

		// 签名设置
		tv_user_state.setText("个人签名:" + mUser.getSignature());
		// 用户名设置
		tv_user_name.setText(mUser.getRealName());
		// 用户身份设置
		String userNames = UserSharedPreference.getInstance(getActivity())
				.getUser().getCodeNames();
		tv_user_identity.setText("身份:" + userNames);
		// 提醒模式设置
		if (UserSharedPreference.getInstance(getActivity())
				.getRemindMode().equals("no")) {
			tv_remind_mode.setText("不提醒");
		}else {
			tv_remind_mode.setText("提醒");
		}
		//超级会员设置
		if(mUser.getIsVip() == 1){
			tv_is_vip.setText("已经开通");
		}else if(mUser.getIsVip() == 2){
			tv_is_vip.setText("未开通");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so edits made in UserInfoActivity or in the
		// settings screens are shown on return.
		setDataToView();
	}

	@Override
	public void onClick(View v) {
		// Every case either starts an activity for the tapped row or shows the remind-mode dialog;
		// unknown ids are ignored.
		switch (v.getId()) {
		case R.id.ll_user:
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_head_portrait:
			// The avatar tap passes the full image address under the key "imageUrl", rebuilt from
			// the stored user at tap time rather than taken from the view.
			Bundle bundle = new Bundle();
			bundle.putString(
					"imageUrl",
					"http://www.app-server.example:8080/m/filei/readFileClient.do?url="
							+ UserSharedPreference.getInstance(getActivity())
									.getUser().getLinks().getShortUrl());
			intent = new Intent(getActivity(), BigImageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_collection:
			intent = new Intent(getActivity(), MomentsCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_notice_collect:
			intent = new Intent(getActivity(), CollectNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_super_member:
			intent = new Intent(getActivity(), SuperUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_new_message:
			showDialog();
			break;
		case R.id.ll_general:
			intent = new Intent(getActivity(), GeneralActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on each call and replaces the dialog field with it.
	 */
	private void showDialog() {
		String openTip="已关闭新消息通知，是否开启新消息通知";
		String closeTip="已开启新消息通知，是否关闭新消息通知";
		// 创建对话框构建器
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置参数
		builder.setTitle("设置新消息通知模式");
		// The message describes the current state and offers the opposite; on unless "no".
		if (!UserSharedPreference.getInstance(getActivity())
				.getRemindMode().equals("no")) {
			builder.setMessage(closeTip);
		} else {
			builder.setMessage(openTip);
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Reads the mode again at tap time instead of relying on the message chosen when
				// the dialog was built. If it is anything but "no", it stores "no"; otherwise it
				// stores "yes". For example, a stored "yes" becomes "no" and the label switches to
				// off.
				if (!UserSharedPreference.getInstance(getActivity())
						.getRemindMode().equals("no")) {
					UserSharedPreference.getInstance(getActivity())
							.setRemindMode("no");
					ToastUtil.showShort(getActivity(), "已经关闭...");
					// setDataToView runs only on resume, so the label is updated here directly to
					// match the new stored mode.
					tv_remind_mode.setText("不提醒");
				} else {
					UserSharedPreference.getInstance(getActivity())
							.setRemindMode("yes");
					ToastUtil.showShort(getActivity(), "已经打开...");
					tv_remind_mode.setText("提醒");
				}
				dialog.dismiss();
			}
		});
		// With a null listener, the cancel button only closes the dialog and leaves the mode
		// unchanged.
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		dialog.show();
	}
}
