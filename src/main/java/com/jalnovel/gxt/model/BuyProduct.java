/*
 * Pairs a product id and category with a purchase quantity. buyNumber starts at 0.
 */
package com.jalnovel.gxt.model;

public class BuyProduct {
	private String id;

	private String cate;

	private int buyNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}
}
