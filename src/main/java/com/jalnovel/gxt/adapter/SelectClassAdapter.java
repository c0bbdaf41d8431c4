/*
 * Shows school classes as a multi-select list whose selection flag lives on each SchoolClass
 * object. clickItem toggles one item, and setAllItemSelected or cancelAllItemSelected set every
 * item; each redraws. getView shows a checked icon and highlighted background for selected items.
 * getSelectTip and getSelectId return the names and ids of the selected classes in list order.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.SchoolClass;

import java.util.ArrayList;
import java.util.List;

public class SelectClassAdapter extends BaseAdapter {

	private List<SchoolClass> data = new ArrayList<SchoolClass>();

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Index 0 is the unselected icon and index 1 the selected icon.
	 */
	private int[] selectClassState = { R.drawable.ic_class_select,
			R.drawable.ic_class_selected };
	private boolean isAllSelect = false;

	public SelectClassAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list reference, so selection changes write to the caller's SchoolClass
	 * objects.
	 */
	public void setData(List<SchoolClass> data) {
		this.data = data;
	}

	public void setAllItemSelected() {
		for (SchoolClass clazz : data) {
			clazz.setSelected(true);
		}
		notifyDataSetChanged();
	}

	public void cancelAllItemSelected() {
		for (SchoolClass clazz : data) {
			clazz.setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns false at the first unselected class and true otherwise, including for an empty list.
	 * With three classes where only the second is unselected, it returns false on the second.
	 */
	public boolean isAllSelected() {
		for (SchoolClass clazz : data) {
			if (!clazz.isSelected()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SchoolClass getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.template_select_class,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iv_class = (ImageView) convertView
					.findViewById(R.id.iv_select_class);
			viewHolder.tv_class = (TextView) convertView
					.findViewById(R.id.tv_class);
			viewHolder.bg_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_class);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set icon and background, so a recycled row never keeps the look of another
		// class.
		if (data.get(position).isSelected()) {
			viewHolder.iv_class.setImageResource(selectClassState[1]);
			viewHolder.bg_layout.setBackgroundResource(R.drawable.bg_class_selected);
		} else {
			viewHolder.iv_class.setImageResource(selectClassState[0]);
			viewHolder.bg_layout.setBackgroundColor(Color.TRANSPARENT);
		}

		viewHolder.tv_class.setText(data.get(position).getSchoolClassName());
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_class;
		public TextView tv_class;
		public LinearLayout bg_layout;
	}

	/**
	 * Flips the flag of the item at index i, which must be a valid index; calling it twice
	 * restores the original state.
	 */
	public void clickItem(int i) {
		data.get(i).setSelected(!data.get(i).isSelected());
		notifyDataSetChanged();

	}

	/**
	 * Collects names of selected classes in list order; with classes A (selected), B, C (selected)
	 * it returns [A, C].
	 */
	public List<String> getSelectTip() {
		List<String> selectData = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSelected()) {
				selectData.add(data.get(i).getSchoolClassName());
			}
		}
		return selectData;
	}

	/**
	 * Same walk as getSelectTip but collecting ids, so the two lists line up index by index.
	 */
	public List<String> getSelectId() {
		List<String> selectData = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSelected()) {
				selectData.add(data.get(i).getId());
			}
		}
		return selectData;
	}
}
