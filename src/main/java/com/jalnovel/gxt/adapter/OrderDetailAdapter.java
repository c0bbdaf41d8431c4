/*
 * Shows the products of one order, one row per Order_product. Each bind loads the product picture
 * from the server file endpoint and fills in the name, category, price and quantity, using
 * labelled text. The date and express-fee fields are blanked on every bind. Data is set by
 * reference through setData, and the caller must notify for a redraw.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.qh.model.Order_product;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;

public class OrderDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<Order_product> data = new ArrayList<Order_product>();

	public OrderDetailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list reference and does not call notifyDataSetChanged.
	 */
	public void setData(List<Order_product> data) {
		this.data = data;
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
		// The row and its views are looked up once and cached in the tag; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.template_order_product_item, null);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			viewHolder.tv_expressFee = (TextView) convertView
					.findViewById(R.id.tv_expressFee);
			viewHolder.tv_cate = (TextView) convertView
					.findViewById(R.id.tv_cate);
			viewHolder.tv_totalFee = (TextView) convertView
					.findViewById(R.id.tv_totalFee);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The picture id is appended as the url parameter of the server's file-read endpoint and
		// loaded through the application's bitmap loader.
		BaseApplication.getBitmapInstance(mContext).display(
				viewHolder.iv_image,
				"http://www.school-app.example:8080/m/filei/readFileClient.do?url="
						+ data.get(position).getPicId());

		// Both fields are cleared on each bind so a recycled row never keeps text from another
		// product.
		viewHolder.tv_date.setText("");
		viewHolder.tv_product_name.setText(data.get(position).getName());
		viewHolder.tv_cate.setText("分类:"+data.get(position).getPtype());
		viewHolder.tv_expressFee.setText("");
		// The total label shows the product's price value as returned, with no multiplication by
		// quantity.
		viewHolder.tv_totalFee.setText("总价:"+data.get(position).getPrice());
		viewHolder.tv_num.setText("数量:"+data.get(position).getNum());
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_image;
		private TextView tv_date;
		private TextView tv_product_name;
		private TextView tv_expressFee;
		private TextView tv_cate;
		private TextView tv_totalFee;
		private TextView tv_num;
	}
}
