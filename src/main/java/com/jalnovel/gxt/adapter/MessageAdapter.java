/*
 * Shows recent conversations as a list, one row per contact, with a title, a relative time, a
 * message preview, an avatar and a new-message badge. The list comes from the caller through
 * setData and is shared, not copied. removeData is the only method here that calls
 * notifyDataSetChanged itself. Rows are inflated once and reused through a ViewHolder kept in each
 * view's tag.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.RecentContact;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.TimerUtils;

public class MessageAdapter extends BaseAdapter {
	private final static String TAG = "com.jalnovel.gxt.adapter.MessageAdapter";
	private Activity mActivity;

	private LayoutInflater mInflater;
	private List<RecentContact> data = new ArrayList<RecentContact>();

	public MessageAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * 设置数据
	 */
	public void setData(List<RecentContact> data) {
		// Stores the caller's list itself, so later changes the caller makes to it show up in the
		// adapter. The caller must call notifyDataSetChanged afterwards.
		this.data = data;
	}

	/**
	 * 获取数据
	 * 
	 * @return 集合类型，数据列表
	 */
	public List<RecentContact> getData() {
		return data;
	}

	/**
	 * Removes the row at that index and refreshes the list at once; an index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public void removeData(int position) {
		this.data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RecentContact getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_message, null);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.describe = (TextView) convertView.findViewById(R.id.tv_describe);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.isHaveNewMsg = (ImageView) convertView.findViewById(R.id.iv_have_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(data.get(position).getContactName());

		// A date of 0 marks a contact with no message time, and the date text is left empty.
		if (data.get(position).getDate() == 0) {
			viewHolder.date.setText("");
		} else {
			// The timestamp is first formatted as a year-month-day hour-minute-second string, and
			// friendly_time then turns that string into a relative time label.
			viewHolder.date.setText(TimerUtils.friendly_time(DateUtil.getStringByFormat(data.get(position).getDate()
					, DateUtil.dateFormatYMDHMS)));
		}
		// Text and unknown types show the text itself; voice and image messages show fixed labels
		// for audio and picture.
		if (data.get(position).getMsgType() == ChatMsg.MSG_TYPE_VOICE) {
			viewHolder.describe.setText("音频");
		} else if (data.get(position).getMsgType() == ChatMsg.MSG_TYPE_TEXT) {
			viewHolder.describe.setText(data.get(position).getMsgContent());
		} else if (data.get(position).getMsgType() == ChatMsg.MSG_TYPE_IMAGE) {
			viewHolder.describe.setText("图片");
		} else{
			viewHolder.describe.setText(data.get(position).getMsgContent());
		}

		// A local default image resource, when set (non-zero), is used instead of loading the
		// contact's head portrait from the server.
		if (data.get(position).getDefaultImageRes() != 0)
			viewHolder.image.setImageResource(data.get(position).getDefaultImageRes());
		else
			BaseApplication
					.getBitmapInstance(mActivity)
					.display(
							viewHolder.image,"http://www.app-server.example:8080/m/filei/readFileClient.do?url="+ data.get(position).getContactHeadPortrait());

		// GONE rather than INVISIBLE, so rows without new messages take no space for the badge.
		if (data.get(position).isHaveNewMsg()) {
			viewHolder.isHaveNewMsg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isHaveNewMsg.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView date;
		public TextView describe;
		public TextView title;
		public ImageView image;
		public ImageView isHaveNewMsg;
	}
}
