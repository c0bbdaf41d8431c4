/*
 * Shows incoming friend requests and lets the user accept or refuse the ones still pending.
 * getView binds each Friend to a recycled row. State 1 shows the agree and refuse buttons, and
 * states 2 to 5 show a status text instead. Each shown button carries its row position as a tag,
 * so the shared onClick can route to the accept or refuse request. When the server answers, the
 * callback updates the in-memory state and the add-friend table; on acceptance it also inserts a
 * contact and reloads the contact list, then redraws the list.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.Friend;
import com.jalnovel.gxt.request.HandleUserRequest;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

public class NewFriendAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private AddFriendDBHelper addFriendDBHelper;
	private ContactDBHelper contactDBHelper;

	/**
	 * Index 0 is used for sex "1" and index 1 for sex "2".
	 */
	private int[] sexRes = { R.drawable.ic_sex_man, R.drawable.ic_sex_women };

	private List<Friend> data = new ArrayList<Friend>();

	public NewFriendAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		// Both database helpers are keyed by the user id read once here, so they stay bound to
		// whichever user was logged in when the adapter was built.
		addFriendDBHelper = new AddFriendDBHelper(
				mActivity,
				UserSharedPreference.getInstance(activity).getUser()
						.getId());
		contactDBHelper = new ContactDBHelper(
				mActivity, UserSharedPreference
						.getInstance(activity).getUser().getId());
	}

	/**
	 * Keeps the caller's list reference rather than a copy and does not notify, so the caller must
	 * call notifyDataSetChanged to redraw.
	 */
	public void setData(List<Friend> data) {
		this.data = data;
	}

	/**
	 * Empties the list in place, which also empties the list last passed to setData; no redraw is
	 * triggered here.
	 */
	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views cached in a ViewHolder only when there is no
		// recycled view; otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.template_new_friend_item, null);
			viewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			viewHolder.tv_class = (TextView) convertView
					.findViewById(R.id.tv_class);
			viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);

			viewHolder.btn_agree = (Button) convertView
					.findViewById(R.id.btn_agree);
			viewHolder.btn_repulse = (Button) convertView
					.findViewById(R.id.btn_repulse);

			viewHolder.ll_btnLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_btnLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(data.get(position).getName());
		viewHolder.tv_class.setText("验证消息:"+data.get(position).getFriendClass());
		viewHolder.tv_tip.setText(data.get(position).getTip());
		viewHolder.tv_class.setText(data.get(position).getIntro());

		// Only states 1 to 5 touch button visibility and status text; any other value leaves
		// whatever a recycled row showed before.
		if (data.get(position).getState() == 1) {
			// 状态正常
			showBtn(viewHolder, position);
		} else if (data.get(position).getState() == 4) {
			// 对方同意状态
			viewHolder.tv_state.setText("对方已同意");
			showTextView(viewHolder, position);

		} else if (data.get(position).getState() == 5) {
			// 对方拒绝状态
			viewHolder.tv_state.setText("已被对方拒绝");
			showTextView(viewHolder, position);

		} else if (data.get(position).getState() == 3) {
			// 自己拒绝状态
			viewHolder.tv_state.setText("已拒绝");
			showTextView(viewHolder, position);
		} else if (data.get(position).getState() == 2) {
			// 自己同意状态
			viewHolder.tv_state.setText("已同意");
			showTextView(viewHolder, position);
		}

		// A sex value other than "1" or "2" leaves the icon of the recycled row unchanged.
		if (data.get(position).getSex().equals("1")) {
			viewHolder.iv_sex.setImageResource(sexRes[0]);
		} else if (data.get(position).getSex().equals("2")) {
			viewHolder.iv_sex.setImageResource(sexRes[1]);
		}

		// The avatar is loaded through the application's bitmap loader, with the friend's image
		// URL appended as the url parameter of the server's file-read endpoint.
		BaseApplication.getBitmapInstance(mActivity).display(
				viewHolder.iv_photo,
				"http://www.school-app.example:8080/m/filei/readFileClient.do?url="
						+ data.get(position).getImageUrl());

		return convertView;
	}

	/**
	 * The position must be re-tagged on every bind because rows are recycled; onClick reads this
	 * tag to know which friend was tapped.
	 */
	private void showBtn(ViewHolder viewHolder, int position) {
		viewHolder.ll_btnLayout.setVisibility(View.VISIBLE);
		viewHolder.tv_state.setVisibility(View.GONE);
		viewHolder.btn_agree.setTag(position);
		viewHolder.btn_agree.setOnClickListener(this);
		viewHolder.btn_repulse.setTag(position);
		viewHolder.btn_repulse.setOnClickListener(this);
	}

	/**
	 * Removing the listeners means the hidden buttons of a handled row can no longer reach
	 * onClick, even after the row is recycled.
	 */
	private void showTextView(ViewHolder viewHolder, int position) {
		viewHolder.ll_btnLayout.setVisibility(View.GONE);
		viewHolder.tv_state.setVisibility(View.VISIBLE);
		viewHolder.btn_agree.setTag(position);
		viewHolder.btn_agree.setOnClickListener(null);
		viewHolder.btn_repulse.setTag(position);
		viewHolder.btn_repulse.setOnClickListener(null);
	}

	private class ViewHolder {
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_class;
		public TextView tv_tip;
		public ImageView iv_sex;

		public Button btn_agree;
		public Button btn_repulse;
		public TextView tv_state;
		public LinearLayout ll_btnLayout;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in showBtn; the switch on the view id picks accept or refuse.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.btn_agree:
			agreeAddFriendRequest(position);
			break;
		case R.id.btn_repulse:
			repluseFriendRequest(position);
			break;
		}
	}

	/**
	 * Sends type "1" for the friend's request id. On success the row becomes state 2, which is
	 * shown as agreed, and the status "2" is stored. The friend is added as a contact, and a
	 * forced contact-list reload is started.
	 */
	private void agreeAddFriendRequest(final int position) {
		HandleUserRequest request = new HandleUserRequest(mActivity);
		request.setMobileNumber(UserSharedPreference.getInstance(mActivity)
				.getUser().getMobileNumber());
		request.setReqId(data.get(position).getReqId());
		request.setType("1");
		// Called only after the mobile number, request id and type have been set.
		request.initEntity();
		request.setLoadingDialogTip("正在提交请求...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... object) {
				data.get(position).setState(2);
				addFriendDBHelper.updateAddFriendStatus(String.valueOf(2), data
						.get(position).getReqId());
				contactDBHelper.insertContact(data.get(position).getId(),
						data.get(position).getImageUrl(), data.get(position)
								.getName());
				notifyDataSetChanged();
				BackgroundService.getContactListRequest(mActivity,
						UserSharedPreference.getInstance(mActivity).getUser()
								.getMobileNumber(), true);
			}
		});
		// The callback runs only when data is received, so until then the row keeps its buttons.
		request.post();
	}

	/**
	 * Sends type "2". On success the row becomes state 3, which is shown as refused, and status
	 * "3" is stored; no contact is added.
	 */
	private void repluseFriendRequest(final int position) {
		HandleUserRequest request = new HandleUserRequest(mActivity);
		request.setMobileNumber(UserSharedPreference.getInstance(mActivity)
				.getUser().getMobileNumber());
		request.setReqId(data.get(position).getReqId());
		request.setType("2");
		request.initEntity();
		request.setLoadingDialogTip("正在提交请求...");
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... object) {
				data.get(position).setState(3);
				addFriendDBHelper.updateAddFriendStatus(String.valueOf(3), data
						.get(position).getReqId());
				notifyDataSetChanged();
			}
		});
		request.post();
	}
}
