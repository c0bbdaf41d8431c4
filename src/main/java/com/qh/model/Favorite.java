/*
 * Holds one favorite. product, writeWithBLOBs and school are separate fields, and nothing in the
 * class makes sure only one of them is set, so readers must check which one is not null.
 */
package com.qh.model;

/**
 * A favorite: a product, a moment or a school.
 */
public class Favorite {
    /**
     * id is an Integer and recordId a String; both are kept, and either may be null when absent.
     */
    private Integer id;

    private String recordId;

    private Product product;

    /**
     * Holds the moment when the favorite is a moment.
     */
    private WriteWithBLOBs writeWithBLOBs;

    private School school;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public WriteWithBLOBs getWriteWithBLOBs() {
        return writeWithBLOBs;
    }

    public void setWriteWithBLOBs(WriteWithBLOBs writeWithBLOBs) {
        this.writeWithBLOBs = writeWithBLOBs;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }
}
