/*
 * Mutable bean for a product category: an Integer id, a name and one nested Links, each null until
 * set and stored as given with no checks.
 */
package com.qh.model;

/**
 * A product category.
 */
public class Product_type {
    private Integer id;

    private String name;

    private Links links;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }
}
