/*
 * Describes one group: id, name and picture as strings, an int type and member limit, a long
 * creation time, and the creator's id.
 */
package com.jalnovel.gxt.model;

public class Group {
	private String groupId;

	private String groupName;

	private String groupPic;

	private int groupType;

	/**
	 * Defaults to 0 until set.
	 */
	private int maxCount;

	/**
	 * A long value that defaults to 0 until setCreateTime is called.
	 */
	private long createTime;

	private String createUserId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
}
