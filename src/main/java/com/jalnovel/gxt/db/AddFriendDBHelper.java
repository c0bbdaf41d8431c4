/*
 * Stores and reads friend requests in the add_friend table, one row per request, through SQL built
 * with quote() and run by the inherited execSql. Requests go in with the read state the caller
 * gives and are later marked read all at once, while getNoReadCount counts rows whose read_status
 * is still 0. Reads map columns by position, so they depend on the column order set by
 * DBConstant.getCreateAddFriendTableSql.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class AddFriendDBHelper extends DBHelper {

    public AddFriendDBHelper(Context context, String dbName) {
        super(context, dbName);
    }

    /**
     * Every value is quoted as text; status and read_status are INTEGER columns, so SQLite stores
     * numeric text such as '0' as the integer 0, which getNoReadCount then matches.
     */
    public boolean insertAddFriend(String reqId, String contactId, String phone, String head_portrait, String name, String sex, String verifyInfo,
                                   String status, String readState) {
        String sql = "INSERT INTO add_friend (req_id,contact_id,phone,head_portrait,name,sex,verify_info,status,read_status) VALUES (" + quote(reqId) + "," +
                quote(contactId) + "," + quote(phone) + "," + quote(head_portrait) + "," + quote(name) + "," + quote(sex) + "," + quote(verifyInfo) + "," + quote(status) + "," + quote(readState) + ")";

        return execSql(sql);
    }

    public boolean updateAddFriendStatus(String status, String reqId) {
        String sql = "UPDATE add_friend SET status = " + quote(status) + " where req_id = " + quote(reqId);
        return execSql(sql);
    }

    /**
     * Has no WHERE clause, so every request row becomes read and getNoReadCount drops to 0.
     */
    public boolean updateReadStatus() {
        String sql = "UPDATE add_friend SET read_status = 1";
        return execSql(sql);
    }

    public List<Friend> getAllAddFriendData() {
        String sql = "SELECT * from add_friend";
        Cursor cursor = null;
        List<Friend> listData = new ArrayList<Friend>();

        cursor = getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Friend f = new Friend();
            /**
             * 0 id
             * 1 req_id
             * 2 contact_id
             * 3 phone
             * 4 head_portrait
             * 5 name
             * 6 sex
             * 7 verify_info
             * 8 status
             * 9 read_status
             */
            f.setReqId(cursor.getString(1));
            // The requester's contact_id, not the row id, becomes the Friend id.
            f.setId(cursor.getString(2));
            f.setPhone(cursor.getString(3));
            f.setImageUrl(cursor.getString(4));
            f.setName(cursor.getString(5));
            f.setSex(cursor.getString(6));
            f.setIntro(cursor.getString(7));
            f.setState(cursor.getInt(8));
            f.setRead_status(cursor.getInt(9));
            listData.add(f);
        }
        cursor.close();

        return listData;
    }

    /**
     * count(*) always yields one row, so the loop reads it once; an empty table gives 0.
     */
    public int getNoReadCount() {
        int c = 0;
        Cursor cursor = null;
        String sql = "select count(*) from add_friend where read_status = 0";

        cursor = getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            c = cursor.getInt(0);
        }
        cursor.close();

        return c;
    }

    public boolean deleteAllData() {
        String sql = "delete from add_friend";
        return execSql(sql);
    }

}
