/*
 * Receives the push broadcast with the SHOW_NOTIFICATION action, parses its NOTIFICATION_MESSAGE
 * extra as JSON and routes it by the integer "type" field to a handler for that kind of push. Most
 * handlers follow one order: parse the "msg" and "msgTask" parts, write a row through a per-user
 * database helper, acknowledge the task to the server with callBackRequest, broadcast a refresh to
 * the message or contact list, then show a system notification unless the user's remind mode is
 * "no". The database helpers are created lazily in init and kept on the receiver instance. The two
 * listener fields are static, so screens can register for one-to-one and group message pushes.
 * Types 101 and 102 instead start an offline-message fetch or a logout broadcast, and type 11
 * opens feizhuliutongzhiActivity directly.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.GroupChatActivity;
import com.jalnovel.gxt.activity.NewFriendActivity;
import com.jalnovel.gxt.activity.NoticeActivity;
import com.jalnovel.gxt.activity.WorkBookActivity;
import com.jalnovel.gxt.activity.feizhuliutongzhiActivity;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.db.AdsDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.MsgDBHelper;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.listener.OnReceivePushDataListener;
import com.jalnovel.gxt.listener.OnReceivePushGroupDataListener;
import com.jalnovel.gxt.model.Advertiserment;
import com.jalnovel.gxt.model.Group;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.notification.PushNotification;
import com.jalnovel.gxt.request.GetOffLineMessageRequest;
import com.jalnovel.gxt.request.MessageCallBackRequest;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.chat.entity.ChatMsg;
import com.qh.model.MessageWithBLOBs;
import com.qh.model.Message_task;
import com.qh.model.Req_add;

import x.y.afinal.app.AppManager;
import x.y.afinal.app.DLog;
import x.y.afinal.utils.DateUtil;
import x.y.afinal.utils.Utils;

/**
 * 广播消息处理，主要是通知消息，消息广播，好友请求广播
 */
public final class NotificationReceiver extends BroadcastReceiver {

