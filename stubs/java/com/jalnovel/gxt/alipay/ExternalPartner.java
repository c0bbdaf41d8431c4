package com.jalnovel.gxt.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the payment SDK's order payer: no payment service is reached,
 * so pay() answers unpaid (onPayFail on the main thread) unless a test has
 * called setPaysForTest(true).
 */
public class ExternalPartner {

	private static boolean paysForTest = false;

	private final Activity activity;
	private AliPayCallBack callBack;
	private String body;
	private String subject;
	private String outTradeNo;
	private String price;

	public ExternalPartner(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: whether pay() answers paid. */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	public void setCallBack(AliPayCallBack callBack) {
		this.callBack = callBack;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void pay() {
		final AliPayCallBack cb = callBack;
		final boolean paid = paysForTest;
		new Handler(activity.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cb == null) {
					return;
				}
				if (paid) {
					cb.onPaySuccess();
				} else {
					cb.onPayFail();
				}
			}
		});
	}
}
