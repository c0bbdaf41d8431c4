/*
 * Posts a school notice text, with the sender's mobile number, to the notice endpoint and passes
 * the numeric status to the UI. Unlike the other requests here, the key names are instance fields,
 * but they hold fixed values and are read only in initEntity.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class SendUrgentNoticeRequest extends BaseRequest {
    private String text = "";
    private String mobileNumber = "";
    private String KEY_TEXT = "text";
    private String KEY_MOBILENUMBER = "mobileNumber";

    public SendUrgentNoticeRequest(Context context) {
        super(context);

        setUrl("http://www.server.example:8080/m/msgi/sendSchoolNotice.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_TEXT, getText());
        params.put(KEY_MOBILENUMBER, getMobileNumber());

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
            // Both status 1 and status 2 reach the UI with their status value, so the caller can
            // tell success from failure. Status 2 also toasts the server message, while other
            // statuses and network errors send nothing.
            if (status == 1) {
                sendDataToUI(status);
            } else if (status == 2) {
                ToastUtil.showShort(getContext(), msg);
                sendDataToUI(status);
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
        }

    };

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
