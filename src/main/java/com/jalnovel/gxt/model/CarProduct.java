/*
 * Describes one product line: an int row id and a separate productId, display text, a category and
 * unit, a double price, and a purchase quantity.
 */
package com.jalnovel.gxt.model;

public class CarProduct {
	private int id;

	private int productId;

	private String name;

	private String pic;

	private String intro;

	private String date;

	private String cate;

	private String unit;

	/**
	 * A double, so sums of prices carry binary rounding; for example, 0.1 + 0.2 is not exactly
	 * 0.3.
	 */
	private double price;

	/**
	 * Defaults to 0 until set.
	 */
	private int buyNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}
}
