/*
 * Binds a list of Group objects to rows that show the group name and a picture loaded through the
 * shared bitmap loader from BaseApplication. setData keeps the caller's list by reference. Each
 * inflated row finds its two views once and keeps them in a ViewHolder stored in its tag.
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
import com.jalnovel.gxt.model.Group;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

/**
 * The user's groups, each with its picture and name.
 */
public class GroupListAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Empty until setData, so no rows show before then.
	 */
	private List<Group> data = new ArrayList<Group>();

	public GroupListAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setData(List<Group> data) {
		// The caller's list is kept, not copied, and the view is not refreshed here.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Group getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.template_group_list_item, null);
			viewHolder.iv_group_icon = (ImageView) convertView.findViewById(R.id.iv_group_icon);
			viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			// The holder is kept in the view's tag, so recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_group_name.setText(data.get(position).getGroupName());
		// The image address is a fixed prefix with the group's pic value appended as the url query
		// value.
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_group_icon,
				"http://www.school-files.example:8080/m/filei/readFileClient.do?url="
						+ data.get(position).getGroupPic());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_group_icon;
		TextView tv_group_name;
	}
}
