/*
 * Holds a voucher's name, status and code as strings. Because status is free text, it is compared
 * by its string value.
 */
package com.jalnovel.gxt.model;

public class Voucher {
	private String voucherName;

	private String voucherStatus;

	private String voucherCode;

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public String getVoucherStatus() {
		return voucherStatus;
	}

	public void setVoucherStatus(String voucherStatus) {
		this.voucherStatus = voucherStatus;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
}
