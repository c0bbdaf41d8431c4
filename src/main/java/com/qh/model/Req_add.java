package com.qh.model;

/**
 * A friend request: its id, the verify text and the requesting user.
 */
public class Req_add {
    private Integer id;

    private String text;

    /**
     * The requesting user. ReqAdd is a separate type from this class despite the close name.
     */
    private ReqAdd reqAdd;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ReqAdd getReqAdd() {
        return reqAdd;
    }

    public void setReqAdd(ReqAdd reqAdd) {
        this.reqAdd = reqAdd;
    }
}
