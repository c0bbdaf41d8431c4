/*
 * Keeps one recent_contact row per contact id, holding the time of the latest exchange, and joins
 * it with message and contact tables to build the chat list. updateOrInsertRecentContact is the
 * write path: it counts existing rows for the id, then either moves the stored date forward or
 * inserts a new row. The two list queries then match only messages whose timestamp equals that
 * stored date. String values go through escapeSql because the SQL is built by concatenation.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.DLog;

/**
 * 最近联系人
 */
public class RecentContactDBHelper extends DBHelper {

	public RecentContactDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 转义单引号，保证拼接的SQL字符串正确
	 */
	private static String escapeSql(String value) {
		// Doubling single quotes keeps the id inside its quoted literal; null is passed through
		// and concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 删除by userId
	 * 
	 * @param userId
	 */
	public boolean delRecentContactByUserId(String userId) {
		String sql = "delete from recent_contact where contact_id = '" + escapeSql(userId) + "'";
		return execSql(sql);
	}

	/**
	 * 更新或者添加最近联系人
	 * 
	 * @param contact_id
	 * @param type
	 * @param date
	 */
	public void updateOrInsertRecentContact(String contact_id, int type, long date) {
		// The existence check and the write are separate statements; type is only used when a row
		// is inserted, so an existing row keeps its original type.
		if (checkRecentContactIsExsis(contact_id)) {
			updateRecentContact(contact_id, date);
		} else {
			insertNewRecentContact(contact_id, type, date);
		}
	}

	/**
	 * 获取最后聊天联系人
	 */
	public List<RecentContact> getLastChatContactList() {
		// A message joins a recent contact when its sender or receiver is that contact and its
		// date equals the contact's stored date, so only the message at that exact time appears;
		// contacts whose level is 0 are left out.
		String sql = "SELECT A.id,A.type,A.content,A.status,A.has_been_sent,B.type,B.contact_id,C.name,C.head_portrait,B.date FROM msg"
				+ " AS A,recent_contact AS B ,contact AS C " + "WHERE (A.from_id = B.contact_id OR A.to_id = B.contact_id) "
				+ "AND A.date = B.date AND B.contact_id = C.contact_id AND C.level <> 0 " + "ORDER BY B.date DESC";
		DLog.e(TAG, sql);
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		List<RecentContact> datas = new ArrayList<RecentContact>();
		while (cursor.moveToNext()) {
			RecentContact data = new RecentContact();
			// Indexes follow the SELECT list, not the table layout: position 5 is B.type and
			// position 9 is B.date.
			data.setId(cursor.getInt(0));
			data.setMsgType(cursor.getInt(1));
			data.setMsgContent(cursor.getString(2));
			data.setMsgStatus(cursor.getInt(3));
			data.setMsgHssBeenSent(cursor.getInt(4));
			data.setContactType(cursor.getInt(5));
			data.setContactId(cursor.getString(6));
			data.setContactName(cursor.getString(7));
			data.setContactHeadPortrait(cursor.getString(8));
			data.setDate(cursor.getLong(9));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获得最后聊天群组群信息
	 * 
	 */
	public List<RecentContact> getLastChatGroupContactList() {
		// Group rows join group_msg on user_msg_time equal to the stored date, take the id from
		// the message's group_id, and take the name and picture from group_info.
		String sql = "SELECT A.id,A.user_msg_type,A.user_msg_content,A.msg_status,A.has_been_sent,B.type,A.group_id,C.group_name,C.group_pic,B.date FROM "
				+ "group_msg"
				+ " AS A,"
				+ "recent_contact"
				+ " AS B ,"
				+ "group_info"
				+ " AS C WHERE A.user_msg_time = B.date AND B.contact_id = C.group_id ORDER BY B.date DESC";
		DLog.e(TAG, sql);
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		List<RecentContact> datas = new ArrayList<RecentContact>();
		while (cursor.moveToNext()) {
			RecentContact data = new RecentContact();
			data.setId(cursor.getInt(0));
			data.setMsgType(cursor.getInt(1));
			data.setMsgContent(cursor.getString(2));
			data.setMsgStatus(cursor.getInt(3));
			data.setMsgHssBeenSent(cursor.getInt(4));
			data.setContactType(cursor.getInt(5));
			data.setContactId(cursor.getString(6));
			data.setContactName(cursor.getString(7));
			data.setContactHeadPortrait(cursor.getString(8));
			data.setDate(cursor.getLong(9));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 更新最近联系人时间
	 * 
	 * @param contact_id
	 * @param date
	 */
	private boolean updateRecentContact(String contact_id, long date) {
		// The date < condition only moves the date forward: with a stored date of 200, a call with
		// 150 changes nothing, while a call with 250 replaces it.
		String sql = "UPDATE recent_contact SET date = " + date + " where contact_id = '" + escapeSql(contact_id) + "'  AND date < " + date;
		return execSql(sql);
	}

	/**
	 * 判断最近联系人是否存在
	 * 
	 * @param contact_id
	 */
	private boolean checkRecentContactIsExsis(String contact_id) {
		int count = 0;
		String sql = "select count(contact_id) from recent_contact where contact_id = '" + escapeSql(contact_id) + "'";
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		// Any count above zero counts as existing, so duplicate rows for one id still return true.
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 添加最近联系人
	 * 
	 * @param contact_id
	 * @param type
	 * @param date
	 */
	private boolean insertNewRecentContact(String contact_id, int type, long date) {
		String sql = "INSERT INTO recent_contact (contact_id,type,date)VALUES " + "('" + escapeSql(contact_id) + "'," + type + "," + date + ")";
		return execSql(sql);
	}

	public boolean delAllData() {
		// Clears all recent contacts, group and individual alike.
		String sql = "DELETE FROM recent_contact";
		return execSql(sql);
	}

}
