/*
 * Mutable holder for one configuration record: a numeric id, the configGroupid and configUserid
 * strings, and three setting strings, showTop, showNew and showNameType. Every String setter trims
 * surrounding whitespace and keeps null as null, so " 1 " is stored as "1".
 */
package com.qh.model;

public class Config_group {
    /**
     * Integer rather than int, so a record without an id reads null.
     */
    private Integer id;

    private String configGroupid;

    private String configUserid;

    private String showTop;

    private String showNew;

    private String showNameType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getConfigGroupid() {
        return configGroupid;
    }

    public void setConfigGroupid(String configGroupid) {
        this.configGroupid = configGroupid == null ? null : configGroupid.trim();
    }

    public String getConfigUserid() {
        return configUserid;
    }

    public void setConfigUserid(String configUserid) {
        this.configUserid = configUserid == null ? null : configUserid.trim();
    }

    public String getShowTop() {
        return showTop;
    }

    public void setShowTop(String showTop) {
        this.showTop = showTop == null ? null : showTop.trim();
    }

    public String getShowNew() {
        return showNew;
    }

    public void setShowNew(String showNew) {
        this.showNew = showNew == null ? null : showNew.trim();
    }

    public String getShowNameType() {
        return showNameType;
    }

    public void setShowNameType(String showNameType) {
        this.showNameType = showNameType == null ? null : showNameType.trim();
    }
}
