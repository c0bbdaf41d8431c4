/*
 * Data holder for one list item, carrying a name, sort letters, pinyin, a level, an id, an image
 * path and selection and new-message flags. Each has a getter and setter, and nothing here sorts,
 * compares or checks values.
 */
package com.jalnovel.gxt.model;

public class SortModel {

	/**
	 * These are the two level values. The level starts as LEVEL_NOMAL, and setLevel takes any int
	 * without checking it against them.
	 */
	public static final int LEVEL_HIGHT = 0;
	public static final int LEVEL_NOMAL = 1;

	/**
	 * name and sortLetters have no initializer, so they stay null until set, unlike the other
	 * String fields, which start as empty strings.
	 */
	private String name;
	private String sortLetters;

	private int level = LEVEL_NOMAL;// 头部Item等级LEVEL_HIGHT,LEVEL_NOMAL

	/**
	 * Stays 0 until set.
	 */
	private long specialCode = 0;// 唯一性标志

	private String date = "";// 日期

	private String intro = "";// 介绍

	private boolean isHaveNewMsg = false;// 是否有新的消息

	private String headPortrail = "";// 头像路径

	private String id = "";// ID索引

	private boolean isSelected = false;// 是否被选中

	/**
	 * An int that stays 0 until set.
	 */
	private int defaultImageRes = 0;//默认图片

	private String pinyin = "";//拼音
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getSpecialCode() {
		return specialCode;
	}

	public void setSpecialCode(long specialCode) {
		this.specialCode = specialCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * The setters drop the is prefix: setHaveNewMsg writes isHaveNewMsg, and setSelected writes
	 * isSelected.
	 */
	public boolean isHaveNewMsg() {
		return isHaveNewMsg;
	}

	public void setHaveNewMsg(boolean isHaveNewMsg) {
		this.isHaveNewMsg = isHaveNewMsg;
	}

	public String getHeadPortrail() {
		return headPortrail;
	}

	public void setHeadPortrail(String headPortrail) {
		this.headPortrail = headPortrail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDefaultImageRes() {
		return defaultImageRes;
	}

	public void setDefaultImageRes(int defaultImageRes) {
		this.defaultImageRes = defaultImageRes;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	

}
