/*
 * Pairs a date string with an int count, and the count starts at 0.
 */
package com.jalnovel.gxt.model;

public class Work {
	private String date;

	private int workCount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWorkCount() {
		return workCount;
	}

	public void setWorkCount(int workCount) {
		this.workCount = workCount;
	}
}
