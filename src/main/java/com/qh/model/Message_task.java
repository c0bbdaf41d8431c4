/*
 * Holds one send task: the sender user id, the message id, the group id, the accept string, a
 * status, the last send time, and the send and accept counts. It can also carry a MessageWithBLOBs
 * object, a schoolName, an Integer type and two free strings, field1 and field2. The setters for
 * mgSendUserid, mgSendMessageid, mgAccept and status trim their input; all other setters store
 * values exactly as given.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Message_task {
    private Integer id;

    /**
     * fastjson formats and parses lastSend with this pattern, which uses a 24-hour clock.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date lastSend;

    private String mgSendMessageid;

    private String mgSendUserid;

    private String mgAccept;

    private String status;

    private String mgSendGroupid;

    private Integer sendCount;

    private Integer acceptCount;

    private String field1;

    private String field2;

    private Integer type;

    private String schoolName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getLastSend() {
        return lastSend;
    }

    public void setLastSend(Date lastSend) {
        this.lastSend = lastSend;
    }

    public String getMgSendGroupid() {
        return mgSendGroupid;
    }

    /**
     * Stored untrimmed, unlike mgSendUserid, so surrounding whitespace survives here.
     */
    public void setMgSendGroupid(String mgSendGroupid) {
        this.mgSendGroupid = mgSendGroupid;
    }

    public String getMgSendUserid() {
        return mgSendUserid;
    }

    public void setMgSendUserid(String mgSendUserid) {
        this.mgSendUserid = mgSendUserid == null ? null : mgSendUserid.trim();
    }

    public String getMgSendMessageid() {
        return mgSendMessageid;
    }

    public void setMgSendMessageid(String mgSendMessageid) {
        this.mgSendMessageid = mgSendMessageid == null ? null : mgSendMessageid
                .trim();
    }

    public String getMgAccept() {
        return mgAccept;
    }

    public void setMgAccept(String mgAccept) {
        this.mgAccept = mgAccept == null ? null : mgAccept.trim();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status == null ? null : status.trim();
    }

    /**
     * Declared among the methods; its position in the class has no effect.
     */
    private MessageWithBLOBs messageWithBLOBs;

    public MessageWithBLOBs getMessageWithBLOBs() {
        return messageWithBLOBs;
    }

    public void setMessageWithBLOBs(MessageWithBLOBs messageWithBLOBs) {
        this.messageWithBLOBs = messageWithBLOBs;
    }

    //发送数和接收数
    public Integer getSendCount() {
        return sendCount;
    }

    public void setSendCount(Integer sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Both counts are Integer, so a task whose counts were never set reads null rather than 0.
     */
    public Integer getAcceptCount() {
        return acceptCount;
    }

    public void setAcceptCount(Integer acceptCount) {
        this.acceptCount = acceptCount;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
