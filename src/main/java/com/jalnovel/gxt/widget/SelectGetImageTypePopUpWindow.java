/*
 * Full-screen popup that lets the user take a photo with the camera or pick one from the album,
 * through a CameraUtil built for the owning activity. The isCut flag, true unless the two-argument
 * constructor says otherwise, is applied to CameraUtil before the view is built. Tapping the
 * background, either option or cancel dismisses the window; the two options first start the camera
 * or the album.
 */
package com.jalnovel.gxt.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalnovel.gxt.R;

import x.y.afinal.utils.camerautil.CameraUtil;

/**
 * 选择图片的来源类型-弹出窗口
 * 
 * 
 */
public class SelectGetImageTypePopUpWindow extends PopupWindow implements
		View.OnClickListener {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private View contentView;
	private CameraUtil cameraUtil;
	private boolean isCut = true;

	public SelectGetImageTypePopUpWindow(Activity activity) {
		super(activity);
		mActivity = activity;
		initView();
	}

	public SelectGetImageTypePopUpWindow(Activity activity, boolean isCut) {
		super(activity);
		mActivity = activity;
		this.isCut = isCut;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mActivity);
		cameraUtil = new CameraUtil(mActivity);
		cameraUtil.setCut(isCut);
		contentView = mInflater.inflate(
				R.layout.popup_user_info_select_photo_category, null);
		// Tapping the full-screen root area outside the options closes the popup.
		contentView.findViewById(R.id.ll_root).setOnClickListener(this);
		contentView.findViewById(R.id.ll_select_photo_from_crema)
				.setOnClickListener(this);
		contentView.findViewById(R.id.ll_select_photo_from_album)
				.setOnClickListener(this);
		contentView.findViewById(R.id.ll_select_cancel).setOnClickListener(
				this);
		setContentView(contentView);

		// 设置宽度
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置高度
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.popup_background));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
			dismiss();
			break;
		case R.id.ll_select_photo_from_crema:
			// 从相机获取图片
			cameraUtil.openCamera();
			dismiss();
			break;
		case R.id.ll_select_photo_from_album:
			// 从相册选择图片
			cameraUtil.openAlbum();
			dismiss();
			break;
		case R.id.ll_select_cancel:
			// 点击了取消
			dismiss();
			break;
		}
	}

	public CameraUtil getCameraUtil() {
		return cameraUtil;
	}

	/**
	 * A replaced CameraUtil does not get setCut applied here; the isCut flag was only applied to
	 * the one built in initView.
	 */
	public void setCameraUtil(CameraUtil cameraUtil) {
		this.cameraUtil = cameraUtil;
	}

}
