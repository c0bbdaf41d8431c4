/*
 * Mutable bean for a delivery address. Contact name, mobile, code and street are text, while
 * province, city and area are Integer ids; every field is null until set, and no setter validates
 * its input.
 */
package com.qh.model;

/**
 * A delivery address.
 */
public class Take_address {
    private Integer id;

    private String name;

    /**
     * Kept as text, so any leading zeros in the value survive unchanged.
     */
    private String mobile;

    private String code;

    /**
     * These three ids are boxed Integers here, whereas User_address keeps the same three ids as
     * Strings, so copying between the two needs parsing or formatting.
     */
    private Integer provanceId;

    private Integer cityId;

    private Integer areaId;

    private String address;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getProvanceId() {
        return provanceId;
    }

    public void setProvanceId(Integer provanceId) {
        this.provanceId = provanceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
