/*
 * Stores one-to-one chat messages in the msg table and reads them back as ChatMsg lists. Writes go
 * through a compiled insert statement or the inherited execSql. Each read builds on the shared
 * SELECT column list and passes through query, which maps cursor columns by position and marks
 * whether the current user sent each message. setMsgSendStatus updates the message and then, as a
 * separate statement, moves the conversation's recent_contact date forward.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalnovel.gxt.widget.chat.entity.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊消息。status: 0 未读, 1 已读; has_been_sent: 1 发送成功, 0 发送失败。
 */
public class MsgDBHelper extends DBHelper {

	/**
	 * The sender's head portrait comes from the contact table (the user's own row has level 0).
	 */
	private static final String SELECT = "SELECT id,type,content,status,from_id,to_id,has_been_sent,date,"
			+ "(SELECT head_portrait FROM contact WHERE contact_id = msg.from_id) FROM msg ";

	/**
	 * Matches messages in either direction between two ids, so callers bind four arguments in the
	 * pattern a, b, b, a: for contact 7 and user 3 the order is 7, 3, 3, 7.
	 */
	private static final String CHAT_WITH = "((from_id = ? AND to_id = ?) OR (from_id = ? AND to_id = ?))";

	public MsgDBHelper(Context context, String name) {
		super(context, name);
	}

	/**
	 * 插入一条未读消息
	 *
	 * @return 新消息的id
	 */
	public int insertNoReadMsg(int type, String content, String fromId, String toId, long date) {
		// The row is stored as unread (status 0) and sent (has_been_sent 1). content, fromId and
		// toId must be non-null, because SQLiteStatement.bindString rejects null.
		SQLiteStatement st = getWritableDatabase().compileStatement(
				"INSERT INTO msg (type,content,status,from_id,to_id,has_been_sent,date) VALUES (?,?,0,?,?,1,?)");
		st.bindLong(1, type);
		st.bindString(2, content);
		st.bindString(3, fromId);
		st.bindString(4, toId);
		st.bindLong(5, date);
		// executeInsert returns the new rowid as a long, and it is narrowed to int for the caller.
		int id = (int) st.executeInsert();
		st.close();
		return id;
	}

	/**
	 * 插入一条消息，阅读状态和发送状态由调用者给出
	 */
	public boolean insertReadMsg(int type, String content, int status, String fromId, String toId, int hasBeenSent, long date) {
		String sql = "INSERT INTO msg (type,content,status,from_id,to_id,has_been_sent,date) VALUES (?,?,?,?,?,?,?)";
		// Values are bound in column order. Unlike insertNoReadMsg, this returns execSql's boolean
		// rather than the new id.
		return execSql(sql, new Object[] { type, content, status, fromId, toId, hasBeenSent, date });
	}

	public boolean setMsgReadStatus(int id) {
		return execSql("UPDATE msg SET status = 1 WHERE id = ?", new Object[] { id });
	}

	public boolean setMsgReadStatus(String id) {
		// Integer.parseInt throws NumberFormatException for a null or non-numeric id before any
		// SQL runs.
		return setMsgReadStatus(Integer.parseInt(id));
	}

	/**
	 * 标记已读的SQL，供TranExecSQL批量执行
	 */
	public String getUpdateMsgReadStatusSql(String msgId) {
		// The id is joined into the SQL text rather than bound. Parsing it to an int first means
		// only a decimal number reaches the statement, and a non-numeric msgId throws before the
		// string is built.
		return "UPDATE msg SET status = 1 WHERE id = " + Integer.parseInt(msgId);
	}

	/**
	 * 更新发送状态和时间。The recent_contact date of the receiver follows the message, so that
	 * the recent list (joined on msg.date = recent_contact.date) shows the sent message.
	 */
	public boolean setMsgSendStatus(boolean isSuccess, int id, long date) {
		boolean result = execSql("UPDATE msg SET has_been_sent = ?, date = ? WHERE id = ?",
				new Object[] { isSuccess ? 1 : 0, date, id });
		// The subquery finds the message's receiver. The date < ? guard only moves recent_contact
		// forward, so an older send time never overwrites a newer entry. The outcome of this
		// update is ignored: the method returns only the msg update's result.
		execSql("UPDATE recent_contact SET date = ? WHERE contact_id = (SELECT to_id FROM msg WHERE id = ?) AND date < ?",
				new Object[] { date, id, date });
		return result;
	}

