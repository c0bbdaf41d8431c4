/*
 * Searches for users by mobile number and a type filter, one page at a time, and passes the parsed
 * User list to the UI. The caller sets a zero-based page and a page size, and initEntity turns the
 * page into a row offset before sending. Status 2 shows the server message; other statuses and
 * network errors give no feedback.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.User;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class SearchUserRequest extends BaseRequest {

    private String mobileNumber = "";

    private int page = 0;

    /**
     * The page size defaults to 20 and is also the multiplier used to compute the offset.
     */
    private int fetchSize = 20;

    private String type = "";

    private static final String KEY_MOBILENUMBER = "mobileNumber";

    private static final String KEY_PAGE = "offset";

    private static final String KEY_FETCHSIZE = "pageSize";

    private static final String KEY_TYPE = "type";

    public SearchUserRequest(Context context) {
        super(context);
        setUrl("http://www.server.example:8080/m/friendi/searchUser.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_MOBILENUMBER, getMobileNumber());
        // The offset is the page times the page size: page 0 sends 0, and page 2 with size 20
        // sends 40, so that call fetches rows 40 to 59.
        params.put(KEY_PAGE, String.valueOf(getPage() * getFetchSize()));
        params.put(KEY_FETCHSIZE, String.valueOf(getFetchSize()));
        params.put(KEY_TYPE, getType());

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
            if (status == 1) {
                // fastjson turns each array element into a User, and the list goes to the UI even
                // when it is empty.
                List<User> listData = JSON.parseArray(data, User.class);

                sendDataToUI(listData);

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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
