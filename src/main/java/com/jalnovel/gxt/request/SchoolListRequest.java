/*
 * Fetches a page of schools that match a search text and turns the JSON array in the response into
 * School objects for the UI. The paging and search fields are sent as strings exactly as set:
 * startNumber goes out under the key offset and endNumber under pageSize. On status 1 the UI
 * always receives a list, which is empty when the array has no elements. Status 2 only toasts the
 * server message.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.model.School;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.widget.ToastUtil;

public class SchoolListRequest extends BaseRequest {
    private String startNumber = "";
    private String endNumber = "";
    private String text = "";
    private static final String KEY_STARTNUMBER = "offset";
    private static final String KEY_ENDNUMBER = "pageSize";
    private static final String KEY_TEXT = "text";

    public SchoolListRequest(Context context) {
        super(context);
        setUrl("http://www.server.example:8080/m/schooli/schoolList.do");
        setOnRequestListener(onRequestListener);
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_STARTNUMBER, getStartNumber());
        params.put(KEY_ENDNUMBER, getEndNumber());
        params.put(KEY_TEXT, getText());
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
                JSONArray  schoolArray=JSON.parseArray(data);
                List<School> schoolList = new ArrayList<School>();
                // The size check is only a shortcut; with zero elements the loop would not run
                // anyway, and the empty list is still sent to the UI.
                if (schoolArray.size() != 0) {
                        for (int i = 0; i < schoolArray.size(); i++) {
                            JSONObject schoolObject = schoolArray.getJSONObject(i);
                            School s = new School();
                            // Field mapping: the record's own id becomes the collect id,
                            // schoolUserid becomes the School id, and the picture id is read from
                            // the nested user object. Each element must therefore carry a user
                            // object for its picture to be read.
                            s.setCollectId(schoolObject.getString("id"));
                            s.setId(schoolObject.getString("schoolUserid"));
                            s.setName(schoolObject.getString("name"));
                            s.setPic(schoolObject.getJSONObject("user").getString("picId"));
                            schoolList.add(s);
                        }
                }
                sendDataToUI(schoolList);
            } else if (status == 2) {
                ToastUtil.showShort(getContext(), msg);
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
        }

    };

    public String getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(String startNumber) {
        this.startNumber = startNumber;
    }

    public String getEndNumber() {
        return endNumber;
    }

    public void setEndNumber(String endNumber) {
        this.endNumber = endNumber;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
