/*
 * Binds User objects to grid cells that show the real name and a head portrait loaded by the
 * shared bitmap loader. setData swaps in the caller's list. Each cell caches its views in a
 * ViewHolder on first inflation.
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
import com.qh.model.User;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

/**
 * Grid of recommended people, each with a head portrait and name; each batch replaces the last.
 */
public class RecommendedFriendAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<User> data = new ArrayList<User>();

	public RecommendedFriendAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setData(List<User> data) {
		// Only the reference changes, so the caller must call notifyDataSetChanged for the grid to
		// redraw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public User getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_recommended_friend_item, null);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getLinks() must be non-null for every user, because its short url forms the portrait
		// address.
		User user = data.get(position);
		viewHolder.tv_name.setText(user.getRealName());
		// The portrait address is a fixed prefix followed by the user's short url as the url query
		// value.
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_image,
				"http://www.school-files.example:8080/m/filei/readFileClient.do?url="
						+ user.getLinks().getShortUrl());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
	}
}