	/**
	 * 与某联系人的聊天记录，按时间倒序分页
	 *
	 * @param start 偏移
	 * @param size 条数
	 */
	public List<ChatMsg> getChatMsgList(int start, int size, String toId, String userId) {
		// Newest first, with id breaking ties so messages in the same second keep a fixed order.
		// SQLite reads LIMIT ?,? as offset then count, so start 20 and size 20 give rows 21 to 40.
		String sql = SELECT + "WHERE " + CHAT_WITH + " ORDER BY date DESC, id DESC LIMIT ?,?";
		// The arguments follow CHAT_WITH's a, b, b, a pattern, then the offset and count as
		// strings. userId is also handed to query so it can tag each row's direction.
		return query(sql, new String[] { toId, userId, userId, toId, String.valueOf(start), String.valueOf(size) }, userId);
	}

	/**
	 * 该联系人发来的未读消息，按时间倒序分页
	 */
	public List<ChatMsg> getNoReadMsg(int start, int size, String toId, String userId) {
		// Only messages sent from toId to userId that are still at status 0 are returned.
		String sql = SELECT + "WHERE from_id = ? AND to_id = ? AND status = 0 ORDER BY date DESC, id DESC LIMIT ?,?";
		return query(sql, new String[] { toId, userId, String.valueOf(start), String.valueOf(size) }, userId);
	}

	/**
	 * 该联系人发来的全部未读消息，按时间顺序
	 */
	public List<ChatMsg> getNoReadMsg(String toId, String userId) {
		// Oldest first, with no paging, so every unread message from this contact is returned at
		// once.
		String sql = SELECT + "WHERE from_id = ? AND to_id = ? AND status = 0 ORDER BY date, id";
		return query(sql, new String[] { toId, userId }, userId);
	}

	public boolean delMsgById(String id) {
		return execSql("DELETE FROM msg WHERE id = ?", new Object[] { id });
	}

	/**
	 * 删除与指定联系人的全部聊天记录
	 */
	public boolean delAppointContactMsg(String contactId, String userId) {
		// Removes both directions of this one conversation and leaves messages with other contacts
		// alone.
		return execSql("DELETE FROM msg WHERE " + CHAT_WITH, new Object[] { contactId, userId, userId, contactId });
	}

	public boolean delAllData() {
		return execSql("DELETE FROM msg");
	}

	/**
	 * Column indexes follow SELECT: 0 id, 1 type, 2 content, 3 status (not read here), 4 from_id,
	 * 5 to_id, 6 has_been_sent, 7 date, and 8 the head portrait from the subquery, which is null
	 * when no contact row matches.
	 */
	private List<ChatMsg> query(String sql, String[] args, String userId) {
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			ChatMsg cm = new ChatMsg();
			cm.setMsgId(cursor.getString(0));
			cm.setMsgType(cursor.getInt(1));
			cm.setMsg(cursor.getString(2));
			cm.setFromId(cursor.getString(4));
			cm.setToId(cursor.getString(5));
			// Any has_been_sent value other than 1 counts as not sent.
			cm.setSendSuccess(cursor.getInt(6) == 1);
			cm.setTime(cursor.getLong(7));
			cm.setHeadImage(cursor.getString(8));
			// A message is MSG_FROM_ME only when its from_id equals the userId passed in. Every
			// other sender counts as MSG_FROM_OTHER.
			cm.setMsg_from(cm.getFromId().equals(userId) ? ChatMsg.MSG_FROM_ME : ChatMsg.MSG_FROM_OTHER);
			list.add(cm);
		}
		cursor.close();
		return list;
	}
}
