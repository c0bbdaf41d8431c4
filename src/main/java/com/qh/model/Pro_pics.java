/*
 * Links a picture id string to a product id and carries a list of Links. setProPicsPicsid trims
 * its input and keeps null as null.
 */
package com.qh.model;

import java.util.List;

public class Pro_pics {
    private Integer id;

    private String proPicsPicsid;

    private Integer proPicsProductid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProPicsPicsid() {
        return proPicsPicsid;
    }

    public void setProPicsPicsid(String proPicsPicsid) {
        this.proPicsPicsid = proPicsPicsid == null ? null : proPicsPicsid
                .trim();
    }

    public Integer getProPicsProductid() {
        return proPicsProductid;
    }

    public void setProPicsProductid(Integer proPicsProductid) {
        this.proPicsProductid = proPicsProductid;
    }

    private List<Links> llinks;

    public List<Links> getLlinks() {
        return llinks;
    }

    /**
     * Stores the caller's list itself; no copy is made here.
     */
    public void setLlinks(List<Links> llinks) {
        this.llinks = llinks;
    }

}
