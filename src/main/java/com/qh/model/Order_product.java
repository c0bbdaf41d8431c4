/*
 * Holds one product line of an order: the product, its name, quantity, unit price, ptype, picture
 * url and picId, and orderId. All fields are boxed or strings, so any value not set is null.
 */
package com.qh.model;

/**
 * A product in an order; orderId stays null until it is reviewed.
 */
public class Order_product {
    private Integer productId;

    private String name;

    /**
     * Unboxing a null num or price into int or double throws NullPointerException, so check for
     * null first.
     */
    private Integer num;

    private Double price;

    /**
     * ptype is passed through as an opaque string.
     */
    private String ptype;

    private String url;

    private String picId;

    /**
     * Null means the line is not reviewed; nothing here sets it.
     */
    private String orderId;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
