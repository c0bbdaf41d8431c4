/*
 * Shows voucher categories as square images with a name under each. The side of each square is a
 * quarter of the screen width, fixed once when the adapter is built. setData replaces the list
 * without redrawing, so callers notify afterwards.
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
import com.qh.model.Voucher_type;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.app.Configure;

public class ExchangeCategoryAdapter extends BaseAdapter {
	private List<Voucher_type> data = new ArrayList<Voucher_type>();
	private LayoutInflater mInflater;
	private Activity mActivity;
	private int imageWidth = 0;
	public ExchangeCategoryAdapter(Activity activity){
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		// Integer division: a screen width of 1080 gives 270. If Configure.screenWidth is still 0
		// at construction, every image gets zero size.
		imageWidth = Configure.screenWidth/4;
	}
	
	public void setData(List<Voucher_type> data){
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Voucher_type getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_exchange_category_item, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_exchange_category_item);
			viewHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		BaseApplication.getBitmapInstance(mActivity).display(viewHolder.image, "http://www.school-files.example:8080/m/filei/readFileClient.do?url="+data.get(position).getPicId());
		// Changes the existing layout params in place and applies them again at the end with
		// setLayoutParams, so the new size takes effect on recycled rows too.
		ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
		lp.width = imageWidth;
		lp.height = imageWidth;
		viewHolder.tv_tip.setText(data.get(position).getName());
		viewHolder.image.setLayoutParams(lp);
		return convertView;
	}
	private class ViewHolder{
		private ImageView image;
		private TextView tv_tip;
	}
}
