/*
 * Fills rows of template_area_item with a list of name strings, one string in each row's tv_name.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of provinces, cities or districts, one to a row.
 */
public class AreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 before setData is called.
	 */
	private List<String> data = new ArrayList<String>();

	public AreaAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list, which the caller refills in place before notifyDataSetChanged.
	 */
	public void setData(List<String> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to recycle; a recycled row just gets new
			// text.
			convertView = mInflater.inflate(R.layout.template_area_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.get(position));
		return convertView;
	}
}
