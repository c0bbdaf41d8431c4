package com.jalnovel.gxt.request;

import android.content.Context;

/**
 * 确认收货: the same fields and reply as 取消订单, to its own address.
 */
public class ConfirmOrderRequest extends CancelOrderRequest {

	public ConfirmOrderRequest(Context context) {
		super(context);

		// Replaces the address set by the CancelOrderRequest constructor. The body and reply
		// handling are inherited.
		setUrl("http://www.school-mall.example:8080/m/orderi/confirmOrder.do");
	}

}
