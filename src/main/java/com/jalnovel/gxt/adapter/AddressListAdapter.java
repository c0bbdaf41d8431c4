/*
 * Binds a list of Address objects to rows that show consignee, postcode, phone and address after
 * label prefixes. It tracks a single selection through each Address's own selected flag.
 * setSelectState changes the flags and refreshes, and getSelectedItemCount and getSelectedAddress
 * read them back, so the list given to setData is both the display data and the selection state.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址实体的适配器
 */
public class AddressListAdapter extends BaseAdapter {
	
    /**
     * Parallel drawable pairs: index 0 is for an unselected row and index 1 for a selected one,
     * used for the check icon and the row background.
     */
    private int[] selectState = { R.drawable.ic_class_select,
			R.drawable.ic_class_selected};
	private int[] selectLayoutState = { R.drawable.bg_shoppingcart_item_nomal,
			R.drawable.bg_shoppingcart_item_selected};

	private List<Address> data = new ArrayList<Address>();

	private Activity mActivity;
	private LayoutInflater mInflater;

	public AddressListAdapter(Activity a) {
		mActivity = a;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * Every flag is cleared first, so the toggle below always leaves the item at position
	 * selected; tapping a selected item keeps it selected rather than deselecting it.
	 */
	public void setSelectState(int position){
		//只能单选，所以先去除所有选中
		for(int i = 0;i < data.size(); i++)data.get(i).setSelected(false);
		data.get(position).setSelected(!data.get(position).isSelected());
		notifyDataSetChanged();
	}
	
	/**
	 * Is 0 or 1 when selection goes only through setSelectState, but it counts whatever flags the
	 * data list carries.
	 */
	public int getSelectedItemCount(){   
		int count = 0;
		for (Address address : data) {
			if(address.isSelected())count++;
		}
		return count;
	}
	
	/**
	 * Returns the first selected address in list order, or null when none is selected.
	 */
	public Address getSelectedAddress() {
		for (int i = 0; i < data.size(); i++) {
			if(data.get(i).isSelected()){
				return data.get(i);
			}
		}
		return null;
	}
	
	public void removeData(int position){
		// Later items shift down by one, so any position a caller kept from before the removal now
		// points to a different address.
		data.remove(position);
		notifyDataSetChanged();
	}
	
	public void setData(List<Address> d) {
		// Keeps the caller's list by reference and does not call notifyDataSetChanged, so the
		// caller must trigger the refresh.
		data = d;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Address getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Each row is inflated once and its child views are cached in a ViewHolder tag, so
		// recycled rows reuse the cached lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.template_address_item, null);
			viewHolder = new ViewHolder();

			viewHolder.consignee = (TextView) convertView
					.findViewById(R.id.tv_consignee);
			viewHolder.postcode = (TextView) convertView
					.findViewById(R.id.tv_postcode);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.select = (ImageView) convertView
					.findViewById(R.id.iv_address_select);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each label is a string resource prefix followed by the field value.
		viewHolder.consignee.setText(mActivity.getString(
				R.string.activity_address_tv_consignee)
				+ data.get(position).getConsignee());
		viewHolder.postcode.setText(mActivity.getString(
				R.string.activity_address_tv_postcode)
				+ data.get(position).getPostcode());
		viewHolder.phone.setText(mActivity.getString(
				R.string.activity_address_tv_phone)
				+ data.get(position).getPhone());
		viewHolder.address.setText(mActivity.getString(
				R.string.activity_address_tv_address)
				+ data.get(position).getAddress());
		
		// The icon and the background are set in both branches, so a recycled row never keeps the
		// previous row's state.
		if (data.get(position).isSelected()) {
			viewHolder.select.setImageResource(selectState[1]);
			viewHolder.layout.setBackgroundResource(selectLayoutState[1]);
		} else {
			viewHolder.select.setImageResource(selectState[0]);
			viewHolder.layout.setBackgroundResource(selectLayoutState[0]);
		}
		
		return convertView;
	}

	private class ViewHolder {

		private TextView consignee, postcode, phone, address;
		private ImageView select;
		private LinearLayout layout;
		
	}
	
}
