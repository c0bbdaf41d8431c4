/*
 * Shows one product category tile: a title and an image loaded asynchronously through FinalBitmap.
 * A default drawable is shown while the image loads and also if loading fails. Every constructor
 * runs initView, so the setters can be called right after construction. The category id is stored
 * through its setter but is not shown.
 */
package com.jalnovel.gxt.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import x.y.afinal.FinalBitmap;

/**
 * 商品类别条目控件
 * 
 */
@SuppressLint("NewApi")
public class ProductCategoryLayout extends LinearLayout {
	private Context mContext;
	/** 实例图片异步加载工具的对象 */
	private FinalBitmap finalBitmap;

	private LayoutInflater mInflater;
	private View contentView = null;

	private ImageView iv_product;
	private TextView tv_product_title;
	private String categoryId = "";

	public ProductCategoryLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ProductCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public ProductCategoryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * 设置类别标题
	 * 
	 * @param title
	 */
	public void setCategoryTitle(String title) {
		tv_product_title.setText(title);
	}

	/**
	 * 设置类别图标
	 * 
	 * @param imgUrl
	 *            图片链接地址
	 */
	public void setCategoryImage(String imgUrl) {
		// Returns right away, and the image appears once loading finishes. The URL is handed to
		// FinalBitmap unchanged.
		finalBitmap.display(iv_product, imgUrl);
	}

	/**
	 * 设置类别id
	 * 
	 * @param id
	 */
	public void setCategoryId(String id) {
		categoryId = id;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Each tile creates its own FinalBitmap through create. The failure and loading
		// placeholders use the same drawable.
		finalBitmap = FinalBitmap.create(getContext());
		finalBitmap.configLoadfailImage(R.drawable.ic_loading_default); // 设置错误图片
		finalBitmap.configLoadingImage(R.drawable.ic_loading_default); // 设置加载图片
		mInflater = LayoutInflater.from(mContext);
		contentView = mInflater.inflate(
				R.layout.widget_product_category_item, this, true);
		tv_product_title = (TextView) contentView
				.findViewById(R.id.tv_product_category_title);
		iv_product = (ImageView) contentView
				.findViewById(R.id.iv_product1);
	}
}
