/*
 * Shows a user's vouchers, one row each with its type, status and code, colouring the status red
 * when it matches the used-voucher text and green otherwise. The list is handed in through setData
 * and read directly by position in getView.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.Voucher;

import java.util.ArrayList;
import java.util.List;

public class MyVoucherAdapter extends BaseAdapter{
	private List<Voucher> data = new ArrayList<Voucher>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MyVoucherAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void setData(List<Voucher> data){
		// Replaces the list by reference; a null list makes getCount throw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows are bound straight from the data list rather
		// than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.template_voucher_item, null);
			viewHolder.tv_voucher = (TextView) convertView.findViewById(R.id.tv_voucher);
			viewHolder.tv_voucher_status = (TextView) convertView.findViewById(R.id.tv_voucher_status);
			viewHolder.tv_voucher_code = (TextView) convertView.findViewById(R.id.tv_voucher_code);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_voucher.setText("代金券类型:"+data.get(position).getVoucherName());
		// An exact string match on the status text decides the colour; a null status throws here.
		if(data.get(position).getVoucherStatus().equals("已使用")){
			viewHolder.tv_voucher_status.setTextColor(Color.RED);
		}else{
			// Any status other than the used one is drawn in dark green (red 0, green 100, blue
			// 0).
			viewHolder.tv_voucher_status.setTextColor(Color.rgb(0, 100, 0));
		}
		viewHolder.tv_voucher_status.setText(data.get(position).getVoucherStatus());
		viewHolder.tv_voucher_code.setText("券号:"+data.get(position).getVoucherCode());
		
				
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_voucher_status;
		TextView tv_voucher;
		TextView tv_voucher_code;
	}

}
