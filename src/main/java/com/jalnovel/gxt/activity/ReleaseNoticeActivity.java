/*
 * Composes a titled notice with body text and optional images and posts it to a chosen class. The
 * class picker returns its id and label through onActivityResult. Picked images go from the
 * popup's camera helper, through an image-processing thread, into myHandler, which size-checks
 * them and adds them to imageLayout. Pressing send validates the fields and then uploads the
 * images through UploadImageQueue. Only the queue's onSuccess callback calls send, which packs the
 * text and the returned image URLs into UploadData items and posts them with SendNoticeRequest.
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

/**
 * 发通知
 */
public class ReleaseNoticeActivity extends BaseActivity implements
		View.OnClickListener, OnImageLayoutClickListener {

	public Dialog dealImageDialog;
	/** 是否选择班级的返回结果 **/
	private String result_id = "";
	private String result_tip = "";

	private EditText ed_title;
	private EditText ed_content;
	private SelectGetImageTypePopUpWindow myPopUpWindow;
	private ImageLayout imageLayout;

	private UploadImageQueue uploadImageQueue;
	private List<UploadData> uploadListData = new ArrayList<UploadData>();
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Replaced as a whole by the list the upload queue reports on success. send reads it to append
	 * one image item per URL.
	 */
	private List<String> uploadImageUrlList = new ArrayList<String>();// 上传了的图片的url集合

	private TextView tv_class;
	public Dialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_release_notice);
		init();
		initView();
	}

	private void init() {
		// The popup owns the camera helper that onActivityResult later asks to resolve picked
		// image paths.
		myPopUpWindow = new SelectGetImageTypePopUpWindow(getActivity(), true);
		// The queue reports through imageQueueStatusListener, so that listener, not the send
		// button, starts the actual publish once uploads finish.
		uploadImageQueue = new UploadImageQueue(getActivity(),
				imageQueueStatusListener);
		uploadDialog = DialogUtil.createDialog(getActivity(), "正在发布通知...");
		dealImageDialog = DialogUtil.createDialog(getActivity(), "正在处理图片...");
	}

	/**
	 * 图片队列的监听器
	 */
	private UploadImageQueue.UploadImageQueueStatusListener imageQueueStatusListener = new UploadImageQueue.UploadImageQueueStatusListener() {

		@Override
		public void onSuccess(List<String> imagePicUrl) {
			// Publishing waits for this callback so the image URLs exist before the JSON body is
			// built. Title and content are read from the fields only now, so edits made during the
			// upload are included.
			uploadImageUrlList = imagePicUrl;// 图片集合的url方便打到json中
			uploadDialog.dismiss();
			send(ed_title.getText().toString(), ed_content.getText().toString(),result_id);
		}

		@Override
		public void onStart() {
			uploadDialog.show();
		}

		@Override
		public void onFail() {
			// On failure the dialog closes and nothing is sent. Pressing send again clears the
			// queue and starts over.
			uploadDialog.dismiss();
		}
	};

	private void initView() {
		this.findViewById(R.id.btn_left).setOnClickListener(this);
		this.findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.ll_class).setOnClickListener(this);
		imageLayout = (ImageLayout) findViewById(R.id.imageLyout1);
		imageLayout.setOnImageLayoutClickListener(this);
		tv_class = (TextView) findViewById(R.id.tv_class);
		ed_title = (EditText) findViewById(R.id.ed_notice_title);
		ed_content = (EditText) findViewById(R.id.ed_notice_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Drops any state from an earlier attempt before the image list is reloaded from
			// imageLayout.
			uploadImageQueue.clear();
			if (verifyInfoIfEmpty(ed_title.getText().toString(), ed_content
					.getText().toString(), result_id)) {
				uploadImageQueue.setImagePath(imageLayout.getImageList());
				uploadImageQueue.uploadImageList();// 先上传通知图片
			}
			break;
		case R.id.ll_class:
			Bundle bundle = new Bundle();
			bundle.putString("from", "release_notice");
			bundle.putString("selectType", "class");
			bundle.putString("selectItemType", "0");
			Intent intent = new Intent(getActivity(), SelectClassActivity.class);
			intent.putExtras(bundle);
			// The answer is recognised by result code 2 in onActivityResult, not by this request
			// code 1.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 2 is the class picker's answer. Every other result code, whatever its
		// request code, goes to the camera helper, which reports to myHandler through an
		// ImageDealTheard.
		if (resultCode == 2) {
			result_id = intent.getExtras().getString("result_id");
			result_tip = intent.getExtras().getString("result_tip");
			tv_class.setText(result_tip);
		} else {
			myPopUpWindow.getCameraUtil()
					.getImgPath(requestCode, resultCode, intent,
							ImageDealTheard.getImageDealTheard(myHandler));
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.what;
			// Message 1 marks the start of image processing. Message 2 carries the finished file
			// path in obj, possibly null, and in every case closes the processing dialog.
			if (1 == flag) {
				dealImageDialog.show();
			} else if (2 == flag) {
				String imagePath = (String) msg.obj;
				DLog.e(TAG, "imagePath:" + imagePath);
				if (imagePath != null) {
					// Each image may use an equal share of the layout's total budget. For example,
					// a max size of 3072000 and a max count of 6 give a limit of 512000, and the
					// toast would read 500kb after integer division by 1024.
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

	/**
	 * 上传图片
	 */
	public void uploadImageList() {
		// Starts the same upload as the send button, but without clearing the queue or checking
		// the fields first.
		uploadImageQueue.setImagePath(imageLayout.getImageList());
		uploadImageQueue.uploadImageList();// 先上传通知图片
	}

	/**
	 * Checks title, content and class in that order and shows a toast for the first empty one
	 * only. Returns true only when all three are non-empty.
	 */
	private boolean verifyInfoIfEmpty(String title, String content,
			String classIds) {

		boolean ifSuccess = false;
		if (title.equals("")) {
			ToastUtil.showShort(this.getActivity(), "标题不能为空...");
		} else if (content.equals("")) {
			ToastUtil.showShort(this.getActivity(), "正文不能为空...");
		} else if (classIds.equals("")) {
			ToastUtil.showShort(this.getActivity(), "你还没有选择班级...");
		} else {
			ifSuccess = true;
		}
		return ifSuccess;
	}

	private void send(String title, String content, String classIds) {
		// Rebuilt on every send. The body text is always the first item, followed by one image
		// item per uploaded URL in the order the queue returned them.
		uploadListData.clear();
		UploadData uploadData = new UploadData();
		uploadData.setType("text");
		uploadData.setData(content);
		uploadListData.add(uploadData);
		for (int i = 0; i < uploadImageUrlList.size(); i++) {
			UploadData imageData = new UploadData();
			imageData.setType("image");
			imageData.setData(uploadImageUrlList.get(i));
			uploadListData.add(imageData);
		}
		sendNoticeRequest(title);
	}

	private void sendNoticeRequest(String title) {
		SendNoticeRequest request = new SendNoticeRequest(this.getActivity());
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
				.getUser().getMobileNumber());
		// The title travels separately. The text field carries the JSON of the item list built by
		// send.
		request.setText(UploadData.covertToJson(uploadListData));
		request.setTitle(title);
		// Send type 4 with the class id as recipient; the homework screen uses type 3 on the same
		// request class.
		request.setSendType("4");
		request.setSendTo(result_id);
		request.setLoadingDialogTip("正在提交通知...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// The first argument is the status. Status 1 shows a fixed success message and
				// status 2 shows the server message from the second argument. Any other status
				// only closes the upload dialog.
				uploadDialog.dismiss();
				int status = (Integer) t[0];
				if (status == 1) {
					createDealResultDialog("通知提交成功...").show();
				} else if (status == 2) {
					String msg = (String) t[1];
					createDealResultDialog(msg).show();
				}
			}
		});

		request.post();
	}

	@Override
	public void onClickAdd() {
		// Shows the image-source popup centred in the window and hides the soft keyboard.
		myPopUpWindow.showAtLocation(ed_content, Gravity.CENTER, 0, 0);
		Utils.hideSoftInput(getActivity());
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
