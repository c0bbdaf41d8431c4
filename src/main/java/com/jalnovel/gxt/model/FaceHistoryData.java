/*
 * Holds one shared static list of face history entries, which stays null until something assigns
 * it.
 */
package com.jalnovel.gxt.model;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceHistoryData {
	public static ArrayList<HashMap<String, Object>> faceHistoryList = null;
}
