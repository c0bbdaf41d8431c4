/*
 * Holds a class id and name plus a selected flag that stays false until setSelected is called.
 */
package com.jalnovel.gxt.model;

public class SchoolClass {
	private String id;

	private String schoolClassName;

	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolClassName() {
		return schoolClassName;
	}

	public void setSchoolClassName(String schoolClassName) {
		this.schoolClassName = schoolClassName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