    /**
     * Tag for every DLog call in this receiver, built from the class by LogUtil.
     */
    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationReceiver.class);

    //Notiface的Flag
    private static final int FLAG_MSG = 1; //消息
    /**
     * The FLAG_ values are matched against the integer "type" field of the pushed JSON; the same
     * field, read as a string, is what callBackRequest sends back, e.g. a friend request arrives
     * with type 3 and is acknowledged with "3".
     */
    private static final int FLAG_GROUP = 2; //群信息
    private static final int FLAG_FRIEND_REQUEST = 3; //好友请求
    private static final int FLAG_REPULSE_FRIEND = 4; //拒绝加为好友
    private static final int FLAG_AGREE_FRIEND = 5; //同意加为好友
    private static final int FLAG_CLASS_NOTICE = 6; //班级通知
    private static final int FLAG_WORK = 7; //作业通知
    private static final int FLAG_ADS = 8;//广告
    private static final int FLAG_GROUP_NOTICE = 9;//群通知
    private static final int FLAG_NOTICE = 10;//紧急通知
    /**
     * 101 and 102 lie outside the 1 to 11 range of content types, and their branches neither store
     * anything nor acknowledge a task.
     */
    private static final int FLAG_OFFLINE = 101;//获取离线消息
    private static final int FLAG_LOGOUT = 102;//账户挤出
    /**
     * Type 11 is handled without storage or acknowledgement; only the title extra and msg.text
     * reach the opened screen.
     */
    private static final int FLAG_INFO_NOTICE = 11;//未知的通知信息
    /**
     * Context of the broadcast being handled; it is overwritten on each onReceive before init
     * runs, and init and the handlers read it.
     */
    private Context mContext;
    //消息
    private MsgDBHelper msgDBHelper;
    //群消息
    private GroupMsgDBHelper groupMsgDBHelper;
    //联系人
    private ContactDBHelper contactDBHelper;
    /**
     * Each DB helper is built for the signed-in user's id the first time init finds it null, then
     * kept for the life of this receiver instance, so a helper keeps the userId it was created
     * with.
     */
    private GroupDBHelper groupDBHelper;
    //通知
    private NoticeDBHelper noticeDBHelper;
    //添加好友
    private AddFriendDBHelper addFriendDBHelper;
    //最近联系人
    private RecentContactDBHelper recentContactDBHelper;

    /**
     * Stores pushed advertisements; only dealPushAds writes through it.
     */
    private AdsDBHelper adsDBHelper;

    /**
     * Rebuilt on every init call; handlers set a tip text on it and then call showNotification
     * with a target activity and optional extras.
     */
    private PushNotification pushNotification;

    /**
     * Static so a screen can register without holding this receiver; dealMsg calls it with the
     * stored ChatMsg after its database id is set. A null value stops the callback, since the call
     * is null-checked.
     */
    private static OnReceivePushDataListener onReceivePushDataListener;

    /**
     * Static like the one-to-one listener; dealGroupMsg passes it only the group id and the
     * message time, not the message itself.
     */
    private static OnReceivePushGroupDataListener onReceivePushGroupDataListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        DLog.d(LOGTAG, "NotificationReceiver.onReceive()...");
        String action = intent.getAction();
        DLog.d(LOGTAG, "action=" + action);
        // mContext must be set before init, because init builds several helpers from mContext
        // rather than from its parameter; in this call both refer to the same context.
        mContext = context;
        init(mContext);
        // Any other action does nothing beyond the init above.
        if ("org.elderen.client.SHOW_NOTIFICATION".equals(action)) {
            String notificationId = intent
                    .getStringExtra("NOTIFICATION_ID");
            String notificationApiKey = intent
                    .getStringExtra("NOTIFICATION_API_KEY");
            String notificationTitle = intent
                    .getStringExtra("NOTIFICATION_TITLE");
            String notificationMessage = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            String notificationUri = intent
                    .getStringExtra("NOTIFICATION_URI");
            DLog.d(LOGTAG, "notificationId=" + notificationId);
            DLog.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
            DLog.d(LOGTAG, "notificationTitle=" + notificationTitle);
            DLog.d(LOGTAG, "notificationMessage=" + notificationMessage);
            DLog.d(LOGTAG, "notificationUri=" + notificationUri);
            // The message extra carries the whole push as JSON, e.g.
            // {"type":1,"msg":...,"msgTask":...}, and each handler reads "msg" and "msgTask"
            // itself. getInteger returns an Integer, so a payload without "type" fails when it is
            // unboxed into the int, and a type outside the listed flags is ignored.
            JSONObject obj = (JSONObject) JSON.parse(notificationMessage);
            int type = obj.getInteger("type");
            if (type == FLAG_MSG) {
                //收到信息
                dealMsg(obj, context);
            } else if (type == FLAG_GROUP) {//收到群信息
                dealGroupMsg(obj,context);
            } else if (type == FLAG_FRIEND_REQUEST) {//收到好友请求
                dealAddfriend(obj,context);

            } else if (type == FLAG_REPULSE_FRIEND) {//收到拒绝加为好友
                dealRepulseAddFriend(obj,context);
            } else if (type == FLAG_AGREE_FRIEND) {//同意加为好友
                dealAgreeAddFriend(obj,context);
            } else if (type == FLAG_CLASS_NOTICE) {//班级通知
                dealClassNotice(obj,context);
            } else if (type == FLAG_WORK) {//作业通知
                dealSubjectWork(obj,context);
            } else if (type == FLAG_ADS) {
                dealPushAds(obj,context);
            } else if (type == FLAG_GROUP_NOTICE) {//收到群通知
                dealGroupNotice(obj,context);
            } else if (type == FLAG_NOTICE) {//收到紧急通知
                // When the emergency notice mode preference equals "no", the notice is dropped
                // entirely: nothing is stored, acknowledged or shown.
                if (!UserSharedPreference.getInstance(mContext)
                        .getReceviceEmergencyNoticeMode().equals("no")) {
                    dealNotice(obj,context);
                }
            } else if (type == FLAG_OFFLINE) {//获取离线消息
                // Only starts the request; this branch reads nothing else from the payload.
                getOffLineMessageRequest(context);
            } else if (type == FLAG_LOGOUT) {//被挤出
                sendLogoutBroadcast(mContext, "com.jalnovel.gxt.Logout");
            } else if (type == FLAG_INFO_NOTICE) {
                // Here "msg" is read as an already parsed object, while most handlers read it as a
                // string and parse it again; fastjson allows both for a nested object.
                String info = ((JSONObject) obj.get("msg")).getString("text");

                gotoFeizhuliutongzhiActivity(notificationTitle, info);
            }
        }
    }

    /**
     * Reads the signed-in user from UserSharedPreference, so a user must already be stored when a
     * push arrives. The null checks make each helper creation happen once per receiver instance;
     * only pushNotification is recreated on every call.
     */
    private void init(Context context) {
        String userId = UserSharedPreference.getInstance(context).getUser().getId();
        if (msgDBHelper == null) {
            msgDBHelper = new MsgDBHelper(context, userId);
        }
        if (contactDBHelper == null) {
            contactDBHelper = new ContactDBHelper(context, userId);
        }
        if (addFriendDBHelper == null) {
            addFriendDBHelper = new AddFriendDBHelper(context,
                    userId);
        }

        if (adsDBHelper == null) {
            adsDBHelper = new AdsDBHelper(mContext, userId);
        }

        if (recentContactDBHelper == null) {
            recentContactDBHelper = new RecentContactDBHelper(
                    mContext, userId);
        }

        if (noticeDBHelper == null) {
            noticeDBHelper = new NoticeDBHelper(
                    mContext, userId);
        }

        if (groupMsgDBHelper == null) {
            groupMsgDBHelper = new GroupMsgDBHelper(
                    mContext, userId);
        }

        if (groupDBHelper == null) {
            groupDBHelper = new GroupDBHelper(mContext, userId);
        }
        pushNotification = new PushNotification(context);
    }

    /**
     * 发现者通知信息
     *
     * @param title 信息头
     * @param info  信息内容
     */
    private void gotoFeizhuliutongzhiActivity(String title, String info) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
        // context, not from an activity.
        Intent i = new Intent(mContext, feizhuliutongzhiActivity.class);

        // The screen gets the push title under "title" and msg.text under "message".
        Bundle b = new Bundle();

        b.putString("title", title);

        b.putString("message", info);

        i.putExtras(b);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);
    }

    /**
     * 处理收到的消息
     */
    private void dealMsg(JSONObject data, Context context) {
        // The message body is two-layer JSON: "msg" parses into MessageWithBLOBs, whose text is
        // itself JSON with "msgType" and "data"; "msgTask" holds the delivery task whose id is
        // acknowledged later.
        MessageWithBLOBs message = JSON.parseObject(data.getString("msg"),
                MessageWithBLOBs.class);
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsObj = JSON.parseObject(message.getText());
        ChatMsg cm = new ChatMsg();
        //1,文本消息；2,语音视频；3，图片
        String msgType = jsObj.getString("msgType");
        // Maps the wire name to the stored code; any other msgType leaves the ChatMsg's type
        // unset, and a missing msgType throws on equals.
        if (msgType.equals("text")) {
            cm.setMsgType(1);
        } else if (msgType.equals("audio")) {
            cm.setMsgType(2);
        } else if (msgType.equals("image")) {
            cm.setMsgType(3);
        }
        // The message time is the task's last send time, not the message's own send time, and the
        // same value goes to the recent-contact row.
        long date = task.getLastSend().getTime();
        cm.setMsg(jsObj.getString("data"));
        cm.setFromId(task.getMgSendUserid());
        cm.setToId(task.getMgAccept());
        cm.setTime(date);
        // Stores the message as unread and returns the new row id, which is copied onto cm as a
        // string before the listener sees it.
        int msgId = msgDBHelper.insertNoReadMsg(
                cm.getMsgType(), cm.getMsg(), cm.getFromId(), cm.getToId(),
                cm.getTime());
        // The recent contact is keyed by the sender with type 0, while dealGroupMsg passes the
        // group's own type.
        recentContactDBHelper.updateOrInsertRecentContact(cm.getFromId(), 0, date);
        cm.setMsgId(String.valueOf(msgId));
        if (onReceivePushDataListener != null) {
            onReceivePushDataListener.onReceive(cm);
        }
        // Acknowledges only after the row is stored; the response is not read, so a failed
        // acknowledgement does not undo the insert.
        callBackRequest(context, task, type);
        // Tells the message list to refresh; the action string has to match the one its receiver
        // registers.
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);
        // If the open chat is with this sender, the phone only vibrates for 300 ms and no
        // notification is shown; any other screen, or a chat with someone else, gets a
        // notification unless remind mode is "no".
        if (AppManager.getAppManager().currentActivity() != null &&
                AppManager.getAppManager().currentActivity() instanceof ChatActivity) {
            String user = ((ChatActivity) AppManager.getAppManager().currentActivity()).getToId();
            if (user.equals(cm.getFromId())) {
                Utils.Vibrate(mContext, 300L);
            } else {
                if (!UserSharedPreference.getInstance(mContext)
                        .getRemindMode().equals("no")) {
                    pushNotification
                            .setNotificationTip("您有一条新的信息...");
                    Bundle b = new Bundle();
                    b.putString("chatId", cm.getFromId());
                    pushNotification.showNotification(FLAG_MSG, ChatActivity.class, b, true, true);

                }
            }
        } else {
            if (!UserSharedPreference.getInstance(mContext)
                    .getRemindMode().equals("no")) {
                pushNotification
                        .setNotificationTip("您有一条新的信息...");
                Bundle b = new Bundle();
                b.putString("chatId", cm.getFromId());
                pushNotification.showNotification(FLAG_MSG, ChatActivity.class, b, true, true);

            }
        }
    }

    /**
     * 获取到新的群信息
     * @param data 收到的群消息内容
     */
    private void dealGroupMsg(JSONObject data, Context context) {
        // Group payloads nest one level deeper than one-to-one ones: msg.text holds groupId,
        // groupType, name, picId and userId, and its "data" is another JSON string with msgType
        // and the content.
        MessageWithBLOBs message = JSON.parseObject(data.getString("msg"),
                MessageWithBLOBs.class);
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsObj = JSON.parseObject(message.getText());
        JSONObject msgData = JSON.parseObject(jsObj.getString("data"));
        ChatMsg cm = new ChatMsg();
        String msgType = msgData.getString("msgType");
        //1,文本消息；2,语音视频；3，图片
        if (msgType.equals("text")) {
            cm.setMsgType(1);
        } else if (msgType.equals("audio")) {
            cm.setMsgType(2);
        } else if (msgType.equals("image")) {
            cm.setMsgType(3);
        }
        long date = task.getLastSend().getTime();
        cm.setMsg(msgData.getString("data"));
        String groupId = jsObj.getString("groupId");
        // getIntValue gives 0 when groupType is absent; e.g. groupType 1 selects "groupNormal",
        // while 2 or a missing value selects "groupOffcial".
        int groupType = jsObj.getIntValue("groupType");
        // group_type tells GroupChatActivity the kind of group when opened from the notification:
        // type 1 is a normal group, the others school groups.
        String groupKind = groupType == 1 ? "groupNormal" : "groupOffcial";
        String sendName = jsObj.getString("name");
        String headImage = jsObj.getString("picId");
        String sendUserId = jsObj.getString("userId");
        // From and to ids come from the task, but the stored row uses the sender fields from
        // msg.text instead.
        cm.setFromId(task.getMgSendUserid());
        cm.setToId(task.getMgAccept());
        cm.setTime(date);
        // The trailing 1 and 0 are passed unchanged for every pushed group message, as
        // dealGroupNotice also does.
        int msgId = groupMsgDBHelper.insertNewGroupMsg(groupId, sendUserId, headImage,
                sendName, cm.getMsgType(), cm.getMsg(), date, 1, 0);
        // Keyed by group id with groupType as the contact type, so group entries differ from
        // one-to-one entries, which use type 0.
        recentContactDBHelper.updateOrInsertRecentContact(groupId, groupType, date);
        cm.setMsgId(String.valueOf(msgId));
        // The listener receives only the group id and the time, not the row id returned by the
        // insert.
        if (onReceivePushGroupDataListener != null) {
            onReceivePushGroupDataListener.onReceive(groupId, date);
        }
        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);

        // Same rule as for one-to-one chats, but the open GroupChatActivity is compared with the
        // group id rather than the sender, so a message from any member of the open group only
        // vibrates.
        if (AppManager.getAppManager().currentActivity() != null &&
                AppManager.getAppManager().currentActivity() instanceof GroupChatActivity) {
            String user = ((GroupChatActivity) AppManager.getAppManager().currentActivity()).getToId();
            if (user.equals(groupId)) {
                Utils.Vibrate(mContext, 300L);
            } else {
                if (!UserSharedPreference.getInstance(mContext)
                        .getRemindMode().equals("no")) {
                    pushNotification
                            .setNotificationTip("您有一条新的群消息...");
                    Bundle b = new Bundle();
                    b.putString("chatId", groupId);
                    b.putString("group_type", groupKind);
                    pushNotification.showNotification(FLAG_MSG, GroupChatActivity.class, b, true, true);
                }
            }
        } else {
            if (!UserSharedPreference.getInstance(mContext)
                    .getRemindMode().equals("no")) {
                pushNotification
                        .setNotificationTip("您有一条新的群消息...");
                Bundle b = new Bundle();
                b.putString("chatId", groupId);
                b.putString("group_type", groupKind);
                pushNotification.showNotification(FLAG_MSG, GroupChatActivity.class, b, true, true);
            }
        }

    }

    /**
     * 收到添加好友的请求
     */
    private void dealAddfriend(JSONObject data, Context context) {
        // The three friend handlers share one parse: msg.text is a Req_add whose nested reqAdd
        // supplies rid, mobile, short URL, name and sex. They differ in the status string stored
        // ("1" for a request, "5" for a refusal, "4" for an agreement) and in what follows the
        // insert.
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsonObject = data.getJSONObject("msg");
        Req_add req_add = JSONObject.parseObject(jsonObject.getString("text"),
                Req_add.class);
        addFriendDBHelper.insertAddFriend(String.valueOf(req_add.getId()), req_add
                        .getReqAdd().getRid(), req_add.getReqAdd().getRmobile(),
                req_add.getReqAdd().getRshortUrl(), req_add.getReqAdd()
                        .getRname(), String.valueOf(req_add.getReqAdd()
                        .getRsex()), req_add.getText(),
                "1", "0");
        callBackRequest(context, task, type);
        // The contact screen gets type 1 for all three friend events, so this extra alone does not
        // tell them apart.
        sendContactBroadcase(context, FLAG_FRIEND_REQUEST);
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("您有一条新的好友请求信息...");
            // The first argument 3 is shared with the refusal, agreement, class notice and
            // emergency notice handlers.
            pushNotification.showNotification(3, NewFriendActivity.class, null, true, true);
        }
    }

    /**
     * 拒绝加为好友
     */
    private void dealRepulseAddFriend(JSONObject data, Context context) {
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsonObject = data.getJSONObject("msg");
        Req_add req_add = JSONObject.parseObject(jsonObject.getString("text"),
                Req_add.class);
        addFriendDBHelper.insertAddFriend(String.valueOf(req_add.getId()), req_add
                        .getReqAdd().getRid(), req_add.getReqAdd().getRmobile(),
                req_add.getReqAdd().getRshortUrl(), req_add.getReqAdd()
                        .getRname(), String.valueOf(req_add.getReqAdd()
                        .getRsex()),
                req_add.getText(), "5", "0");
        callBackRequest(context, task, type);
        // The refusal is recorded, but no contact row is touched.
        sendContactBroadcase(context, FLAG_REPULSE_FRIEND);
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("您有一条新的好友请求信息...");
            pushNotification.showNotification(3, NewFriendActivity.class, null, true, true);
        }
    }

    /**
     * 同意加为好友
     */
    private void dealAgreeAddFriend(JSONObject data, Context context) {
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsonObject = data.getJSONObject("msg");
        Req_add req_add = JSONObject.parseObject(jsonObject.getString("text"),
                Req_add.class);
        addFriendDBHelper.insertAddFriend(String.valueOf(req_add.getId()), req_add
                        .getReqAdd().getRid(), req_add.getReqAdd().getRmobile(),
                req_add.getReqAdd().getRshortUrl(), req_add.getReqAdd()
                        .getRname(), String.valueOf(req_add.getReqAdd()
                        .getRsex()),
                req_add.getText(), "4", "0");
        // Only agreement also writes a contact row, keyed by the stringified rid with the short
        // URL and name.
        contactDBHelper.insertContact(String.valueOf(req_add.getReqAdd().getRid()),
                req_add.getReqAdd().getRshortUrl(), req_add
                        .getReqAdd().getRname());
        callBackRequest(context, task, type);

        // The contact list request is issued here and again after the contact broadcast, both
        // times with the stored mobile number and false.
        BackgroundService.getContactListRequest(context, UserSharedPreference.getInstance(mContext).getUser().getMobileNumber(), false);
        sendContactBroadcase(context, FLAG_AGREE_FRIEND);
        //这里再拉取一次通讯录好友信息
        BackgroundService.getContactListRequest(context, UserSharedPreference.getInstance(context).getUser().getMobileNumber(), false);
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("您有一条新的好友请求信息...");
            pushNotification.showNotification(3, NewFriendActivity.class, null, true, true);
        }
    }

    /**
     * 班级通知
     */
    private void dealClassNotice(JSONObject data, Context context) {
        // Class and homework notices share one layout: msg is read straight into MessageWithBLOBs
        // via getObject, and its text holds a "data" JSON array plus the sender's name, picId and
        // userId.
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        MessageWithBLOBs message = data.getObject("msg",
                MessageWithBLOBs.class);
        JSONObject jsonObject = JSON.parseObject(message.getText());
        Notice notice = new Notice();
        // The notice id comes from the task's sent-message id rather than from the message's own
        // id, unlike dealNotice.
        notice.setNotice_id(task.getMgSendMessageid());
        // The array is stored as JSON text rather than as parsed items; a payload without a "data"
        // array throws here, before anything is saved.
        notice.setNotice_content(jsonObject.getJSONArray("data").toJSONString());
        notice.setNotice_type(1);
        // The date is the message's send time, whereas the chat handlers use the task's last send
        // time.
        notice.setDate(message.getSendTime().getTime());
        notice.setSend_user_name(jsonObject.getString("name"));
        notice.setSend_user_pic(jsonObject.getString("picId"));
        notice.setSend_user_id(jsonObject.getString("userId"));
        notice.setRead(false);

        //保存到数据库
        noticeDBHelper.insertNewNotice(notice);

        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);

        //显示通知
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("您有一条新的通知...");
            Bundle b = new Bundle();
            // noticeType in the extras equals the notice_type stored above.
            b.putInt("noticeType", 1);
            pushNotification.showNotification(3, NoticeActivity.class, b, true, true);
        }

    }

    /**
     * 作业通知
     */
    private void dealSubjectWork(JSONObject data, Context context) {
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        MessageWithBLOBs message = data.getObject("msg",
                MessageWithBLOBs.class);
        JSONObject jsonObject = JSON.parseObject(message.getText());
        Notice notice = new Notice();
        notice.setNotice_id(task.getMgSendMessageid());
        notice.setNotice_content(jsonObject.getJSONArray("data").toJSONString());
        // Type 2 marks homework, and the notification opens WorkBookActivity instead of
        // NoticeActivity, with first argument 4.
        notice.setNotice_type(2);
        notice.setDate(message.getSendTime().getTime());
        notice.setSend_user_name(jsonObject.getString("name"));
        notice.setSend_user_pic(jsonObject.getString("picId"));
        notice.setSend_user_id(jsonObject.getString("userId"));
        notice.setRead(false);

        //保存到数据库
        noticeDBHelper.insertNewNotice(notice);

        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);

        //显示通知
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("您有一条新的作业通知...");
            Bundle b = new Bundle();
            b.putInt("noticeType", 2);
            pushNotification.showNotification(4, WorkBookActivity.class, b, true, true);
        }

    }

    /***
     * 群通知
     */
    private void dealGroupNotice(JSONObject data, Context context) {
        // Group notice payloads describe a group: msg.text carries id, name, picId, type,
        // maxUserid, createUser and createTime, the last parsed with DateUtil's year-to-second
        // format.
        MessageWithBLOBs message = JSON.parseObject(data.getString("msg"),
                MessageWithBLOBs.class);
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsObj = JSON.parseObject(message.getText());
        Group group = new Group();
        group.setCreateTime(DateUtil.getDateByFormat(jsObj.getString("createTime"), DateUtil.dateFormatYMDHMS).getTime());
        group.setCreateUserId(jsObj.getString("createUser"));
        group.setGroupId(jsObj.getString("id"));
        group.setMaxCount(jsObj.getIntValue("maxUserid"));
        group.setGroupName(jsObj.getString("name"));
        group.setGroupPic(jsObj.getString("picId"));
        group.setGroupType(jsObj.getIntValue("type"));
        // The group row is written with an empty second field; the other values come from the
        // Group built just above.
        groupDBHelper.insertNewGroup(group.getGroupId(), "", group.getGroupType(),
                group.getGroupPic(), group.getGroupName(), group.getMaxCount(),
                group.getCreateTime(), group.getCreateUserId());
        // Uses the device clock, not a server time, for both the recent contact and the synthetic
        // message, so both carry the moment of receipt.
        long time = System.currentTimeMillis();
        recentContactDBHelper.updateOrInsertRecentContact(group.getGroupId(), group.getGroupType(), time);
        // A local message is stored in the group with sender id "-1" and a fixed sender name and
        // head image, saying the user was invited into the named group; cm only carries type 1 and
        // that text into the insert.
        ChatMsg cm = new ChatMsg();
        cm.setFromId("-1");
        cm.setHeadImage("888888888888888888888888888888888887");
        cm.setMsgType(1);
        cm.setMsg("您已经被邀请入" + group.getGroupName() + "群");
        cm.setTime(time);
        cm.setSendName("群通知");
        groupMsgDBHelper.insertNewGroupMsg(group.getGroupId(), "-1", "888888888888888888888888888888888887",
                "群通知", cm.getMsgType(), cm.getMsg(), time, 1, 0);
        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("有一条新的群通知...");
            // Opens ContentActivity with first argument 1 and no extras, while group messages open
            // GroupChatActivity.
            pushNotification.showNotification(1, ContentActivity.class, null, true, true);
        }
    }

    /**
     * 收到紧急通知
     */
    private void dealNotice(JSONObject data, Context context) {
        MessageWithBLOBs message = JSON.parseObject(data.getString("msg"),
                MessageWithBLOBs.class);
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);

        // The emergency notice is built from the message itself: its id, send time, raw text as
        // the content, type as the notice type and url as the picture.
        String id = message.getId();
        long sendTime = message.getSendTime().getTime();
        String content = message.getText();
        String typeStr = message.getType();
        String imageUrl = message.getUrl();
        String type = data.getString("type");
        Notice notice = new Notice();
        notice.setNotice_id(id);
        notice.setNotice_content(content);
        // Integer.valueOf throws NumberFormatException on a missing or non-numeric type, after
        // parsing but before anything is stored.
        notice.setNotice_type(Integer.valueOf(typeStr));
        notice.setDate(sendTime);
        notice.setRead(false);
        notice.setSend_user_pic(imageUrl);

        //保存到数据库
        noticeDBHelper.insertNewNotice(notice);

        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);

        //显示通知
        if (!UserSharedPreference.getInstance(mContext)
                .getRemindMode().equals("no")) {
            pushNotification
                    .setNotificationTip("有一则紧急通知...");
            Bundle b = new Bundle();
            // noticeType FLAG_NOTICE (10) lets the notice screen tell emergency notices
            // apart.
            b.putInt("noticeType", FLAG_NOTICE);
            pushNotification.showNotification(3, NoticeActivity.class, b, true, true);
        }
    }

    /**
     * 广告推送
     */
    private void dealPushAds(JSONObject data, Context context) {
        // msg.text holds the ad as JSON with id, imgUrl, sendTime, title, integral, beginTime and
        // end.
        MessageWithBLOBs message = JSON.parseObject(data.getString("msg"),
                MessageWithBLOBs.class);
        Message_task task = JSON.parseObject(
                data.getString("msgTask"), Message_task.class);
        String type = data.getString("type");
        JSONObject jsonObject = data.getJSONObject("msg");
        JSONObject adsJson = JSON.parseObject(jsonObject.getString("text"));
        Advertiserment ads = new Advertiserment();
        ads.setAds_id(adsJson.getString("id"));
        ads.setImageUrl(adsJson.getString("imgUrl"));
        ads.setDate(adsJson.getString("sendTime"));
        ads.setTitle(adsJson.getString("title"));
        // getDoubleValue gives 0 for a missing integral; the value is stored through
        // String.valueOf, so an integral of 5 becomes "5.0".
        ads.setIntegral(adsJson.getDoubleValue("integral"));
        // Only the first ten characters of beginTime and end go into the validity text; a value
        // shorter than ten characters throws StringIndexOutOfBoundsException before the ad is
        // stored.
        String adsContent = "广告有效期:"
                + adsJson.getString("beginTime").substring(0, 10)
                + "至"
                + adsJson.getString("end").substring(0, 10);
        adsDBHelper.insertAds(ads.getAds_id(), ads.getTitle(),
                ads.getImageUrl(), "", ads.getDate(),
                String.valueOf(ads.getIntegral()), "", adsContent);

        // Here the contact screen is told first, with type 3, and only then is the task
        // acknowledged and the message list refreshed.
        sendContactBroadcase(context, FLAG_ADS);
        callBackRequest(context, task, type);
        Intent intent = new Intent("com.jalnovel.gxt.fragment.MessageFragment.MessageBroadcase");
        context.sendBroadcast(intent);

        // The ad notification is shown without reading the remind mode, with first argument 2 and
        // no extras.
        pushNotification
                .setNotificationTip("您有一条新的订阅广告...");
        pushNotification.showNotification(2, ContentActivity.class, null, true, true);
    }

    /**
     * 发送通讯录更新广播到通讯录界面
     *
     * @param flag
     */
    private void sendContactBroadcase(Context context, int flag) {
        // Friend events 3, 4 and 5 send type 1 and ads send type 3; any other flag sends nothing,
        // so a new caller needs its own case here.
        Intent intent = new Intent("com.jalnovel.gxt.fragment.ContactFragment.ContactBroadcase");
        switch (flag) {
            case FLAG_FRIEND_REQUEST:
            case FLAG_REPULSE_FRIEND:
            case FLAG_AGREE_FRIEND:
                intent.putExtra("type", 1);
                context.sendBroadcast(intent);
                break;
            case FLAG_ADS:
                intent.putExtra("type", 3);
                context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The content argument is ignored; this always broadcasts the logout action.
     */
    private void sendLogoutBroadcast(Context context, String content) {
        Intent intent = new Intent("com.jalnovel.gxt.Logout");
        context.sendBroadcast(intent);
    }

    /**
     * Acknowledges a delivered push: the task id, the user's mobile number and the push type
     * string are set, then initEntity, then post, the same order getOffLineMessageRequest uses.
     * The listener is empty, so nothing here reads the result or retries a failed post.
     */
    private void callBackRequest(Context context, Message_task task, String type) {
        MessageCallBackRequest request = new MessageCallBackRequest(context);
        request.setId(String.valueOf(task.getId()));
        request.setMobileNumber(UserSharedPreference.getInstance(context).getUser().getMobileNumber());
        request.setType(type);
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {

            @Override
            public void onReceive(Object... t) {

            }
        });
        request.post();
    }

    /**
     * 拉去离线消息
     */
    private void getOffLineMessageRequest(Context context) {
        // Asks for offline messages for the stored mobile number; the listener is empty, so this
        // method reads nothing from the response.
        GetOffLineMessageRequest request = new GetOffLineMessageRequest(
                context);
        request.setMobileNumber(UserSharedPreference
                .getInstance(context).getUser()
                .getMobileNumber());
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {

            @Override
            public void onReceive(Object... t) {

            }
        });
        DLog.d(LOGTAG, "开始获取离线消息...");
        request.post();
    }

    /**
     * Replaces any earlier listener; passing null stops the one-to-one callback, since dealMsg
     * skips a null listener.
     */
    public static void setOnReceivePushDataListener(OnReceivePushDataListener listener) {
        onReceivePushDataListener = listener;
    }

    /**
     * Same rule for group pushes, which dealGroupMsg reads.
     */
    public static void setOnReceivePushGroupDataListener(OnReceivePushGroupDataListener listener) {
        onReceivePushGroupDataListener = listener;
    }
}
