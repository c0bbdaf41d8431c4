/*
 * Keeps received advertisements in the ads table and splits them into unread and read lists by the
 * is_read text flag. insertAds always stores a new ad as unread ('0'); updateAdsStatus and
 * checkAdsIsReaded then work by the ad's ads_id, while delAdsById removes by the local row id.
 * Both list queries return newest rows first and map columns by position in the order DBConstant
 * defines. getLastAds turns the newest ad into a RecentContact entry.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.Advertiserment;
import com.jalnovel.gxt.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.DateUtil;

public class AdsDBHelper extends DBHelper {

    public AdsDBHelper(Context context, String dbName) {
        super(context, dbName);
    }

    public List<Advertiserment> getAllNoReadAds() {
        Cursor cursor = null;
        Advertiserment ads;
        String sql;
        List<Advertiserment> list = new ArrayList<Advertiserment>();
        // is_read is a TEXT column, so SQLite gives the literal 0 text affinity and it matches the
        // '0' that insertAds writes; order by id desc puts the latest insert first.
        sql = "select * from ads where is_read = 0 order by id desc";
        cursor = getWritableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ads = new Advertiserment();
            /**
             * 0 id
             * 1 ads_id
             * 2 ads_title
             * 3 intro_img_url
             * 4 intro
             * 5 date
             * 6 is_read
             * 7 integral
             * 8 from_id
             * 9 from_name
             */
            ads.setId(cursor.getInt(0));
            ads.setAds_id(cursor.getString(1));
            ads.setTitle(cursor.getString(2));
            ads.setImageUrl(cursor.getString(3));
            ads.setIntro(cursor.getString(4));
            ads.setDate(cursor.getString(5));
            // Only the exact text '1' counts as read; any other stored value gives false.
            if (cursor.getString(6).equals("1")) {
                ads.setRead(true);
            } else {
                ads.setRead(false);
            }
            // integral is stored as text and must parse as a number, as Double.valueOf throws
            // NumberFormatException otherwise; '12.5' gives 12.5.
            ads.setIntegral(Double.valueOf(cursor.getString(7)));
            ads.setFrom_id(cursor.getString(8));
            ads.setFrom_name(cursor.getString(9));

            list.add(ads);
        }
        cursor.close();
        return list;
    }

    /**
     * count(*) returns a single row, so count ends as that value, 0 when no ad is unread.
     */
    public int getNoReadAdsCount() {
        Cursor cursor = null;
        int count = 0;
        String sql = "select count(*) from ads where is_read = 0";
        cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Same mapping as getAllNoReadAds, for rows whose is_read is 1.
     */
    public List<Advertiserment> getAllReadedAds() {
        Cursor cursor = null;
        Advertiserment ads;
        String sql;
        List<Advertiserment> list = new ArrayList<Advertiserment>();
        sql = "select * from ads where is_read = 1 order by id desc";
        cursor = getWritableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ads = new Advertiserment();
            /**
             * 0 id
             * 1 ads_id
             * 2 ads_title
             * 3 intro_img_url
             * 4 intro
             * 5 date
             * 6 is_read
             * 7 integral
             * 8 from_id
             * 9 from_name
             */
            ads.setId(cursor.getInt(0));
            ads.setAds_id(cursor.getString(1));
            ads.setTitle(cursor.getString(2));
            ads.setImageUrl(cursor.getString(3));
            ads.setIntro(cursor.getString(4));
            ads.setDate(cursor.getString(5));
            if (cursor.getString(6).equals("1")) {
                ads.setRead(true);
            } else {
                ads.setRead(false);
            }
            ads.setIntegral(Double.valueOf(cursor.getString(7)));
            ads.setFrom_id(cursor.getString(8));
            ads.setFrom_name(cursor.getString(9));

            list.add(ads);
        }
        cursor.close();
        return list;
    }

    /**
     * The literal '0' written for is_read marks each new ad unread; integral is kept as text and
     * parsed back when the lists are read.
     */
    public boolean insertAds(String adsId, String title, String img_url, String intro, String date, String integral, String fromId, String fromName) {
        boolean result = false;
        String sql = "insert into ads (ads_id,ads_title,intro_img_url,intro,date,is_read,integral,from_id,from_name) " +
                "values (" + quote(adsId) + "," + quote(title) + "," + quote(img_url) + "," + quote(intro) + "," + quote(date) + ",'" + 0 + "'," + quote(integral) + "," + quote(fromId) + "," + quote(fromName) + ")";
        result = execSql(sql);
        return result;
    }

    /**
     * Matches the autoincrement row id, not ads_id, so it removes at most one row.
     */
    public boolean delAdsById(String id) {
        String delSql = "delete from ads where id = " + quote(id);
        return execSql(delSql);
    }

    /**
     * Updates every row with this ads_id; passing '1' moves an ad to the read list and '0' moves
     * it back.
     */
    public boolean updateAdsStatus(String adsId, String status) {
        boolean result = false;
        String sql = "UPDATE ads SET is_read = " + quote(status) + " WHERE ads_id = " + quote(adsId);
        result = execSql(sql);
        return result;

    }

    /**
     * True when at least one row with this ads_id has is_read = 1, false for an unknown id.
     */
    public boolean checkAdsIsReaded(String adsId) {
        boolean result = false;
        String sql = "SELECT count(id) FROM ads WHERE is_read = 1 AND ads_id = " + quote(adsId);
        Cursor cursor = null;
        int count = 0;
        cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Takes the row with the highest id, the latest inserted ad, and maps ads_id to contactId, the
     * title to msgContent and the date text to epoch milliseconds via DateUtil. On an empty table
     * the loop never runs and a RecentContact with unset fields is returned.
     */
    public RecentContact getLastAds() {
        String sql = "SELECT id,ads_id ,ads_title,date FROM ads ORDER BY id DESC LIMIT 1";
        Cursor cursor = null;
        cursor = getReadableDatabase().rawQuery(sql, null);
        RecentContact contact = new RecentContact();
        while (cursor.moveToNext()) {
            contact.setId(cursor.getInt(0));
            contact.setContactId(cursor.getString(1));
            contact.setMsgContent(cursor.getString(2));
            contact.setDate(DateUtil.getDateByFormat(cursor.getString(3), DateUtil.dateFormatYMDHMS).getTime());
        }
        cursor.close();
        return contact;
    }

    public boolean delAllData() {
        String sql = "DELETE FROM ads";
        return execSql(sql);
    }
}
