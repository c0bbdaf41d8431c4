/*
 * Mutable bean of three text fields, name, picId and schoolUserid, with plain getters and setters
 * and no checks; each stays null until set, and there is no numeric id.
 */
package com.qh.model;

/**
 * A school as a favorite holds it.
 */
public class School {
    private String name;

    private String picId;

    private String schoolUserid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getSchoolUserid() {
        return schoolUserid;
    }

    public void setSchoolUserid(String schoolUserid) {
        this.schoolUserid = schoolUserid;
    }
}
