package com.jalnovel.gxt.widget.recorderdialog.listener;

/**
 * 录音接口,用于接收录音完成后返回的文件
 * 
 */
public interface OnRecordListener {

	/**
	 * 录音完成后回调
	 * 
	 * @param filePath 录音文件路径
	 */
	public void onRecordComplete(String filePath);

}
