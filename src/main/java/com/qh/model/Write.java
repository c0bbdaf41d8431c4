/*
 * Mutable bean for one moment: the author's id, name and picture id, a write time, and the Praise
 * and Comment lists held by reference. Two fields behave differently from the rest. praise is a
 * primitive boolean, so it starts false, and show starts true. Both therefore have a value before
 * any setter runs, while every other field starts null.
 */
package com.qh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * A moment; praise and praiseId tell whether the current user likes it.
 */
public class Write {
    private Integer id;

    private String writeUserid;

    private String writeName;

    private String writePicId;

    /**
     * Fastjson writes this Date as text in the given pattern rather than as milliseconds.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date writeTime;

    private List<Praise> praises;

    private List<Comment> comments;

    /**
     * Primitive boolean, so it is false until set, and its getter is isPraise rather than
     * getPraise.
     */
    private boolean praise;

    /**
     * Text id kept beside the praise flag. setPraise and setPraiseId are independent, so a caller
     * that changes one must update the other to keep the pair matched.
     */
    private String praiseId;

    /**
     * Shown unless the list hides it.
     */
    private boolean show = true;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWriteUserid() {
        return writeUserid;
    }

    public void setWriteUserid(String writeUserid) {
        this.writeUserid = writeUserid;
    }

    public String getWriteName() {
        return writeName;
    }

    public void setWriteName(String writeName) {
        this.writeName = writeName;
    }

    public String getWritePicId() {
        return writePicId;
    }

    public void setWritePicId(String writePicId) {
        this.writePicId = writePicId;
    }

    public Date getWriteTime() {
        return writeTime;
    }

    public void setWriteTime(Date writeTime) {
        this.writeTime = writeTime;
    }

    public List<Praise> getPraises() {
        return praises;
    }

    public void setPraises(List<Praise> praises) {
        this.praises = praises;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public String getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(String praiseId) {
        this.praiseId = praiseId;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
