/*
 * Holds one like: its id, the user's userid and the name to display. Getters and setters only,
 * with null for any unset field.
 */
package com.qh.model;

/**
 * A like on a moment.
 */
public class Praise {
    private Integer id;

    private String userid;

    private String userName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
