/*
 * Row for one ordered product: quantity, total price, name, type, an image and a review button.
 * setData fills the views at once, so setCanComment must be called before it. setOrderId can come
 * later, because the order id is read only on click. Tapping the review button opens the comment
 * screen with the product and order ids; tapping anywhere else opens the product detail screen
 * with the product id.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.activity.ProductDetailActivity;
import com.jalnovel.gxt.activity.SubmitProductCommentActivity;
import com.qh.model.Order_product;

import x.y.afinal.app.BaseApplication;

/**
 * 商品条目
 * 
 */
@SuppressLint("NewApi")
public class ProductItem extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;

	private View contentView;
	private ImageView iv_product;
	private TextView tv_product_name;
	private TextView tv_product_tip1;
	private Button btn_comment;
	private Order_product product;
	private TextView tv_product_total;
	private TextView tv_product_number;
	private boolean canComment = false;
	private String orderId = "";

	public ProductItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ProductItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public ProductItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(R.layout.widget_productitem, this, true);
		iv_product = (ImageView) contentView.findViewById(R.id.iv_product);
		tv_product_name = (TextView) contentView
				.findViewById(R.id.tv_product_name);
		tv_product_tip1 = (TextView) contentView
				.findViewById(R.id.tv_product_tip1);
		btn_comment = (Button) contentView.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		tv_product_total = (TextView) contentView
				.findViewById(R.id.tv_product_total);
		tv_product_number = (TextView) contentView
				.findViewById(R.id.tv_product_number);
		// The whole row is a click target as well; onClick tells the button and the row apart by
		// view id.
		setOnClickListener(this);
	}

	public void setData(Order_product p) {
		product = p;
		setDataToView();
	}

	/**
	 * Called only from setData, so product is whatever setData received.
	 */
	private void setDataToView() {
		// 显示商品数量
		tv_product_number.setText("数量：" + product.getNum());
		// 显示商品价格
		tv_product_total.setText("总价：" + product.getPrice() + "元");
		// 商品名称
		tv_product_name.setText(product.getName());
		// 显示商品分类
		tv_product_tip1.setText("分类:" + product.getPtype());

		// 判断是否能点击评论
		if (canComment && product.getOrderId() != null) {
			// Reached when reviewing is allowed and the product already carries an order id, which
			// this code treats as "already reviewed".
			btn_comment.setEnabled(false);
			btn_comment.setText("已评价");
		} else if (canComment && product.getOrderId() == null) {
			// Reviewing is allowed and the product has no order id, so the button stays active.
			btn_comment.setEnabled(true);
			btn_comment.setText("评价");
		} else {
			// INVISIBLE hides the button but keeps its space in the row.
			btn_comment.setVisibility(View.INVISIBLE);
		}

		// 显示图片
		BaseApplication.getBitmapInstance(getContext()).display(iv_product,
				"http://shop.example:8080/m/filei/readFileClient.do?url=" + product.getUrl());

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// 点击评论按钮进入提交评论界面，其余点击进入商品详情
		if (v.getId() == R.id.btn_comment) {
			// 前往提交评论界面
			bundle.putString("submitType", "comment");
			bundle.putString("productId", String.valueOf(product.getProductId()));
			// String.valueOf turns a null orderId into the text "null". The default empty string
			// passes through as "".
			bundle.putString("orderId", String.valueOf(orderId));
			Intent intent = new Intent(mContext, SubmitProductCommentActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else {
			// 前往商品详情界面
			bundle.putString("productId", String.valueOf(product.getProductId()));
			Intent intent = new Intent(mContext, ProductDetailActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	public boolean isCanComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
