/*
 * Holds one delivery address: the recipient, phone and postcode, three region ids and the street
 * text, plus a selected flag.
 */
package com.jalnovel.gxt.model;

public class Address {
	private String id;

	private String consignee;

	private String phone;

	private String postcode;

	/**
	 * The three region ids are stored as strings, separate from the free-text address field.
	 */
	private String provanceId;

	private String cityId;

	private String areaId;

	private String address;

	/**
	 * Defaults to false until setSelected is called.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getProvanceId() {
		return provanceId;
	}

	public void setProvanceId(String provanceId) {
		this.provanceId = provanceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
