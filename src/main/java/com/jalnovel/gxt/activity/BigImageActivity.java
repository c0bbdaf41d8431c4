/*
 * Shows one image full screen in a gesture-zoomable view. The imageUrl and imageType extras pick
 * the source. A null type or "webIamge" means a network URL, which gets "&type=1" appended. It is
 * downloaded once into Configure.IMAGE_PATH under a name built from the URL's hashCode. After the
 * download, or when that file already exists, the type is switched to "localImage" and
 * setDataToView runs again to decode the file into a Bitmap.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.util.DialogUtil;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import x.y.afinal.FinalHttp;
import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.Configure;
import x.y.afinal.http.AjaxCallBack;

/**
 * 全屏显示大图
 */
public class BigImageActivity extends BaseActivity implements View.OnClickListener{
	private GestureImageView iv_big_image;

	private String imageUrl = "";
	private String imageType = "";
	
	private Dialog loadingDialog;

	private FinalHttp finalHttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		
		getIntentData();
		
		initView();
		
		setDataToView();
		
	}

	private void initView() {
		iv_big_image = (GestureImageView) findViewById(R.id.iv_big_image);
		
		loadingDialog = DialogUtil.createDialog(getActivity(), "正在加载图片...");
	
		finalHttp = new FinalHttp();
	}

	private void getIntentData() {
		imageUrl = getIntent().getExtras().getString("imageUrl");
		imageType = getIntent().getExtras().getString("imageType");
		
		// Must run after imageType is read, since the suffix depends on it.
		imageUrl = getImageUrl();
		
		// Binding the back button here works because setContentView has already run in onCreate.
		findViewById(R.id.btn_left).setOnClickListener(this);
		
	}

	/**
	 * 获取大图片的url
	 * @return
	 */
	private String getImageUrl() {
		// Any other type leaves the URL empty, and setDataToView then shows nothing.
		String url = "";
		if(imageType == null){
			url = imageUrl + "&type=1";
		}else if(imageType.equals("webIamge")){
			url = imageUrl + "&type=1";
		}else if(imageType.equals("localImage")){
			url = imageUrl;
		}
		return url;
	}
	
	/**
	 * 设置数据到View
	 */
	private void setDataToView() {
		if(imageType == null){
			download(imageUrl);
		}else if(imageType.equals("webIamge")){
			download(imageUrl);
		}else if(imageType.equals("localImage")){
			// 本地图片,转成bitmap来显示
			File file = new File(imageUrl);
			Bitmap bmp = null;
			try {
				// If decoding fails, bmp stays null and the view is given no image.
				bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			iv_big_image.setImageBitmap(bmp);
		}
	}
	
	/**
	 * download 下载图片到文件系统
	 * @param urlString
	 */
	private void download(String urlString){
		// The cache file name is the URL's hashCode, so with the suffix already appended the same
		// image maps to the same file each time.
		String imageAbsPath = Configure.IMAGE_PATH + urlString.hashCode() + ".jpg";
		// 如果文件已存在
		File file = new File(imageAbsPath);
		if(file.exists()){
			// Switching the type to "localImage" makes the recursive setDataToView call take the
			// decode branch, so the recursion stops after one level.
			imageType = "localImage";
			imageUrl = imageAbsPath;
			setDataToView();
		}else{
			finalHttp.download(urlString, 
					imageAbsPath, 
					downloadBack);
		}
	}
	
	private AjaxCallBack<File> downloadBack = new AjaxCallBack<File>() {

		@Override
		public AjaxCallBack<File> progress(boolean progress, int rate) {
			return super.progress(progress, rate);
		}

		@Override
		public void onStart() {
			super.onStart();
			// The loading dialog is shown for the download only and is dismissed on both success
			// and failure.
			loadingDialog.show();
		}
		
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(File file) {
			super.onSuccess(file);
			
			loadingDialog.dismiss();
			
			imageType = "localImage";
			// Uses the file the callback delivers, then re-enters setDataToView to decode it.
			imageUrl = file.getAbsolutePath();
			setDataToView();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			// After a failure the view is left empty; nothing retries.
			loadingDialog.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}
}
