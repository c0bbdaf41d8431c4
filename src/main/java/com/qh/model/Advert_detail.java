/*
 * Holds an advert's title, bsnsName and body text as plain strings, with getters and setters that
 * store values unchecked; any field not set stays null.
 */
package com.qh.model;

/**
 * The detail of an advert.
 */
public class Advert_detail {
    private String advTitle;

    private String bsnsName;

    private String text;

    public String getAdvTitle() {
        return advTitle;
    }

    public void setAdvTitle(String advTitle) {
        this.advTitle = advTitle;
    }

    public String getBsnsName() {
        return bsnsName;
    }

    public void setBsnsName(String bsnsName) {
        this.bsnsName = bsnsName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
