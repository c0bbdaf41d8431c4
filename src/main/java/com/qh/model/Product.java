/*
 * Holds one product's fields as a plain mutable bean, with a getter and setter per field and no
 * checks or logic. Every field starts null, and each setter stores whatever it is given, null
 * included. Fastjson can read and write the bean through these accessors; addTime is the only
 * field with its own format. The single links and the two lists, childType and imgs, are kept by
 * reference, so changes made later to a list that was passed in or handed out show through the
 * bean.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * A product of the mall.
 */
public class Product {
    private Integer id;

    private String name;

    private String describes;

    /**
     * Boxed Double, so a missing price stays null; code that unboxes it for arithmetic must check
     * for null first.
     */
    private Double price;

    private Double expressMoney;

    private String unit;

    private String color;

    private String text;

    private String picId;

    /**
     * Fastjson writes this Date as text in the given year-month-day hour:minute:second pattern,
     * not as its default number of milliseconds.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date addTime;

    /**
     * Kept as free text rather than a boolean; the setter accepts any string.
     */
    private String enable;

    private Links links;

    private List<ChildType> childType;

    private List<Links> imgs;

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

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getExpressMoney() {
        return expressMoney;
    }

    public void setExpressMoney(Double expressMoney) {
        this.expressMoney = expressMoney;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public List<ChildType> getChildType() {
        return childType;
    }

    public void setChildType(List<ChildType> childType) {
        this.childType = childType;
    }

    public List<Links> getImgs() {
        return imgs;
    }

    public void setImgs(List<Links> imgs) {
        this.imgs = imgs;
    }
}
