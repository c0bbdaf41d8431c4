/*
 * Holds one coin entry: its time, an amount, two type strings and running totals, tied to an
 * Integral through integralId. fastjson reads and writes time using the pattern on its annotation.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Integral_note {
    private Integer id;

    /**
     * The pattern runs year, month and day, then hour on a 24-hour clock, minute and second,
     * separated by dashes, a space and colons.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date time;

    private Double getCoin;

    private String type;

    private Double sumCoin;

    private Integer integralId;

    /**
     * A field named getType yields the accessors getGetType and setGetType. These are unrelated to
     * getType(), which returns the type field.
     */
    private String getType;

    private Double youmiSumCoin;

    private Double mySumCoin;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Double getGetCoin() {
        return getCoin;
    }

    public void setGetCoin(Double getCoin) {
        this.getCoin = getCoin;
    }

    public String getType() {
        return type;
    }

    /**
     * Only type is trimmed; getType is stored exactly as given.
     */
    public void setType(String type) {
        this.type = type == null ? null : type.trim();
    }

    public Double getSumCoin() {
        return sumCoin;
    }

    public void setSumCoin(Double sumCoin) {
        this.sumCoin = sumCoin;
    }

    public Integer getIntegralId() {
        return integralId;
    }

    public void setIntegralId(Integer integralId) {
        this.integralId = integralId;
    }

    public String getGetType() {
        return getType;
    }

    public void setGetType(String getType) {
        this.getType = getType;
    }

    public Double getYoumiSumCoin() {
        return youmiSumCoin;
    }

    public void setYoumiSumCoin(Double youmiSumCoin) {
        this.youmiSumCoin = youmiSumCoin;
    }

    public Double getMySumCoin() {
        return mySumCoin;
    }

    public void setMySumCoin(Double mySumCoin) {
        this.mySumCoin = mySumCoin;
    }
}
