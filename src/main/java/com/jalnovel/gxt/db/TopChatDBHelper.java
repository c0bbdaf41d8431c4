/*
 * Tracks pinned chats as to_id rows in the top_chat table. insertTopChat does not look for an
 * existing row, so checkTopChatIsExist is how a caller learns whether an id is already pinned.
 * delTopChat removes every row with that id.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶置聊天
 */
public class TopChatDBHelper extends DBHelper {

	public TopChatDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 转义单引号，保证拼接的SQL字符串正确
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public List<String> getTopChatIdList() {
		String sql = "SELECT * FROM top_chat";
		List<String> list = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Only column 1 of each row is collected into the returned list.
			list.add(cursor.getString(1));
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询顶置聊天是否存在
	 */
	public boolean checkTopChatIsExist(String toID) {
		String sql = "SELECT count(id) FROM top_chat WHERE to_id = '" + escapeSql(toID) + "'";

		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		// Duplicate rows also count, so any nonzero count returns true.
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 插入顶置聊天
	 * 
	 * @param toID
	 */
	public boolean insertTopChat(String toID) {
		String sql = "INSERT INTO top_chat (to_id) VALUES ('" + escapeSql(toID) + "');";
		return execSql(sql);
	}

	/**
	 * 删除顶置聊天
	 * 
	 * @param toID
	 */
	public boolean delTopChat(String toID) {
		String sql = "DELETE FROM top_chat WHERE to_id = '" + escapeSql(toID) + "'";
		return execSql(sql);
	}

	public boolean delAllData() {
		// Removes every pinned chat.
		String sql = "delete from top_chat";
		return execSql(sql);
	}
}
