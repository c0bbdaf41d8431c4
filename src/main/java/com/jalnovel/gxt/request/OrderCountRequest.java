/*
 * Sends the user's mobile number to the order-count endpoint and passes three integer counts from
 * the reply to sendDataToUI. initEntity adds the number to the inherited params. The listener
 * parses the reply body only when the response code is 1, and shows the server message as a toast
 * when it is 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 订单数量
 *
 */
public class OrderCountRequest extends BaseRequest {

    private String mobileNumber = "";
    private static final String KEY_MOBILENUMBER = "mobileNumber";

    public OrderCountRequest(Context context) {
        super(context);

        setUrl("http://www.school-mall.example:8080/m/orderi/orderCount.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        // An unset mobileNumber is sent as an empty string rather than left out.
        params.put(KEY_MOBILENUMBER, getMobileNumber());
    }

    private OnRequestListener onRequestListener = new OnRequestListener() {

        @Override
        public void onLoading(long count, long current) {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result, String message, int respcode) {
            if (respcode == 1) {
                JSONObject jsonObject = JSON.parseObject(result);
                // getIntValue yields 0 for a missing key, so a reply of {"count1":3} gives the
                // counts 3, 0, 0.
                int count1 = jsonObject.getIntValue("count1");
                int count2 = jsonObject.getIntValue("count2");
                int count3 = jsonObject.getIntValue("count3");

                sendDataToUI(count1, count2, count3);

            } else if (respcode == 2) {
                // Unlike the success path, code 2 makes no sendDataToUI call, so the UI receives
                // nothing beyond the toast.
                ToastUtil.showShort(getContext(), message);
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
        }
    };

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
    

}
