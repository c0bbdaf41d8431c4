package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.model.ExchangeHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Points history rows: amount, source, date and running total, as texts the caller prepared.
 */
public class ExchangeHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ExchangeHistory> data = new ArrayList<ExchangeHistory>();

	public ExchangeHistoryAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * The caller appends each page to one list and passes that whole list, so it is kept rather
	 * than copied (copying would repeat the earlier pages).
	 */
	public void addData(List<ExchangeHistory> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ExchangeHistory getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every id is 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row finds its four text views once and keeps them in the tag; a reused row reads
		// them back from it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_exchange_history_item, null);
			viewHolder.tv_voucher = (TextView) convertView.findViewById(R.id.tv_voucher);
			viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four texts are set on every bind, so nothing of a reused row's earlier item remains.
		ExchangeHistory e = data.get(position);
		viewHolder.tv_voucher.setText(e.getVoucher());
		viewHolder.tv_score.setText(e.getScore());
		viewHolder.tv_date.setText(e.getDate());
		viewHolder.tv_code.setText(e.getCode());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_voucher, tv_score, tv_date, tv_code;
	}
}
