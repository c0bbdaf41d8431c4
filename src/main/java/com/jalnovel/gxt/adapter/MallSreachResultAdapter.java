/*
 * Binds a growing list of products to search-result rows, inflating each row once and reusing it
 * through a ViewHolder kept in the view's tag. addData appends batches to the list the adapter
 * owns, and getView reads that list by position to fill the image, name, description, price and
 * category views. The product image is loaded asynchronously by the application's shared bitmap
 * loader from a server URL built from the product's short link.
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
import com.qh.model.Product;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseApplication;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.StrUtil;

public class MallSreachResultAdapter extends BaseAdapter {

	private static final String TAG = "MallSreachResultAdapter";

	/**
	 * Owned by the adapter and only ever appended to; callers never replace it.
	 */
	private List<Product> data = new ArrayList<Product>();
	private LayoutInflater mInflater;
	private Context mContext;

	public MallSreachResultAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Copies each item into the existing list, so earlier batches stay in place; it does not call
	 * notifyDataSetChanged, so the caller must do that before the list redraws. A null argument
	 * throws.
	 */
	public void addData(List<Product> data) {
		for (Product item : data) {
			this.data.add(item);
		}
		
		DLog.d(TAG, "data size :" + this.data.size());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Product getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the ids carry no meaning.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.template_mall_search_result_item, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_product);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			viewHolder.tv_intro = (TextView) convertView
					.findViewById(R.id.tv_product_intro);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			viewHolder.tv_cate = (TextView) convertView
					.findViewById(R.id.tv_cate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image URL is the fixed server prefix followed by the product's short URL, with no
		// encoding.
		BaseApplication
				.getBitmapInstance(mContext)
				.display(
						viewHolder.iv_image,
						"http://www.app-server.example:8080/m/filei/readFileClient.do?url=" + data.get(position).getLinks().getShortUrl());
		viewHolder.tv_intro.setText(data.get(position).getDescribes());
		viewHolder.tv_name.setText(data.get(position).getName());
		// The price is turned into a double, formatted by StrUtil.dealDouble, and followed
		// directly by the unit with no separator.
		viewHolder.tv_price.setText("价格:" +StrUtil.dealDouble(data.get(position).getPrice().doubleValue())+data.get(position).getUnit());
		// The category text is filled from getColor().
		viewHolder.tv_cate.setText("分类:"+data.get(position).getColor());
		return convertView;
	}

	/**
	 * Caches the row's child views so binding a reused row needs no view lookups.
	 */
	private class ViewHolder {
		ImageView iv_image;// 图片
		TextView tv_name;// 商品名称
		TextView tv_intro;// 简介
		TextView tv_price;// 价格
		TextView tv_cate;//分类
	}

}
