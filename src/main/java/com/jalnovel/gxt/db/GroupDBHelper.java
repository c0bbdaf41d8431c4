/*
 * Reads and writes rows of the group_info table through execSql and the readable database
 * inherited from DBHelper. Inserts and deletes pass bound arguments to execSql. Each read appends
 * a WHERE clause to one shared column list and passes it to query, which maps each cursor row to a
 * Group in column order.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
public class GroupDBHelper extends DBHelper {

	/**
	 * The column order here fixes the cursor indexes that query reads, so both must change
	 * together. group_school_id is written on insert but never read back.
	 */
	private static final String SELECT = "SELECT group_id,type,group_pic,group_name,max_user_count,create_time,create_user FROM group_info ";

	public GroupDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 插入群
	 */
	public boolean insertNewGroup(String groupId, String schoolId, int type, String groupPic, String groupName,
			int maxCount, long createTime, String createUser) {
		String sql = "INSERT INTO group_info (group_id,group_school_id,type,group_pic,group_name,max_user_count,create_time,create_user) "
				+ "VALUES (?,?,?,?,?,?,?,?)";
		return execSql(sql, new Object[] { groupId, schoolId, type, groupPic, groupName, maxCount, createTime, createUser });
	}

	public boolean delGroup(String groupId) {
		return execSql("DELETE FROM group_info WHERE group_id = ?", new Object[] { groupId });
	}

	public boolean delAllGroup() {
		return execSql("DELETE FROM group_info");
	}

	/**
	 * If nothing matches, an empty Group is returned.
	 */
	public Group getGroupById(String groupId) {
		List<Group> list = query(SELECT + "WHERE group_id = ?", new String[] { groupId });
		return list.isEmpty() ? new Group() : list.get(0);
	}

	/**
	 * 某一类型的群
	 */
	public List<Group> getGroupList(String type) {
		return query(SELECT + "WHERE type = ?", new String[] { type });
	}

	/**
	 * 属于其中任一类型的群
	 */
	public List<Group> getGroupList(int[] types) {
		// Builds one placeholder per type. For example, types {1, 3} give "type IN (?,?)" with
		// args "1" and "3"; with no types the brackets stay empty.
		StringBuilder sb = new StringBuilder(SELECT + "WHERE type IN (");
		String[] args = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			sb.append(i == 0 ? "?" : ",?");
			// rawQuery binds String arguments only, so each int type is converted here.
			args[i] = String.valueOf(types[i]);
		}
		sb.append(")");
		return query(sb.toString(), args);
	}

	/**
	 * Returns an empty list when no row matches. The cursor is read to its end and then closed.
	 */
	private List<Group> query(String sql, String[] args) {
		List<Group> list = new ArrayList<Group>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Group g = new Group();
			g.setGroupId(cursor.getString(0));
			g.setGroupType(cursor.getInt(1));
			g.setGroupPic(cursor.getString(2));
			g.setGroupName(cursor.getString(3));
			g.setMaxCount(cursor.getInt(4));
			g.setCreateTime(cursor.getLong(5));
			g.setCreateUserId(cursor.getString(6));
			list.add(g);
		}
		cursor.close();
		return list;
	}
}
