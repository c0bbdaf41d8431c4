/*
 * Holds a user's coin amounts together with the list of Integral_note entries. Amounts are kept as
 * Double, and setIntegralUserid trims its input.
 */
package com.qh.model;

import java.util.List;

public class Integral {
    private Integer id;

    private String integralUserid;

    private Double myCoin;

    private List<Integral_note> integral_notes;

    private Double myYoumi;

    private Double mySumCoin;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIntegralUserid() {
        return integralUserid;
    }

    public void setIntegralUserid(String integralUserid) {
        this.integralUserid = integralUserid == null ? null : integralUserid
                .trim();
    }

    public Double getMyCoin() {
        return myCoin;
    }

    public void setMyCoin(Double myCoin) {
        this.myCoin = myCoin;
    }

    public List<Integral_note> getIntegral_notes() {
        return integral_notes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this object.
     */
    public void setIntegral_notes(List<Integral_note> integral_notes) {
        this.integral_notes = integral_notes;
    }

    public Double getMyYoumi() {
        return myYoumi;
    }

    public void setMyYoumi(Double myYoumi) {
        this.myYoumi = myYoumi;
    }

    /**
     * Returns the total truncated toward zero by intValue, so 12.9 gives 12 and -2.7 gives -2; a
     * null total makes this throw NullPointerException.
     */
    public int getMySumCoin() {
        return mySumCoin.intValue();
    }

    public void setMySumCoin(Double mySumCoin) {
        this.mySumCoin = mySumCoin;
    }
}
