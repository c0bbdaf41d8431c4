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
import com.jalnovel.gxt.model.CarProduct;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.utils.StrUtil;

/**
 * Cart rows with a select mark and a quantity of at least 1 changed by the minus and plus
 * buttons. The quantity is changed on the CarProduct in memory; the cart table keeps the number
 * it was added with.
 */
public class ShoppingCartAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * In both arrays, index 0 is the unselected look and index 1 the selected look.
	 */
	private int[] selectState = { R.drawable.ic_class_select, R.drawable.ic_class_selected };
	private int[] selectLayoutState = { R.drawable.bg_shoppingcart_item_nomal,
			R.drawable.bg_shoppingcart_item_selected };

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<CarProduct> data = new ArrayList<CarProduct>();
	/**
	 * Parallel to data: entry i tells whether item i is selected.
	 */
	private List<Boolean> selected = new ArrayList<Boolean>();
	private OnNumberChangeListener onNumberChangeListener;

	public ShoppingCartAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Keeps the caller's list; every item starts unselected.
	 */
	public void setData(List<CarProduct> data) {
		// selected must stay the same length as data. It is rebuilt here, and removeData removes
		// from both lists at the same index.
		this.data = data;
		selected = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			selected.add(false);
		}
	}

	public void removeData(int position) {
		// The item is removed from the caller's own list as well, since that list is kept, not
		// copied.
		data.remove(position);
		selected.remove(position);
		notifyDataSetChanged();
		// onSelect is sent because the removed item may have been selected, which changes the
		// count and total. The listener must be set before any removal.
		onNumberChangeListener.onSelect();
	}

	public void setOnNumberChangeListener(OnNumberChangeListener l) {
		onNumberChangeListener = l;
	}

	/** Toggles the selection of one item. */
	public void setSelectState(int position) {
		// Unlike removeData, this tells no listener.
		selected.set(position, !selected.get(position));
		notifyDataSetChanged();
	}

	/**
	 * Marks every item. No listener is told.
	 */
	public void setAllSelected() {
		for (int i = 0; i < selected.size(); i++) {
			selected.set(i, true);
		}
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return getSelectedProductList().size();
	}

	/** Price times quantity, summed over the selected items. */
	public double getSelectedItemTotalPrice() {
		double total = 0;
		for (CarProduct cp : getSelectedProductList()) {
			// Worked example: price 12.5 with quantity 3, plus price 4 with quantity 2, gives 37.5
			// + 8 = 45.5. The sum is a double, so it can carry binary rounding.
			total += cp.getPrice() * cp.getBuyNumber();
		}
		return total;
	}

	/**
	 * Builds a new list each call, holding the selected items in list order.
	 */
	public List<CarProduct> getSelectedProductList() {
		List<CarProduct> list = new ArrayList<CarProduct>();
		for (int i = 0; i < data.size(); i++) {
			if (selected.get(i)) {
				list.add(data.get(i));
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CarProduct getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.template_shoppingcart_item, null);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.iv_product_select);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_product);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_product_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_product_price);
			viewHolder.number = (TextView) convertView.findViewById(R.id.tv_product_number);
			viewHolder.subtract = (ImageView) convertView.findViewById(R.id.iv_subtract);
			viewHolder.plus = (ImageView) convertView.findViewById(R.id.iv_plus);
			// The listeners are set once, when the row is made. The item they act on comes from
			// the position tags reset on every bind.
			viewHolder.subtract.setOnClickListener(this);
			viewHolder.plus.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarProduct cp = data.get(position);
		// 0 or 1, indexing both look arrays.
		int state = selected.get(position) ? 1 : 0;
		viewHolder.select.setImageResource(selectState[state]);
		viewHolder.layout.setBackgroundResource(selectLayoutState[state]);
		viewHolder.name.setText(cp.getName());
		viewHolder.price.setText("￥" + StrUtil.dealDouble(cp.getPrice()));
		viewHolder.number.setText(String.valueOf(cp.getBuyNumber()));
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.image,
				"http://www.school-files.example:8080/m/filei/readFileClient.do?url=" + cp.getPic());
		// The row position travels in the tags so onClick knows which item was pressed.
		viewHolder.subtract.setTag(position);
		viewHolder.plus.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the position from the latest bind of this row, so it indexes data as it
		// stood then.
		int position = (Integer) v.getTag();
		CarProduct cp = data.get(position);
		switch (v.getId()) {
		case R.id.iv_subtract:
			// The minus button never takes the quantity below 1. At 1 the press does nothing, and
			// neither a refresh nor the listener follows.
			if (cp.getBuyNumber() <= 1) {
				return;
			}
			cp.setBuyNumber(cp.getBuyNumber() - 1);
			break;
		case R.id.iv_plus:
			// No upper bound is applied.
			cp.setBuyNumber(cp.getBuyNumber() + 1);
			break;
		}
		notifyDataSetChanged();
		// The listener must be set before a quantity button is pressed.
		onNumberChangeListener.onChange();
	}

	private class ViewHolder {
		LinearLayout layout;
		ImageView select, image, subtract, plus;
		TextView name, price, number;
	}

	/**
	 * onChange: a quantity changed; onSelect: the selection changed.
	 */
	public interface OnNumberChangeListener {
		public void onChange();

		public void onSelect();
	}
}
