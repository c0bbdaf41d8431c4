/*
 * Posts a moment id with the owner's mobile number to the removal endpoint and reports the result.
 * initEntity copies both fields into params, so setId and setMobileNumber must be called before
 * posting or empty strings are sent.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class RemoveMomentRequest extends BaseRequest {
    private String mobileNumber = "";
    private String id = "";
    private static final String KEY_MOBILENUMBER = "mobileNumber";
    private static final String KEY_ID = "id";

    public RemoveMomentRequest(Context context) {
        super(context);
        setUrl("http://www.server.example:8080/m/writei/remove.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_ID, getId());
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
            // Status 1 signals the UI with a null payload and status 2 shows the server message as
            // a toast. Any other status, or a network error (onError is empty), produces neither a
            // UI callback nor a toast.
            if (status == 1) {
                sendDataToUI(null);
            } else if (status == 2) {
                ToastUtil.showShort(getContext(), msg);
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
