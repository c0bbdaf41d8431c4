/*
 * Shows the signed-in user's profile, read from UserSharedPreference, and lets the user edit the
 * signature in SignatureActivity or replace the head portrait. Both edits return through
 * onActivityResult: a signature result updates the view and the user field, and any other result
 * goes to the popup's camera helper, which reports back through myHandler. A picked image is
 * previewed, then uploaded in two requests: uploadImageRequest sends the file, and
 * updateHeaedPortraitRequest registers the returned name as the portrait. uploadDialog stays open
 * across both requests and is closed by whichever one ends the chain.
 */
package com.jalnovel.gxt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.HeadportaitRequest;
import com.jalnovel.gxt.request.ImageUpLoadRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.jalnovel.gxt.widget.SelectGetImageTypePopUpWindow;
import com.qh.model.User;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.BaseApplication;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.Utils;
import x.y.afinal.utils.camerautil.ImageDealTheard;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_signature = null;
	private TextView tv_name = null;
	private TextView tv_sex = null;
	private TextView tv_phone = null;

	private TextView tv_school = null;

	private Dialog uploadDialog = null;
	private Dialog dealImageDialog;
	private ImageView iv_user_photo;
	private SelectGetImageTypePopUpWindow myPopUpWindow;
	/**
	 * Assigned from UserSharedPreference in initView and changed in place afterwards; the portrait
	 * path saves it back to preferences, while the signature path only changes this copy.
	 */
	private User user;
	/**
	 * Built with the user's id, so it must be created after the user field is assigned.
	 */
	private ContactDBHelper contactDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
	}

	private void initView() {
		uploadDialog = DialogUtil.createDialog(getActivity(), "正在上传图片...");
		dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_phone);
		iv_user_photo.setOnClickListener(this);
		myPopUpWindow = new SelectGetImageTypePopUpWindow(getActivity());
		findViewById(R.id.ll_signature).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_school = (TextView) findViewById(R.id.tv_school);
		// setDataToView reads every value from UserSharedPreference itself, so it can run before
		// the user field is assigned below.
		setDataToView();
		user = UserSharedPreference.getInstance(getActivity()).getUser();
		contactDBHelper = new ContactDBHelper(getActivity(), user.getId());
	}

	private void setDataToView() {
		tv_name.setText(UserSharedPreference.getInstance(getActivity())
				.getUser().getRealName());
		tv_signature.setText(UserSharedPreference.getInstance(getActivity())
				.getUser().getSignature());
		tv_sex.setText(UserSharedPreference.getInstance(getActivity())
				.getUser().getSex().equals("1") ? "男" : "女");
		tv_phone.setText(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		tv_school.setText(UserSharedPreference.getInstance(getActivity())
				.getUser().getSchoolName());
		// The photo comes from the server's file URL with the user's short URL appended, loaded
		// through the application's shared bitmap loader.
		BaseApplication
				.getBitmapInstance(getActivity())
				.display(
						iv_user_photo,
						"http://app-server.example:8080/m/filei/readFileClient.do?url="
								+ UserSharedPreference
										.getInstance(getActivity()).getUser()
										.getLinks().getShortUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_user_phone:
			myPopUpWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_signature:
			/** modify signature */
			Bundle bundle = new Bundle();
			// The current signature text goes out as the "signature" extra, with request code 1.
			bundle.putString("signature", tv_signature.getText().toString());
			Intent intent = new Intent(getActivity(), SignatureActivity.class);
			intent.putExtras(bundle);
			 startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.e(TAG, "resultCode:" + resultCode);
		// Only resultCode is checked here: SignatureActivity's success and fail codes are handled
		// first, and every other code is passed to the popup's camera helper, so image picks from
		// the popup arrive in that branch.
		if (resultCode == SignatureActivity.RESULT_CODE_SUCCEES) {
			String signature = data.getStringExtra("signature");
			tv_signature.setText(signature);
			user.setSignature(signature);
		} else if (resultCode == SignatureActivity.RESULT_CODE_FAIL) {

		} else {
			// ImageDealTheard is given myHandler, so the processed image comes back as messages on
			// this activity's handler.
			myPopUpWindow.getCameraUtil().getImgPath(requestCode, resultCode, data, ImageDealTheard.getImageDealTheard(myHandler));
		}
	}

	/**
	 * Message protocol: what 1 shows the processing dialog; what 2 carries the image path in obj.
	 * A null or empty path skips the preview and upload, but the dialog is still dismissed; any
	 * other value is ignored.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.what;
			if (1 == flag) {
				dealImageDialog.show();
			} else if (2 == flag) {
				String imagePath = (String)msg.obj;
				if (imagePath != null && !imagePath.equals("")) {
					DLog.e(TAG, "imagePath:" + imagePath);
					iv_user_photo.setImageBitmap(Utils
							.convertToBitmap(imagePath, 70, 70));
					uploadImageRequest(imagePath);
				}
				dealImageDialog.dismiss();
			}
			
		}
	};
	
	/**
	 * Second step of the upload chain: registers the uploaded image name as the head portrait for
	 * the stored mobile number.
	 */
	public void updateHeaedPortraitRequest(String imageName) {
		HeadportaitRequest request = new HeadportaitRequest(getActivity());
		request.setImgStr(imageName);
		request.setMobileNumber(UserSharedPreference
				.getInstance(getActivity()).getUser().getMobileNumber());
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// t[0] is the status and, when it is 1, t[1] is the new URL. That URL is saved
				// into the user's links and preferences and written to every contact table by user
				// id.
				int status = (Integer) t[0];
				if (status == 1) {
					String url = (String) t[1];
					user.getLinks().setShortUrl(url);
					UserSharedPreference.getInstance(getActivity()).saveUser(
							user);
					contactDBHelper.updateAllTableUserHeadPortait(user.getId(), url);
				}
				// Dismissed on any status, which closes the dialog opened in uploadImageRequest.
				uploadDialog.dismiss();
			}
		});
		request.post();
	}

	/**
	 * First step of the chain: shows uploadDialog and posts the file at path.
	 */
	public void uploadImageRequest(String path) {
		uploadDialog.show();
		ImageUpLoadRequest request = new ImageUpLoadRequest(getActivity());
		request.setPath(path);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				int status = (Integer) t[0];
				if (status == 1) {
					String imageName = (String) t[1];
					// t[1] is the server-side image name, passed to the second request while
					// uploadDialog stays open.
					updateHeaedPortraitRequest(imageName);
				} else {
					// On failure the chain stops here, so this closes the dialog instead.
					uploadDialog.cancel();
				}
			}
		});
		request.post();
	}

}
