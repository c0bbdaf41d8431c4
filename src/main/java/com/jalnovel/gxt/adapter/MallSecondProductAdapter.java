/*
 * Lists second-level product categories. Each row is one ProductCategoryLayout that receives the
 * category id, an image address built from the category's short URL, and its title.
 */
package com.jalnovel.gxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.widget.ProductCategoryLayout;
import com.qh.model.Product_type;

import java.util.ArrayList;
import java.util.List;

public class MallSecondProductAdapter extends BaseAdapter {
	private List<Product_type> data = new ArrayList<Product_type>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	public MallSecondProductAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends rather than replaces, so each call adds a page to what is already shown. Adding the
	 * same list twice shows its entries twice. The view is redrawn right away.
	 */
	public void addData(List<Product_type> data){
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Product_type getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.template_second_product_item, null);
			viewHolder = new ViewHolder();
			viewHolder.productCategoryLayout = (ProductCategoryLayout)convertView.findViewById(R.id.productCategoryLayout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.productCategoryLayout.setCategoryId(String.valueOf(data.get(position).getId()));
		// The category's links object must be present, or this line throws for that row.
		viewHolder.productCategoryLayout.setCategoryImage("http://www.school-files.example:8080/m/filei/readFileClient.do?url="+data.get(position).getLinks().getShortUrl());
		viewHolder.productCategoryLayout.setCategoryTitle(data.get(position).getName());
		return convertView;
	}
	private class ViewHolder{
		ProductCategoryLayout productCategoryLayout;
	}
}
