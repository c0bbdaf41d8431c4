/*
 * Binds School objects to rows that show the school name and a picture fetched through the bitmap
 * loader from BaseApplication, reusing the search-contact row layout and its ids. The list given
 * to setData is held by reference. Each inflated row caches its two views in a ViewHolder tag.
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
import com.jalnovel.gxt.model.School;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

/**
 * Schools, each with its picture and name; rows use the search-contact row layout.
 */
public class SchoolListAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<School> data = new ArrayList<School>();

	public SchoolListAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setData(List<School> data) {
		// Held by reference, so changes the caller makes to the list show after
		// notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public School getItem(int position) {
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
			// Shares template_search_contact_item with SearchContactAdapter, so that layout must
			// keep both iv_head_portrait and tv_name.
			convertView = mInflater.inflate(R.layout.template_search_contact_item, null);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(data.get(position).getName());
		// The picture path from getPic is appended to a fixed prefix to form the address.
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.iv_image,
				"http://www.school-files.example:8080/m/filei/readFileClient.do?url="
						+ data.get(position).getPic());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
	}
}
