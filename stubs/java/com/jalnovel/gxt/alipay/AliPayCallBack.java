package com.jalnovel.gxt.alipay;

/**
 * Stand-in for the payment SDK's result callback: told on the main thread
 * whether the payment went through.
 */
public interface AliPayCallBack {

	void onPaySuccess();

	void onPayFail();
}
