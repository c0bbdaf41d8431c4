/*
 * Holds a type and data string pair, plus a helper that serializes a list of them into one JSON
 * array string with fastjson.
 */
package com.jalnovel.gxt.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class UploadData {
	private static final String TAG = UploadData.class.getName();
	String type = "";
	String data = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Builds the array by hand. Each element goes through JSON.toJSONString, and commas fall only
	 * between elements because of the i < size - 1 check. Two items give [{...},{...}] and an
	 * empty list gives []. A null list throws NullPointerException at data.size().
	 */
	public static String covertToJson(List<UploadData> data) {
		String jsonStr = "[";
		for (int i = 0; i < data.size(); i++) {
			jsonStr += JSON.toJSONString(data.get(i));
			if (i < data.size() - 1) {
				jsonStr += ",";
			}
		}
		jsonStr += "]";
		return jsonStr;
	}
}
