/*
 * Records shake-history users in the shake table and keeps it small. Each insert first calls
 * keepTenData, which deletes every row except the ten with the highest ids, and only then adds the
 * new row. Readers either list all rows or count them, and rows can be removed by user id or all
 * at once.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.ShakeHistory;

import java.util.ArrayList;
import java.util.List;

public class ShakeDBHelper extends DBHelper {

	public ShakeDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 转义单引号，保证拼接的SQL字符串正确
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 往数据库插入一条数据
	 * 
	 * @param user_id
	 * @param user_name
	 * @param user_pic
	 * @param user_sex
	 * @param user_signature
	 * @param date
	 */
	public boolean insertNewShakeData(String user_id, String user_name, String user_pic, int user_sex, String user_signature, long date) {
		// 先将数据库保持在10条数据以内
		keepTenData();
		// user_sex is appended as a bare number, while the date is written inside quotes.
		String sql = "INSERT INTO shake (user_id,user_name,user_pic,user_sex,user_signature,date)VALUES('" + escapeSql(user_id) + "'," + "'" + escapeSql(user_name)
				+ "','" + escapeSql(user_pic) + "'," + user_sex + ",'" + escapeSql(user_signature) + "','" + date + "');";
		return execSql(sql);
	}

	/**
	 * 查询历史摇一摇数据
	 */
	public List<ShakeHistory> getAllShakeHistory() {
		// Positions 4 and 5 are skipped; only the id, user id, name, picture and the date at
		// position 6 are mapped into ShakeHistory.
		String sql = "SELECT * FROM shake";
		List<ShakeHistory> data = new ArrayList<ShakeHistory>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ShakeHistory sh = new ShakeHistory();
			sh.setId(cursor.getInt(0));
			sh.setUserId(cursor.getString(1));
			sh.setUserName(cursor.getString(2));
			sh.setUserPic(cursor.getString(3));
			sh.setDate(cursor.getLong(6));
			data.add(sh);
		}
		cursor.close();
		return data;
	}

	/**
	 * 查询历史摇一摇数据条数
	 */
	public int getShakeHistoryCount() {
		int shakeCount = 0;
		// count(id) yields a single row, so an empty table gives 0.
		String sql = "SELECT count(id) FROM shake";
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			shakeCount = cursor.getInt(0);
		}
		cursor.close();
		return shakeCount;
	}

	/**
	 * 根据联系人id，删除
	 * 
	 * @param id
	 */
	public boolean delContactById(String id) {
		// Removes every history row for that user id, not just one.
		String sql = "DELETE FROM shake WHERE user_id = '" + escapeSql(id) + "'";
		return execSql(sql);
	}

	/**
	 * 保持摇一摇数据表记录在10条以内
	 */
	public boolean keepTenData() {
		// The subquery picks the ten highest ids, so with 12 rows the two lowest ids are deleted,
		// and with ten or fewer rows nothing changes.
		String sql = "DELETE FROM shake WHERE id NOT IN (SELECT id FROM shake ORDER BY id DESC LIMIT 10)";
		return execSql(sql);
	}

	public boolean delAllData() {
		String sql = "delete from shake";
		return execSql(sql);
	}

}
