package com.qh.model;

/**
 * A mall advert: its picture and the product or web page it leads to.
 */
public class Advert {
    private Links links;

    /**
     * Integer, not int, so a missing recordId stays null instead of 0.
     */
    private Integer recordId;

    private String url;

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
