/*
 * Sends a class notice or homework. The five text fields are sent as plain, unencrypted request
 * parameters under the KEY_ constants. Whatever status the server returns goes to the UI together
 * with the server's message. Network errors are not passed on.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

/**
 * 发布班级通知（sendType "4"）或作业（sendType "3"）
 */
public class SendNoticeRequest extends BaseRequest {
    private String mobileNumber = "";
    private String text = "";
    private String title = "";
    /**
     * Sent as-is; the value is not checked against "3" or "4" here.
     */
    private String sendType = "";
    /**
     * Sent as a single string exactly as the caller set it.
     */
    private String sendTo = "";
    private static final String KEY_MOBILENUMBER = "mobileNumber";
    private static final String KEY_SENDTYPE = "sendType";
    private static final String KEY_SENDTO = "sendTo";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TITLE = "title";

    public SendNoticeRequest(Context context) {
        super(context);

        setUrl("http://www.campus-notice.example:8080/m/msgi/send.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        // Any field the caller left unset is sent as an empty string, because every field starts
        // as "".
        params.put(KEY_MOBILENUMBER, getMobileNumber());
        params.put(KEY_SENDTYPE, getSendType());
        params.put(KEY_SENDTO, getSendTo());
        params.put(KEY_TEXT, getText());
        params.put(KEY_TITLE, getTitle());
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
            // Passes msg rather than data, and passes every status, so the receiver must decide
            // what each status means.
            sendDataToUI(status, msg);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }
}
