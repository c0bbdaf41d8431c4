/*
 * Stores and queries notification rows in the notice table. Every statement is built by string
 * concatenation, so text values pass through escapeSql and numeric values are appended bare.
 * Writers insert a notice, mark it read or collected, or delete it, and each returns the result of
 * execSql. Readers page notices by type, either newest notice_time first or by descending id
 * within a time window. They map each cursor row to a Notice by fixed column positions 0 to 8, so
 * they depend on the notice table's column order. getLastNotice instead builds a RecentContact
 * summary from the newest notice of one type.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.model.RecentContact;
import com.jalnovel.gxt.model.UploadData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息
 */
public class NoticeDBHelper extends DBHelper {

	public NoticeDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 转义单引号，保证拼接的SQL字符串正确
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted SQL literal, so it's
		// becomes it''s; a null argument returns null, which concatenation then writes as the text
		// null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 收藏消息
	 * 
	 * @param noticeID
	 * @param islike
	 */
	public boolean collectNotice(String noticeID, int islike) {
		// islike is written as given, so a notice only appears in getCollectNoticeList when the
		// value passed here is 1, matching that query's is_collect = 1 filter.
		String sql = "UPDATE notice SET is_collect = " + islike + " WHERE notice_id = '" + escapeSql(noticeID) + "'";
		return execSql(sql);
	}

	/**
	 * Matches by the notice_id string; the overload below matches by type and row id instead.
	 */
	public boolean updateNoticeStatus(int status, String id) {
		String sql = "UPDATE notice SET is_read = " + status + " where notice_id = '" + escapeSql(id) + "'";
		return execSql(sql);
	}

	/**
	 * 根据id，删除表中对应数据
	 * 
	 * @param deleteNoticeId
	 */
	public boolean deleteNoticeById(String deleteNoticeId) {
		String sql = "DELETE FROM notice WHERE notice_id = '" + escapeSql(deleteNoticeId) + "'";
		return execSql(sql);
	}

	/**
	 * Both conditions must hold, so a row id whose notice_type differs is left unchanged.
	 */
	public boolean updateNoticeStatus(int status, int noticeType, int id) {
		String sql = "UPDATE notice SET is_read = " + status + " where notice_type = " + noticeType + " AND id = " + id;
		return execSql(sql);
	}

	/**
	 * 插入数据
	 * 
	 * @param notice
	 */
	public boolean insertNewNotice(Notice notice) {
		// The column list and values are in the same order; is_read is stored as 1 or 0 from
		// isRead(), and is_collect starts at 0, so a new notice is not in the collected list until
		// collectNotice sets it.
		String sql = "INSERT INTO notice (notice_id,notice_type,notice_content,send_user_name,user_id,user_pic,is_read,notice_time,is_collect) "
				+ "VALUES ('"
				+ escapeSql(notice.getNotice_id())
				+ "',"
				+ notice.getNotice_type()
				+ ",'"
				+ escapeSql(notice.getNotice_content())
				+ "','"
				+ escapeSql(notice.getSend_user_name())
				+ "','"
				+ escapeSql(notice.getSend_user_id())
				+ "','"
				+ escapeSql(notice.getSend_user_pic())
				+ "',"
				+ (notice.isRead() ? 1 : 0) + "," + notice.getDate() + ",0)";
		return execSql(sql);
	}

	/**
	 * 获取通知列表
	 * 
	 * @param noticeType
	 * @param limitStart
	 * @param limitEnd
	 * @return 列表
	 */
	public List<Notice> getNoticeList(int noticeType, int limitStart, int limitEnd) {
		List<Notice> listData = new ArrayList<Notice>();
		// In SQLite, LIMIT a,b skips a rows and returns at most b, so limitEnd acts as a page
		// size: LIMIT 20,10 returns rows 21 to 30 of the newest-first order.
		String sql = "SELECT * FROM notice WHERE notice_type = " + noticeType + " ORDER BY notice_time DESC LIMIT " + limitStart + "," + limitEnd;
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);

		while (cursor.moveToNext()) {
			Notice no = new Notice();
			no.setId(cursor.getInt(0));
			no.setNotice_id(cursor.getString(1));
			no.setNotice_type(cursor.getInt(2));
			no.setNotice_content(cursor.getString(3));
			no.setSend_user_id(cursor.getString(4));
			no.setSend_user_name(cursor.getString(5));
			no.setSend_user_pic(cursor.getString(6));
			// Only a stored 1 reads as true; any other value reads as unread.
			no.setRead((cursor.getInt(7) == 1 ? true : false));
			no.setDate(cursor.getLong(8));
			listData.add(no);
		}

