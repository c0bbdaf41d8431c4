/*
 * Shows a product's comments as rows with the commenter's name and text. Unlike the other
 * adapters, addData copies each page into the adapter's own list, so earlier pages stay and the
 * caller's list is not kept.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.qh.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's comments, each with the commenter's name and text; pages are appended.
 */
public class ProductDetailCommentsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Comment> data = new ArrayList<Comment>();

	public ProductDetailCommentsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<Comment> comments) {
		// Appends after the rows already held. Adding the same page twice shows it twice, and the
		// caller must call notifyDataSetChanged.
		data.addAll(comments);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Comment getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Row views are found once per inflation and cached in the ViewHolder tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_product_comment_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(data.get(position).getUserName());
		viewHolder.tv_comment.setText(data.get(position).getText());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name, tv_comment;
	}
}
