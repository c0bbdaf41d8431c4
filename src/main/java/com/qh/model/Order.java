/*
 * Holds one order: id, code, fees, the time it was added, status and its product lines. Values are
 * stored as given, with nothing computed or checked here, and totalFee is not derived from the
 * lines.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * An order with its products.
 */
public class Order {
    private String id;

    private String code;

    /**
     * Boxed Double, so a missing fee is null, and unboxing it into a double would throw
     * NullPointerException.
     */
    private Double totalFee;

    private Double expressFee;

    /**
     * Uses the same "yyyy-MM-dd HH:mm:ss" text form as the other models for fastjson.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date addTime;

    /**
     * Kept as a string; no values are defined in this class.
     */
    private String status;

    /**
     * Null rather than empty when the order has no lines set.
     */
    private List<Order_product> order_products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(Double totalFee) {
        this.totalFee = totalFee;
    }

    public Double getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(Double expressFee) {
        this.expressFee = expressFee;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Order_product> getOrder_products() {
        return order_products;
    }

    public void setOrder_products(List<Order_product> order_products) {
        this.order_products = order_products;
    }
}
