package com.qh.model;

/**
 * A picture in a user's album.
 */
public class Picture_list {
    /**
     * Only the picture id is mapped, as text.
     */
    private String picId;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