		cursor.close();
		return listData;
	}

	/**
	 * 获取收藏的通知列表
	 * 
	 * @param limitStart
	 * @param limitEnd
	 * @return 列表
	 */
	public List<Notice> getCollectNoticeList(int noticeType, int limitStart, int limitEnd) {
		List<Notice> listData = new ArrayList<Notice>();
		// Same paging as getNoticeList, restricted to rows whose is_collect is 1.
		String sql = "SELECT * FROM notice WHERE is_collect = 1 AND notice_type = " 
				+ noticeType + " ORDER BY notice_time DESC LIMIT " + limitStart + "," + limitEnd;
		
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);

		while (cursor.moveToNext()) {
			Notice no = new Notice();
			no.setId(cursor.getInt(0));
			no.setNotice_id(cursor.getString(1));
			no.setNotice_type(cursor.getInt(2));
			no.setNotice_content(cursor.getString(3));
			no.setSend_user_id(cursor.getString(4));
			no.setSend_user_name(cursor.getString(5));
			no.setSend_user_pic(cursor.getString(6));
			no.setRead((cursor.getInt(7) == 1 ? true : false));
			no.setDate(cursor.getLong(8));
			listData.add(no);
		}

		cursor.close();
		return listData;
	}

	/**
	 * 聊天列表右上角显示的未读消息数目
	 */
	public int getNoReadNoticeCount(int noticeType) {
		int count = 0;
		// count(id) returns exactly one row, so the loop runs once and no matching rows gives 0.
		String sql = "SELECT count(id) FROM notice WHERE is_read = 0 AND notice_type = " + noticeType;

		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 获取指定时间区间内的所有通知,start-end范围内
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public List<Notice> getNoticeByTime(long startTime, long endTime, int type, int start, int pageSize) {
		List<Notice> listData = new ArrayList<Notice>();
		// Both time bounds are inclusive, and rows are ordered by id descending rather than by
		// notice_time before the offset start and at most pageSize rows are taken.
		String sql = "SELECT * FROM notice WHERE notice_time >= " + startTime + " AND notice_time <= " 
				+ endTime + " AND notice_type = " 
				+ type + " ORDER BY id DESC LIMIT " + start + "," + pageSize;

		Cursor cursor = getReadableDatabase().rawQuery(sql, null);

		while (cursor.moveToNext()) {
			Notice no = new Notice();
			no.setId(cursor.getInt(0));
			no.setNotice_id(cursor.getString(1));
			no.setNotice_type(cursor.getInt(2));
			no.setNotice_content(cursor.getString(3));
			no.setSend_user_id(cursor.getString(4));
			no.setSend_user_name(cursor.getString(5));
			no.setSend_user_pic(cursor.getString(6));
			no.setRead((cursor.getInt(7) == 1 ? true : false));
			no.setDate(cursor.getLong(8));
			listData.add(no);
		}
		cursor.close();
		return listData;
	}

	/**
	 * 获取指定时间区间内的所有通知,start-end范围内
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public List<Notice> getNoticeByTime(long startTime, long endTime, int type) {
		List<Notice> listData = new ArrayList<Notice>();
		// Same inclusive window as the paged overload but with no ordering or limit, so every
		// matching row is returned.
		String sql = "SELECT * FROM notice WHERE notice_time >= " + startTime + " AND notice_time <= " + endTime + " AND notice_type = "
				+ type;

		Cursor cursor = getReadableDatabase().rawQuery(sql, null);

		while (cursor.moveToNext()) {
			Notice no = new Notice();
			no.setId(cursor.getInt(0));
			no.setNotice_id(cursor.getString(1));
			no.setNotice_type(cursor.getInt(2));
			no.setNotice_content(cursor.getString(3));
			no.setSend_user_id(cursor.getString(4));
			no.setSend_user_name(cursor.getString(5));
			no.setSend_user_pic(cursor.getString(6));
			no.setRead((cursor.getInt(7) == 1 ? true : false));
			no.setDate(cursor.getLong(8));
			listData.add(no);
		}
		cursor.close();
		return listData;
	}

	public RecentContact getLastNotice(String type) {
		// Unlike the other queries, the type is bound as a ? argument, so it needs no escaping.
		String sql = "SELECT * FROM notice WHERE notice_type = ? ORDER BY notice_time DESC LIMIT 1";
		Cursor cursor = getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(type) });
		// With no matching row the loop never runs, and an empty RecentContact is returned rather
		// than null.
		RecentContact rc = new RecentContact();
		while (cursor.moveToNext()) {
			rc.setId(cursor.getInt(0));
			// Column 3 holds the content as a JSON array of UploadData; the first element whose
			// type is text supplies msgContent, and if parsing yields null or there is no text
			// element, msgContent stays unset.
			List<UploadData> data = JSON.parseArray(cursor.getString(3), UploadData.class);
			for (int i = 0; data != null && i < data.size(); i++) {
				if (data.get(i).getType().equals("text")) {
					rc.setMsgContent(data.get(i).getData());
					break;
				}
			}
			// notice_id at column 1 becomes the contact id and notice_time at column 8 becomes the
			// date.
			rc.setContactId(cursor.getString(1));
			rc.setDate(cursor.getLong(8));
		}
		cursor.close();
		return rc;
	}

	public boolean delAllData() {
		// Removes every notice row regardless of type or collected state.
		String sql = "delete from notice";
		return execSql(sql);
	}
}
