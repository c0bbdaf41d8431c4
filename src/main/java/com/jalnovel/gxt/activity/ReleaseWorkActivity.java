/*
 * Publishes homework: the user picks a class, then a subject for that class, writes body text and
 * may attach images. Both pickers are SelectClassActivity launched with request code 1 and are
 * told apart by result code: 1 for subject, 2 for class. Picked images pass through the camera
 * helper and myHandler into imageLayout. The send button validates and uploads the images through
 * UploadImageQueue, and the queue's onSuccess callback builds the text and image items and posts
 * them as a SendNoticeRequest of type 3.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.model.UploadData;
import com.jalnovel.gxt.request.SendNoticeRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.DialogUtil;
import com.jalnovel.gxt.util.UploadImageQueue;
import com.jalnovel.gxt.widget.SelectGetImageTypePopUpWindow;
import com.jalnovel.gxt.widget.imagelayout.ImageLayout;
import com.jalnovel.gxt.widget.imagelayout.OnImageLayoutClickListener;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.Utils;
import x.y.afinal.utils.camerautil.ImageDealTheard;
import x.y.afinal.widget.ToastUtil;

public class ReleaseWorkActivity extends BaseActivity implements
		View.OnClickListener, OnImageLayoutClickListener {

	private String result_subject_id;
	private String result_subject_tip;
	private String result_class_id;
	private String result_class_tip;

	private TextView tv_class;
	private TextView tv_subject;

	private Dialog uploadDialog;
	private LinearLayout ll_class;
	private LinearLayout ll_subject;

	private SelectGetImageTypePopUpWindow myPopUpWindow;
	private ImageLayout imageLayout;

	private EditText ed_content;
	private UploadImageQueue uploadImageQueue;
	private List<UploadData> uploadListData = new ArrayList<UploadData>();
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private List<String> imagePicUrlList = new ArrayList<String>();// 上传了的图片的url集合
	private Dialog dealImageDialog;

	/**
	 * Starting the selections as empty strings lets verifyInfoIfEmpty call equals before any
	 * picker has answered.
	 */
	public ReleaseWorkActivity() {
		this.result_subject_id = "";
		this.result_subject_tip = "";
		this.result_class_id = "";
		this.result_class_tip = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_release_work);
		init();
		initView();
	}

	private void init() {
		myPopUpWindow = new SelectGetImageTypePopUpWindow(getActivity(), true);
		uploadDialog = DialogUtil.createDialog(getActivity(), "正在发布作业...");
		uploadImageQueue = new UploadImageQueue(getActivity(),
				uploadImageQueueStatusListener);
		dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");
	}

	private void initView() {
		imageLayout = (ImageLayout) findViewById(R.id.imageLyout1);
		imageLayout.setOnImageLayoutClickListener(this);
		ll_class = (LinearLayout) this.findViewById(R.id.ll_class);
		ll_class.setOnClickListener(this);
		ll_subject = (LinearLayout) this.findViewById(R.id.ll_subject);
		ll_subject.setOnClickListener(this);
		this.findViewById(R.id.btn_right).setOnClickListener(this);
		this.findViewById(R.id.btn_left).setOnClickListener(this);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_class = (TextView) findViewById(R.id.tv_class);
		ed_content = (EditText) findViewById(R.id.ed_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Clears leftovers from an earlier attempt before reloading the images from
			// imageLayout. The upload's success callback, not this click, makes the request.
			uploadImageQueue.clear();
			if (verifyInfoIfEmpty(result_subject_id,
					ed_content.getText().toString(), result_class_id)) {
				uploadImageQueue.setImagePath(imageLayout.getImageList());
				uploadImageQueue.uploadImageList();// 先上传作业图片
			}
			break;
		case R.id.ll_class:
			Bundle bundle = new Bundle();
			bundle.putString("from", "release_work");
			bundle.putString("selectType", "class");
			// Both pickers here pass selectItemType 1, while the notice screen passes 0.
			bundle.putString("selectItemType", "1");
			Intent intent = new Intent(getActivity(), SelectClassActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_subject:
			// Opens the subject picker only after a class has been chosen, and passes that class's
			// id as classId.
			if (checkIfChoseClass()) {
				Bundle bundle1 = new Bundle();
				bundle1.putString("from", "release_work");
				bundle1.putString("selectType", "subject");
				bundle1.putString("selectItemType", "1");
				bundle1.putString("classId", result_class_id);
				Intent intent1 = new Intent(getActivity(),
						SelectClassActivity.class);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 1);// requestCode 1
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks subject, content and class in that order and shows a toast for the first empty one
	 * only. Returns true only when all three are non-empty.
	 */
	private boolean verifyInfoIfEmpty(String subjectIds, String content,
			String classIds) {

		boolean ifSuccess = false;
		if (subjectIds.equals("")) {
			ToastUtil.showShort(this.getActivity(), "科目不能为空...");
		} else if (content.equals("")) {
			ToastUtil.showShort(this.getActivity(), "正文不能为空...");
		} else if (classIds.equals("")) {
			ToastUtil.showShort(this.getActivity(), "你还没有选择班级...");
		} else {
			ifSuccess = true;
		}
		return ifSuccess;
	}

	/**
	 * Same item layout as the notice screen: the text comes first, then one image item per
	 * uploaded URL. The subject id is passed on as the request title.
	 */
	private void send(String subjectIds, String content, String classIds) {
		uploadListData.clear();
		UploadData uploadData = new UploadData();
		uploadData.setType("text");
		uploadData.setData(content);
		uploadListData.add(uploadData);
		for (int i = 0; i < imagePicUrlList.size(); i++) {
			UploadData imageData = new UploadData();
			imageData.setType("image");
			imageData.setData(imagePicUrlList.get(i));
			uploadListData.add(imageData);
		}
		sendWorkRequest(subjectIds);
	}

	/**
	 * Judges the choice by the label in tv_class rather than by result_class_id. That label is set
	 * only when the class picker returns result code 2.
	 */
	private boolean checkIfChoseClass() {
		boolean result = true;
		if (tv_class.getText().toString().equals("")) {
			ToastUtil.showShort(this.getActivity(), "请先选择班级...");
			result = false;
		}
		return result;
	}

	/**
	 * 上传图片的监听器
	 */
	private UploadImageQueue.UploadImageQueueStatusListener uploadImageQueueStatusListener = new UploadImageQueue.UploadImageQueueStatusListener() {

		@Override
		public void onSuccess(List<String> imagePicUrl) {
			uploadDialog.cancel();

			// The URLs are stored before send so its loop sees this upload's list. Subject,
			// content and class are read at this moment.
			imagePicUrlList = imagePicUrl;// 图片集合的url方便打到json中
			send(result_subject_id, ed_content.getText().toString(),
					result_class_id);
		}

		@Override
		public void onStart() {
			uploadDialog.show();
		}

		@Override
		public void onFail() {
			uploadDialog.cancel();
		}
	};

	/**
	 * 处理图片的handler
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.what;
			if (1 == flag) {
				dealImageDialog.show();
			} else if (2 == flag) {
				String imagePath = (String) msg.obj;
				DLog.e(TAG, "imagePath:" + imagePath);
				// Unlike the notice screen, an empty path is skipped as well as null. The limit is
				// the layout's max size divided by its max count; for example, 2048000 over 4
				// gives 512000, shown as 500kb.
				if (imagePath != null && !imagePath.equals("")) {
					if (Utils.CheckFileSize(imagePath, imageLayout.getMaxSize()
							/ imageLayout.getMaxCount())) {
						imageLayout.addImageItem(imagePath);// 添加到要上传的图片list集合里
					} else {
						ToastUtil.showShort(
								getActivity(),
								"抱歉您选择的图片超过了"
										+ imageLayout.getMaxSize()
										/ imageLayout.getMaxCount() / 1024
										+ "kb的限制");
					}
				}
				dealImageDialog.dismiss();
			}
		};

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Choosing a new class leaves the subject already chosen unchanged. Any result code other
		// than 1 or 2 goes to the camera helper.
		if (resultCode == 1) {
			result_subject_id = intent.getExtras().getString("result_id");
			result_subject_tip = intent.getExtras().getString("result_tip");
			tv_subject.setText(result_subject_tip);// 赋值
		} else if (resultCode == 2) {
			result_class_id = intent.getExtras().getString("result_id");
			result_class_tip = intent.getExtras().getString("result_tip");
			tv_class.setText(result_class_tip);// 赋值
		} else {
			myPopUpWindow.getCameraUtil()
					.getImgPath(requestCode, resultCode, intent,
							ImageDealTheard.getImageDealTheard(myHandler));
		}
	}

	/**
	 * 点击添加图片的回调
	 */
	@Override
	public void onClickAdd() {
		// Shows the image-source popup centred in the window and hides the soft keyboard.
		myPopUpWindow.showAtLocation(tv_class, Gravity.CENTER, 0, 0);
		Utils.hideSoftInput(getActivity());
	}

	/**
	 * 发布作业请求
	 * 
	 * @param title
	 *            作为标题提交的科目id
	 */
	private void sendWorkRequest(String title) {
		// Sent as type 3 with the subject id as both recipient and title. result_class_id is
		// checked before the upload but is not placed in this request.
		SendNoticeRequest request = new SendNoticeRequest(this.getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		request.setSendType("3");
		request.setSendTo(result_subject_id);
		request.setText(UploadData.covertToJson(uploadListData));
		request.setTitle(title);
		request.setLoadingDialogTip("正在提交作业...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// Status 1 shows a fixed success text and status 2 shows the server message from
				// the second argument. Any other status only closes the upload dialog.
				int status = (Integer) t[0];
				uploadDialog.cancel();
				if (status == 1) {
					createDealResultDialog("作业发送成功...").show();
				} else if (status == 2) {
					String msg = (String) t[1];
					createDealResultDialog(msg).show();
				}
			}
		});

		request.post();
	}

	/** 处理上传结果的生成dialog **/
	private Dialog createDealResultDialog(String dealResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("提示");
		builder.setMessage(dealResult);
		builder.setPositiveButton("确定", null);
		return builder.create();
	}
}
