/*
 * Plain holder for a group member's profile fields, read and written only through its getters and
 * setters. Unlike the trimming setters of the neighbouring models, these setters store strings
 * exactly as given.
 */
package com.qh.model;

public class GroupUser {
    // 用户ID
    private String uid;
    // 用户昵称
    private String uname;
    // 用户头像
    private String upicid;
    // 标识
    private Integer isbanner;
    // 用户签名
    private String signature;
    // 用户性别
    private String usex;

    // 用户手机类型
    private int mobileType = 0;

    /**
     * Starts as an empty string, not null, so a caller reading it before setLastLogin gets "".
     */
    private String lastLogin = "";

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUpicid() {
        return upicid;
    }

    public void setUpicid(String upicid) {
        this.upicid = upicid;
    }

    public Integer getIsbanner() {
        return isbanner;
    }

    public void setIsbanner(Integer isbanner) {
        this.isbanner = isbanner;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUsex() {
        return usex;
    }

    public void setUsex(String usex) {
        this.usex = usex;
    }

    /**
     * mobileType is a primitive int that starts at 0, so an unset value reads 0; isbanner, an
     * Integer, reads null instead.
     */
    public int getMobileType() {
        return mobileType;
    }

    public void setMobileType(int mobileType) {
        this.mobileType = mobileType;
    }
}
