/*
 * Holds an id, a vipUserid that is trimmed on set, and an openTime that fastjson formats and
 * parses with the annotated pattern.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Vip {
    private Integer id;

    private String vipUserid;

    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date openTime;



    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVipUserid() {
        return vipUserid;
    }

    public void setVipUserid(String vipUserid) {
        this.vipUserid = vipUserid == null ? null : vipUserid.trim();
    }

    public Date getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }
}
