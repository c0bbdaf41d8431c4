/*
 * Holds a school's id, a separate collectId, its name and its picture, all strings that default to
 * null.
 */
package com.jalnovel.gxt.model;

public class School {
	private String id;

	private String collectId;

	private String name;

	private String pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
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
}
