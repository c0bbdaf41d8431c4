/*
 * One grid tile: an inflated layout with a name text view, an image view and a delete view that
 * starts hidden. The owner fills the image from a drawable resource or from a URL through
 * BaseApplication's bitmap loader, and it can toggle the name and delete views and store a string
 * id on the tile. GridLayout reads the delete view to tag it and listen for clicks on it.
 */
package com.jalnovel.gxt.widget.myLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;

import x.y.afinal.app.BaseApplication;

@SuppressLint("NewApi") public class ItemLayout extends LinearLayout{
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private View contentView;
	
	private TextView tv_name;
	
	private ImageView iv_image;
	
	private ImageView iv_delete;
	
	/**
	 * A string id kept for the owner, empty by default; it is separate from the Android view id
	 * that setId assigns.
	 */
	private String id="";
	
	public ItemLayout(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}

	public ItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	public ItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		initView();
	}
	
	private void initView()
	{
		mInflater=LayoutInflater.from(mContext);
		contentView=mInflater.inflate(R.layout.layout_item, this,true);
		tv_name=(TextView)contentView.findViewById(R.id.tv_name);
		iv_image=(ImageView)contentView.findViewById(R.id.iv_image);
		iv_delete=(ImageView)contentView.findViewById(R.id.iv_delete);
		
		// Hidden until the owner calls setDeleteBtnVisible, as GridLayout does when it enters
		// delete mode.
		iv_delete.setVisibility(View.GONE);
	}
	
	public ImageView getDeleteImageView()
	{
		return this.iv_delete;
	}
	
	public void setDeleteBtnVisible(int visible)
	{
		iv_delete.setVisibility(visible);
	}
	
	public void setText(String text)
	{
		this.tv_name.setText(text);
	}
	
	public void setTextViewVisible(int visible)
	{
		tv_name.setVisibility(visible);
	}
	
	public void setImageUrl(String url)
	{
		BaseApplication.getBitmapInstance(getContext()).display(iv_image,url);
	}
	
	public void setImageResource(int res)
	{
		iv_image.setImageResource(res);
	}
	
	public void setItemId(String id)
	{
		this.id=id;
	}
	
	public String getItemId()
	{
		return id;
	}

}
