/*
 * Mutable bean for a kind of voucher: an Integer id, a name, a picId and needCoin, its Double
 * cost. Every field starts null.
 */
package com.qh.model;

/**
 * A kind of voucher that points buy.
 */
public class Voucher_type {
    private Integer id;

    private String name;

    /**
     * Boxed Double, so a missing cost reads as null and must be checked before it is unboxed for
     * arithmetic.
     */
    private Double needCoin;

    private String picId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getNeedCoin() {
        return needCoin;
    }

    public void setNeedCoin(Double needCoin) {
        this.needCoin = needCoin;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
