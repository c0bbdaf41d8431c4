package com.qh.model;

/**
 * A comment on a moment or a product.
 */
public class Comment {
    /**
     * Only the display name is mapped, with no user id.
     */
    private String userName;

    private String text;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
