/*
 * Submits a text for a mobile number and reports the outcome to sendDataToUI as the integer 1 or
 * 2. initEntity sends the text and the number. The listener never reads the reply body and
 * forwards only the response code, adding a toast of the server message when the code is 2.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 发表动态
 *
 */
public class PublicStateRequest extends BaseRequest {

    private String mobileNumber = "";
    private String text = "";

    private static final String KEY_MOBILENUMBER = "mobileNumber";
    private static final String KEY_TEXT = "text";

    public PublicStateRequest(Context context) {
        super(context);
        setUrl("http://www.school-mall.example:8080/m/writei/userWrite.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        // Both fields default to empty strings, so an unset text is sent as "".
        params.put(KEY_TEXT, getText());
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

                // The reply body is not read here; the literal 1 alone signals success.
                sendDataToUI(1);

            } else if (respcode == 2) {

                // The literal 2 is passed on before the server message is toasted.
                sendDataToUI(2);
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    

}
