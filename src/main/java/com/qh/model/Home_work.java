/*
 * Holds one record that links an hwMessageid string to school, class and subject numbers. The
 * Integer fields stay null until they are set.
 */
package com.qh.model;

public class Home_work {
    private Integer id;

    private String hwMessageid;

    private Integer hwSchool;

    private Integer hwClass;

    private Integer hwSubject;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getHwSchool() {
        return hwSchool;
    }

    public void setHwSchool(Integer hwSchool) {
        this.hwSchool = hwSchool;
    }

    public Integer getHwClass() {
        return hwClass;
    }

    public void setHwClass(Integer hwClass) {
        this.hwClass = hwClass;
    }

    public Integer getHwSubject() {
        return hwSubject;
    }

    public void setHwSubject(Integer hwSubject) {
        this.hwSubject = hwSubject;
    }

    public String getHwMessageid() {
        return hwMessageid;
    }

    /**
     * Only this setter trims, so " m1 " and "m1" are stored alike, and null stays null.
     */
    public void setHwMessageid(String hwMessageid) {
        this.hwMessageid = hwMessageid == null ? null : hwMessageid.trim();
    }
}
