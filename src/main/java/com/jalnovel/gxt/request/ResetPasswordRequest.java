/*
 * Sends a mobile number and a new password to the forgotten-password endpoint. Both fields start
 * as empty strings and initEntity copies them into params, so both setters must run before posting
 * for the server to receive real values.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

public class ResetPasswordRequest extends BaseRequest {
    private String mobileNumber = "";
    private String newPassword = "";
    private static final String KEY_MOBILENUMBER = "mobileNumber";
    private static final String KEY_NEWPASSWORD = "newPassword";

    public ResetPasswordRequest(Context context) {
        super(context);
        setUrl("http://www.server.example:8080/m/useri/forgetPassword.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_MOBILENUMBER, getMobileNumber());
        params.put(KEY_NEWPASSWORD, getNewPassword());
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
            // On status 1 the UI is signalled with null. On status 2 the server message is toasted
            // with no UI callback. Other statuses, and network errors, whose handler is empty,
            // leave both the UI and the screen untouched.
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

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
