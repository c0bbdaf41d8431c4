/*
 * Sends one chat message (text, voice or image) to a person or a group, then records the outcome
 * on the ChatMsg object and in the local message database before telling the UI. setChatMsg must
 * be called before post, because it fills in the type, recipient and text, and because every
 * result handler writes to the stored ChatMsg. Image messages take an extra step: the local file
 * path in text is uploaded first, the uploaded URL replaces it, and only then is the message
 * posted. A successful send takes its time from the server, while every failure path uses the
 * device clock.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.util.UploadImageQueue;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.jalnovel.gxt.widget.chat.utils.Util;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.http.AjaxParams;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.widget.ToastUtil;

public class SendMsgRequest extends BaseRequest {
    private String mobileNumber = "";
    private int msgType = 0;
    private String sendType = "";
    private String sendTo = "";
    private String text = "";
    private String title = "";
    private ChatMsg chatMsg;
    private static final String KEY_MOBILENUMBER = "mobileNumber";
    private static final String KEY_MSGTYPE = "msgType";
    private static final String KEY_SENDTYPE = "sendType";
    private static final String KEY_SENDTO = "sendTo";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TITLE = "title";
    private MsgDBHelper msgDBHelper;
    private GroupMsgDBHelper groupMsgDBHelper;
    private UploadImageQueue uploadImageQueue;

    public SendMsgRequest(Context context) {
        super(context);
        // Both database helpers are opened for the user currently stored in UserSharedPreference,
        // so a user must already be saved before this request is built.
        msgDBHelper = new MsgDBHelper(context, UserSharedPreference.getInstance(context).getUser().getId());
        groupMsgDBHelper = new GroupMsgDBHelper(context, UserSharedPreference.getInstance(context).getUser().getId());
        setUrl("http://www.server.example:8080/m/msgi/send.do");
        setOnRequestListener(onRequestListener);
        uploadImageQueue = new UploadImageQueue(getContext(), imageQueueStatusListener);
    }

    /**
     * sendType "1" updates the group message store and "2" the one-to-one store. The one-to-one
     * helper needs the message id as an Integer, so msgId must be numeric there. Any other
     * sendType leaves the database unchanged.
     */
    private void updateDatabase(boolean isSuccess, String msgId, long sendTime) {
        if (sendType.equals("1")) {
            groupMsgDBHelper.updateGroupMsgSendStatus(isSuccess, msgId, sendTime);
        } else if (sendType.equals("2")) {
            msgDBHelper.setMsgSendStatus(isSuccess, Integer.valueOf(msgId), sendTime);
        }
    }

    private UploadImageQueue.UploadImageQueueStatusListener imageQueueStatusListener = new UploadImageQueue.UploadImageQueueStatusListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<String> imagePicUrl) {
            // When several URLs arrive, each one overwrites text, so only the last URL is sent.
            for (String s : imagePicUrl) {
                setText(s);
            }
            // params is rebuilt so that it holds only the fields set now, and the base post is
            // then called directly. Going through this class's post would see the image type again
            // and restart the upload.
            params = new AjaxParams();
            initEntity();
            SendMsgRequest.super.post();
        }

        @Override
        public void onFail() {
            chatMsg.setLoading(false);
            chatMsg.setSendSuccess(false);
            chatMsg.setTime(System.currentTimeMillis());
            updateDatabase(false, chatMsg.getMsgId(), chatMsg.getTime());
            sendDataToUI(null);
        }
    };

    @Override
    public void post() {
        // The type checked here comes from chatMsg, while initEntity uses the copied msgType
        // field; setChatMsg sets both together.
        if (chatMsg.getMsgType() == ChatMsg.MSG_TYPE_IMAGE) {
            List<String> imagePath = new ArrayList<String>();
            imagePath.add(getText());
            uploadImageQueue.setImagePath(imagePath);
            uploadImageQueue.uploadImageList();
        } else {
            super.post();
        }
    }

    @Override
    public void initEntity() {
        super.initEntity();
        params.put(KEY_MOBILENUMBER, getMobileNumber());
        params.put(KEY_MSGTYPE, getMsgType());
        params.put(KEY_SENDTYPE, getSendType());
        params.put(KEY_SENDTO, getSendTo());
        // Voice messages send the result of Util.voice2String on the stored text. Image and every
        // other type send the text as it is, which for an image is the uploaded URL by this point.
        if (msgType == ChatMsg.MSG_TYPE_VOICE) {
            params.put(KEY_TEXT, Util.voice2String(getText()));
        } else if (msgType == ChatMsg.MSG_TYPE_IMAGE) {
            params.put(KEY_TEXT, getText());
        } else {
            params.put(KEY_TEXT, getText());
        }
        params.put(KEY_TITLE, "");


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
                // The response data is the server's send time, parsed with the year-to-second
                // format. That time is stored both on the message and in the database.
                long sendTime = DateUtil.getDateByFormat(data, DateUtil.dateFormatYMDHMS).getTime();
                chatMsg.setLoading(false);
                chatMsg.setSendSuccess(true);
                chatMsg.setTime(sendTime);
                updateDatabase(true, chatMsg.getMsgId(), sendTime);
                sendDataToUI(null);
            } else if (status == 2) {
                chatMsg.setLoading(false);
                chatMsg.setSendSuccess(false);
                ToastUtil.showShort(getContext(), msg);
                chatMsg.setTime(System.currentTimeMillis());
                updateDatabase(false, chatMsg.getMsgId(), chatMsg.getTime());
                sendDataToUI(null);
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            chatMsg.setLoading(false);
            chatMsg.setSendSuccess(false);
            chatMsg.setTime(System.currentTimeMillis());
            updateDatabase(false, chatMsg.getMsgId(), chatMsg.getTime());
            sendDataToUI(null);
            // The failure is recorded for every error, but the error text is toasted only when
            // errorNo is 0.
            if (errorNo == 0) {
                ToastUtil.showShort(getContext(), strMsg);
            }
        }

    };

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    private String getMsgType() {
        // Maps the int type to its wire name: image becomes "image", voice becomes "audio", and
        // text or any unknown value becomes "text".
        return msgType == ChatMsg.MSG_TYPE_IMAGE ? "image" : (msgType == ChatMsg.MSG_TYPE_TEXT) ? "text" : (msgType == ChatMsg.MSG_TYPE_VOICE) ? "audio" : "text";
    }

    private void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    private String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    private String getSendTo() {
        return sendTo;
    }

    private void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    private String getText() {
        return text;
    }

    private void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
        setMsgType(chatMsg.getMsgType());
        setSendTo(chatMsg.getToId());
        setText(chatMsg.getMsg());
    }

}
