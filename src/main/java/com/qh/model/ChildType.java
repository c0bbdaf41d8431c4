package com.qh.model;

/**
 * A variant of a product; each variant is a product of its own.
 */
public class ChildType {
    /**
     * Both fields are text, and id is not read as a number.
     */
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
