/*
 * Stores and reads group chat messages in the group_msg table and maps rows to ChatMsg objects. An
 * insert uses a compiled statement so it can return the new row id, which later calls use to
 * update read or send state or to delete one message. Each read goes through the shared SELECT,
 * which filters by group and drops type 4 rows, and then through query for the column-to-field
 * mapping.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalnovel.gxt.widget.chat.entity.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息。msg_status: 0 未读, 1 已读; has_been_sent: 1 发送成功, 0 发送失败。
 * Type 4 rows only track a pinned group for the recent list and are not chat messages.
 */
public class GroupMsgDBHelper extends DBHelper {

	/**
	 * The group_id placeholder is the first argument, so callers pass groupId before any others.
	 * Appended clauses must start with AND or ORDER BY because the WHERE is already open.
	 */
	private static final String SELECT = "SELECT id,group_id,user_id,user_head_portrait,user_name,user_msg_type,"
			+ "user_msg_content,user_msg_time,has_been_sent FROM group_msg WHERE group_id = ? AND user_msg_type <> 4 ";

	public GroupMsgDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 插入一条群消息
	 *
	 * @return 新消息的id
	 */
	public int insertNewGroupMsg(String groupId, String userId, String headPortrait, String userName, int msgType,
			String content, long time, int hasBeenSent, int msgStatus) {
		SQLiteStatement st = getWritableDatabase().compileStatement("INSERT INTO group_msg (group_id,user_id,user_head_portrait,"
				+ "user_name,user_msg_type,user_msg_content,user_msg_time,has_been_sent,msg_status) VALUES (?,?,?,?,?,?,?,?,?)");
		// bindString does not accept null, so every string argument here must be non-null.
		st.bindString(1, groupId);
		st.bindString(2, userId);
		st.bindString(3, headPortrait);
		st.bindString(4, userName);
		st.bindLong(5, msgType);
		st.bindString(6, content);
		st.bindLong(7, time);
		st.bindLong(8, hasBeenSent);
		st.bindLong(9, msgStatus);
		// executeInsert returns the new rowid as a long, cast to int here, or -1 if the insert
		// failed.
		int id = (int) st.executeInsert();
		st.close();
		return id;
	}

	public boolean updateGroupMsgReadStatus(int status, int id) {
		return execSql("UPDATE group_msg SET msg_status = ? WHERE id = ?", new Object[] { status, id });
	}

	/**
	 * 更新阅读状态的SQL，供TranExecSQL批量执行
	 */
	public String getUpdateGroupMsgReadStatusSql(int status, int id) {
		return "UPDATE group_msg SET msg_status = " + status + " WHERE id = " + id;
	}

	/**
	 * 更新发送状态和时间。The group's recent_contact date follows the message, so that the recent
	 * list (joined on user_msg_time = recent_contact.date) shows the sent message.
	 */
	public boolean updateGroupMsgSendStatus(boolean isSuccess, String msgId, long time) {
		boolean result = execSql("UPDATE group_msg SET has_been_sent = ?, user_msg_time = ? WHERE id = ?",
				new Object[] { isSuccess ? 1 : 0, time, msgId });
		// Runs after the message update and only moves the date forward. For example, a
		// recent_contact date of 100 with a send time of 150 becomes 150, while a send time of 90
		// leaves it at 100. Its result is not part of the return value.
		execSql("UPDATE recent_contact SET date = ? WHERE contact_id = (SELECT group_id FROM group_msg WHERE id = ?) AND date < ?",
				new Object[] { time, msgId, time });
		return result;
	}

	/**
	 * 群聊天记录，按时间倒序分页
	 *
	 * @param start 偏移
	 * @param size 条数
	 */
	public List<ChatMsg> getGroupMsg(int start, int size, String groupId) {
		// LIMIT ?,? means offset then count. For example, start 20 and size 10 skip the 20 newest
		// messages and return the next 10; id DESC orders messages that share a time.
		return query(SELECT + "ORDER BY user_msg_time DESC, id DESC LIMIT ?,?",
				new String[] { groupId, String.valueOf(start), String.valueOf(size) });
	}

	/**
	 * 该群的全部未读消息，按时间顺序
	 */
	public List<ChatMsg> getNoReadGroupMsg(String groupId) {
		// Ascending order here, unlike the paged history, gives unread messages oldest first.
		return query(SELECT + "AND msg_status = 0 ORDER BY user_msg_time, id", new String[] { groupId });
	}

	public boolean deleteMsgByGroupId(String groupId) {
		return execSql("DELETE FROM group_msg WHERE group_id = ?", new Object[] { groupId });
	}

	public boolean delMsgById(String id) {
		return execSql("DELETE FROM group_msg WHERE id = ?", new Object[] { id });
	}

	public boolean delAllData() {
		return execSql("DELETE FROM group_msg");
	}

	private List<ChatMsg> query(String sql, String[] args) {
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			ChatMsg cm = new ChatMsg();
			cm.setMsgId(cursor.getString(0));
			cm.setToId(cursor.getString(1));
			cm.setFromId(cursor.getString(2));
			cm.setHeadImage(cursor.getString(3));
			cm.setSendName(cursor.getString(4));
			cm.setMsgType(cursor.getInt(5));
			cm.setMsg(cursor.getString(6));
			cm.setTime(cursor.getLong(7));
			cm.setSendSuccess(cursor.getInt(8) == 1);
			list.add(cm);
		}
		cursor.close();
		return list;
	}
}
