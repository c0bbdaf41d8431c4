package com.qh.model;

/**
 * A province, city or area.
 */
public class Area {
    /**
     * Only name is mapped, and other keys in the reply are ignored.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
