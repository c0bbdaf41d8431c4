/*
 * Holds one message: id, text, send time, type and url. Getters and setters store values without
 * checks, and fields not set stay null.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * A message with its content.
 */
public class MessageWithBLOBs {
    private String id;

    private String text;

    /**
     * fastjson reads and writes this date as text in year-month-day, 24-hour form, so a value in
     * any other form will not parse.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date sendTime;

    /**
     * A free string; the class itself gives its values no meaning.
     */
    private String type;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
