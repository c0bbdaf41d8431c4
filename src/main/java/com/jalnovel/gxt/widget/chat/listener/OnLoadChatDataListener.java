package com.jalnovel.gxt.widget.chat.listener;

/**
 * Callbacks from AudioDownLoader; they run only when a listener is set.
 */
public interface OnLoadChatDataListener {
	/**
	 * 声音下载完毕的回调
	 */
   void onAudioComplete(String localAudioPath);
   /**
    * 音频下载失败的回调
    * @param errorNo 错误码
    * @param strMsg 描述
    */
   void onLoadDataFailure(int errorNo,String strMsg);
}
