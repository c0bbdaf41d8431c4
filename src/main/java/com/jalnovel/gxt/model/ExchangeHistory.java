/*
 * Records one exchange as four strings: voucher, score, date and code. Because score is text, any
 * arithmetic on it needs parsing first.
 */
package com.jalnovel.gxt.model;

public class ExchangeHistory {
	private String voucher;

	private String score;

	private String date;

	private String code;

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
