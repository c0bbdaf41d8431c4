/*
 * Uploads the file at path as the multipart part "file". A server reply's status and data go to
 * the UI as they are, and an error goes as status 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import java.io.File;

/**
 * 上传图片（multipart，文件在"file"中），返回服务器保存的图片名称
 */
public class ImageUpLoadRequest extends BaseRequest {
	private static final String KEY_FILE = "file";

	private String path = "";

	public ImageUpLoadRequest(Context context) {
		super(context);
		setUrl("http://www.school-files.example:8080/m/filei/upload.do");
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// Set path before initEntity runs; with the default empty path the File names no real
		// file.
		params.put(KEY_FILE, new File(getPath()));
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long count, long current) {
		}

		@Override
		public void onSuccess(String data, String msg, int status) {
			// status 1: data is the stored image name
			sendDataToUI(status, data);
		}

		@Override
		public void onError(int errorNo, String strMsg) {
			// The error number and message are dropped; the UI sees only status 2.
			sendDataToUI(2);
		}
	};

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
