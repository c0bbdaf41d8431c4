/*
 * Mutable bean of 22 fields with plain getters and setters and no checks. Most fields are Strings,
 * including id and flag-like values such as enabled, isused and status. Only latitude, visitCount,
 * schoolId and isVip are numbers, and these four plus links are the only fields given starting
 * values. A setter called with null replaces those starting values like any other. The nested
 * userAddress and pictureLists stay null until they are set.
 */
package com.qh.model;

import java.util.List;

/**
 * A user as the server sends it and as it is saved on the device. A new User (logout saves one to clear the
 * saved user) holds zero numbers and an empty links, which UserSharedPreference.saveUser reads unchecked.
 */
public class User {
    /**
     * The id is a String here, while Product and the other beans use Integer ids, so compare it as
     * text.
     */
    private String id;

    private String mobileNumber;

    private String password;

    private String realName;

    private String sex;

    private String signature;

    private String enabled;

    /**
     * These flag-like fields are plain Strings, and no fixed set of allowed values is checked
     * anywhere in this class.
     */
    private String isused;

    private String mobileType;

    private String status;

    private Double latitude = 0.0;

    private Integer visitCount = 0;

    /**
     * schoolId is a number and schoolName is separate text; setting one never updates the other.
     */
    private Integer schoolId = 0;

    private Integer isVip = 0;

    /**
     * Each User builds its own Links, so two fresh Users never share one object; setLinks swaps
     * the reference rather than copying the contents.
     */
    private Links links = new Links();

    private String classesId;

    private String schoolName;

    private String codeType;

    private String resType;

    private String codeNames;

    /**
     * Left null on a new User, unlike links, so code that reaches into the address must check it
     * first.
     */
    private User_address userAddress;

    /**
     * Also null until set; no empty list is created for it.
     */
    private List<Picture_list> pictureLists;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIsused() {
        return isused;
    }

    public void setIsused(String isused) {
        this.isused = isused;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public Integer getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Integer schoolId) {
        this.schoolId = schoolId;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public String getClassesId() {
        return classesId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getCodeNames() {
        return codeNames;
    }

    public void setCodeNames(String codeNames) {
        this.codeNames = codeNames;
    }

    public User_address getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(User_address userAddress) {
        this.userAddress = userAddress;
    }

    public List<Picture_list> getPictureLists() {
        return pictureLists;
    }

    public void setPictureLists(List<Picture_list> pictureLists) {
        this.pictureLists = pictureLists;
    }
}
