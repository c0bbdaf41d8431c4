/*
 * Mutable bean for a user's address that holds province, city and area twice: once as a String id
 * and once as a nested Area object. Each setter writes only its own field, so an id and its Area
 * can disagree unless both are set together.
 */
package com.qh.model;

/**
 * A user's address: province, city and area ("-1" when unset) and the street.
 */
public class User_address {
    /**
     * A new instance holds null here, not "-1"; nothing in this class fills in a value.
     */
    private String provanceId;

    private Area provance;

    private String cityId;

    private Area city;

    private String areaId;

    private Area area;

    private String address;

    public String getProvanceId() {
        return provanceId;
    }

    public void setProvanceId(String provanceId) {
        this.provanceId = provanceId;
    }

    public Area getProvance() {
        return provance;
    }

    public void setProvance(Area provance) {
        this.provance = provance;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
