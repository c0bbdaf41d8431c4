/*
 * Uploads a list of image paths one at a time and reports through a status listener. setImagePath
 * loads the paths into a FIFO queue. uploadImageList fires onStart once, then polls one path and
 * posts it, and each success callback records the returned image name and calls uploadImageList
 * again. When the queue is empty the collected names go to onSuccess, while a failure stops the
 * chain with onFail. clear resets the lists and the start flag for reuse.
 */
package com.jalnovel.gxt.util;

import android.content.Context;

import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.ImageUpLoadRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UploadImageQueue {

	private Context mContext;
	/**
	 * Guards onStart so it fires only on the first uploadImageList call after construction or
	 * clear.
	 */
	private boolean isFirst = true;
	private UploadImageQueueStatusListener mImageQueueStatusListener;

	/** 需要上传的图片路径List */
	private List<String> imagePath = new ArrayList<String>();

	/** 已经上传图片路径List */
	private List<String> imagePicUrl = new ArrayList<String>();

	/** 图片上传序列 */
	private Queue<String> imageQueue = new LinkedList<String>();

	public UploadImageQueue(Context context, UploadImageQueueStatusListener l) {
		mContext = context;
		mImageQueueStatusListener = l;
	}

	// 批量图片上传
	public void uploadImageList() {
		if (isFirst) {
			isFirst = false;
			if (mImageQueueStatusListener != null)
				mImageQueueStatusListener.onStart();
		}
		// Example: with two paths queued, the calls post path one, then path two, then find the
		// queue empty and pass both names to onSuccess. With no paths at all, onStart and
		// onSuccess fire back to back with an empty list.
		if (imageQueue.size() != 0)
			uploadImageRequest(imageQueue.poll());
		else {
			if (mImageQueueStatusListener != null)
				mImageQueueStatusListener.onSuccess(imagePicUrl);
		}
	}

	/** 上传图片接口 */
	public void uploadImageRequest(String path) {
		ImageUpLoadRequest request = new ImageUpLoadRequest(mContext);
		request.setPath(path);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object... t) {
				// Status 1 means success; any other value calls onFail and leaves the rest of the
				// queue unposted.
				int status = (int) t[0];// 上传图片状态(1为成功)
				if (status == 1) {
					String imageName = (String) t[1];// 网络图片名称
					imagePicUrl.add(imageName);
					uploadImageList();
				} else {
					if (mImageQueueStatusListener != null)
						mImageQueueStatusListener.onFail();
				}
			}
		});
		request.post();
	}

	public List<String> getImagePath() {
		return imagePath;
	}

	/**
	 * Paths are appended to the queue, so two calls without clear queue both lists while imagePath
	 * refers only to the second.
	 */
	public void setImagePath(List<String> imagePath) {
		this.imagePath = imagePath;
		for (String s : imagePath)
			imageQueue.add(s);
	}

	public void clear() {
		imagePath.clear();
		imageQueue.clear();
		imagePicUrl.clear();
		isFirst = true;
	}

	/** 队列回调接口 */
	public interface UploadImageQueueStatusListener {

		public void onStart();

		public void onFail();

		public void onSuccess(List<String> imageUrls);
	}
}
