/*
 * Turns a chat audio source into a local file path and downloads the file when needed. get returns
 * the source itself if it is an existing file, or a cached copy named from the source's hash if
 * that copy exists. Otherwise get starts an asynchronous download and returns null, and the
 * listener later gets the saved path or an error.
 */
package com.jalnovel.gxt.widget.chat.downloader;

import android.content.Context;

import com.jalnovel.gxt.widget.chat.listener.OnLoadChatDataListener;

import java.io.File;

import x.y.afinal.FinalHttp;
import x.y.afinal.app.Configure;
import x.y.afinal.http.AjaxCallBack;

public class AudioDownLoader {

	private static final String TAG = AudioDownLoader.class.getPackage()
			.getName();
	private String audioPath = "";
	/**
	 * Static, so configAudioSavePath changes the folder for every instance; it is joined to file
	 * names with no separator added.
	 */
	private static String audioSavePath = Configure.VOICE_PATH;
	private FinalHttp audioDownLoader;
	private Context mContext;
	private OnLoadChatDataListener onLoadChatDataListener;

	public AudioDownLoader(Context context) {
		super();
		this.mContext = context;
		audioDownLoader = new FinalHttp();

	}

	public void setOnLoadChatDataListener(OnLoadChatDataListener l) {
		onLoadChatDataListener = l;
	}

	/**
	 * 设置音频文件的保存目录
	 */
	public void configAudioSavePath(String path) {
		audioSavePath = path;
	}

	public String get(String sourceUrl) {

		// Example: a source whose hashCode is 42 maps to the save path plus 42.amr; a negative
		// hash keeps its minus sign.
		audioPath = audioSavePath + sourceUrl.hashCode() + ".amr";

		File file = new File(sourceUrl);
		if (!file.exists()) {// 网络文件
			File f = new File(audioPath);
			if (f.exists()) {
				return audioPath;
			} else {
				download(sourceUrl);

				// Null means the file is not ready yet; the caller waits for onAudioComplete.
				return null;
			}

		} else {
			return sourceUrl;
		}

	}

	private void download(String originalUrl) {

		audioDownLoader.download(originalUrl, audioPath, callBack);

	}

	private AjaxCallBack<File> callBack = new AjaxCallBack<File>() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(File file) {
			super.onSuccess(file);
			if (onLoadChatDataListener != null) {
				onLoadChatDataListener.onAudioComplete(file.getAbsolutePath());
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (onLoadChatDataListener != null) {
				onLoadChatDataListener.onLoadDataFailure(errorNo, strMsg);
			}

		}

	};

}
