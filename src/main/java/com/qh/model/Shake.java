/*
 * Holds an id, a shakeUserid that is trimmed on set, and the time of the shake.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Shake {
    private Integer id;

    private String shakeUserid;

    /**
     * fastjson uses this pattern for shakeTime when writing and when reading.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date shakeTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getShakeUserid() {
        return shakeUserid;
    }

    public void setShakeUserid(String shakeUserid) {
        this.shakeUserid = shakeUserid == null ? null : shakeUserid.trim();
    }

    public Date getShakeTime() {
        return shakeTime;
    }

    public void setShakeTime(Date shakeTime) {
        this.shakeTime = shakeTime;
    }
}
