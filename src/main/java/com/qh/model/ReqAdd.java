/*
 * Plain holder for rid, rmobile, rshortUrl, rsex and rname, with no trimming or checks in any
 * setter.
 */
package com.qh.model;

public class ReqAdd {
    private String rid;

    private String rmobile;

    private String rshortUrl;

    private Integer rsex;

    private String rname;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRmobile() {
        return rmobile;
    }

    public void setRmobile(String rmobile) {
        this.rmobile = rmobile;
    }

    public String getRshortUrl() {
        return rshortUrl;
    }

    public void setRshortUrl(String rshortUrl) {
        this.rshortUrl = rshortUrl;
    }

    /**
     * rsex is an Integer, so it reads null until it is set.
     */
    public Integer getRsex() {
        return rsex;
    }

    public void setRsex(Integer rsex) {
        this.rsex = rsex;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }
}
