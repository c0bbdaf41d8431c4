/*
 * Keeps contacts in the contact table, using level to tell the signed-in user's own row (level 0)
 * from other contacts (level 1). registerUser and insertContact both skip ids already present,
 * checked through checkContactIsExists, which keeps a contact_id from being stored twice through
 * them. Listing and bulk deletes filter on level, so the user's own row survives
 * delAllOtherContact and is hidden from getAllContact. A head-portrait change is written to both
 * contact and group_msg in one transaction.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.Friend;
import com.qh.model.ReqAdd;

import java.util.ArrayList;
import java.util.List;

public class ContactDBHelper extends DBHelper {

    public ContactDBHelper(Context context, String dbName) {
        super(context, dbName);
    }

    /**
     * Returns false both when the id already exists and when the insert fails.
     */
    public boolean registerUser(String id, String head, String name) {
        boolean result = false;

        // 当前用户是否已经存在
        if (!checkContactIsExists(id)) {
            String insertSql = "insert into contact (contact_id,head_portrait,name,level) values ("
                    + quote(id) + "," + quote(head) + "," + quote(name) + ",0)";
            result = execSql(insertSql);
        }

        return result;
    }

    /**
     * Removes only the level 0 rows that registerUser writes, leaving other contacts.
     */
    public boolean delUser() {
        String delSql = "delete from contact where level = 0";
        boolean flag = execSql(delSql);
        return flag;
    }

    /**
     * Inserts each request's sender as a level 1 contact; senders already stored are skipped, and
     * an empty list does nothing.
     */
    public void insertIfNotExists(List<ReqAdd> data) {
        for (ReqAdd r : data) {
            if (!checkContactIsExists(r.getRid())) {
                insertContact(r.getRid(), r.getRshortUrl(), r.getRname());
            }
        }
    }

    /**
     * 删除联系人
     */
    public boolean delContactById(String contactId) {
        String sql = "DELETE FROM contact WHERE contact_id = " + quote(contactId);
        return execSql(sql);
    }

    public boolean insertContact(String contactId, String head_portrait, String name) {
        boolean result = false;
        if (!checkContactIsExists(contactId)) {
            String sql = "INSERT INTO contact (contact_id,head_portrait,name,level)VALUES("
                    + quote(contactId) + "," + quote(head_portrait) + "," + quote(name) + ",1)";
            result = execSql(sql);
        }
        return result;
    }

    public boolean setContactIsRecent(String contactId) {
        return false;
    }

    /**
     * Uses count(*), which returns one row, so a missing contact gives 0 and false.
     */
    public boolean checkContactIsExists(String contactId) {
        boolean result = false;
        String sql = "SELECT count(*) FROM contact WHERE contact_id = " + quote(contactId);
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Always returns a Friend; if no row matches its fields stay unset, and intro and time are
     * filled with empty strings only when a row is found.
     */
    public Friend getContactById(String userId) {
        Friend f = new Friend();
        String sql = "SELECT * FROM contact WHERE contact_id = " + quote(userId);
        Cursor cursor = null;
        cursor = getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            /**
             * 0 id
             * 1 contact_id
             * 2 head_portrait
             * 3 name
             * 4 level
             */
            f.setId(cursor.getString(1));
            f.setImageUrl(cursor.getString(2));
            f.setName(cursor.getString(3));
            f.setIntro("");
            f.setTime("");
        }
        cursor.close();
        return f;
    }

    /**
     * Excludes level 0, so the signed-in user does not appear among their own contacts.
     */
    public List<Friend> getAllContact() {
        List<Friend> data = new ArrayList<Friend>();
        Cursor cursor = null;
        String sql = "SELECT * from contact where level <> 0";
        cursor = getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Friend f = new Friend();
            /**
             * 0 id
             * 1 contact_id
             * 2 head_portrait
             * 3 name
             * 4 level
             */
            f.setId(cursor.getString(1));
            f.setImageUrl(cursor.getString(2));
            f.setName(cursor.getString(3));
            f.setIntro("");
            f.setTime("");
            data.add(f);
        }
        cursor.close();
        return data;
    }

    /**
     * Both updates run through TranExecSQL, so if either fails neither change is kept and false is
     * returned.
     */
    public boolean updateAllTableUserHeadPortait(String userId,
                                                 String headPortrait) {
        String contact_sql = "UPDATE contact SET head_portrait = "
                + quote(headPortrait) + " WHERE contact_id = " + quote(userId);
        String group_sql = "UPDATE group_msg SET user_head_portrait = "
                + quote(headPortrait) + " WHERE user_id = " + quote(userId);

        List<String> sqlList = new ArrayList<String>();
        sqlList.add(group_sql);
        sqlList.add(contact_sql);

        return TranExecSQL(sqlList);
    }

    /**
     * Removes every contact, including the level 0 row.
     */
    public boolean delAllData() {
        String delSql = "delete from contact";
        boolean flag = execSql(delSql);
        return flag;
    }

    public boolean delAllOtherContact() {
        String delSql = "delete from contact where level <> 0";
        boolean flag = execSql(delSql);
        return flag;
    }

}
