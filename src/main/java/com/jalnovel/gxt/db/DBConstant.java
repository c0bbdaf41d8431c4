/*
 * Holds the table names and the CREATE TABLE statements for the app's SQLite database, which
 * DBHelper runs on creation and after each version upgrade. Every statement uses IF NOT EXISTS, so
 * running it against a database that already has the table changes nothing. The column order
 * written here is what the helpers' positional cursor reads rely on, so reordering columns means
 * updating those getInt and getString indices. Apart from car, each table marks its columns NOT
 * NULL, so an insert must supply every column except the autoincrement id.
 */
package com.jalnovel.gxt.db;

public class DBConstant {

    /**
     * Table names, used by DBHelper when dropping tables; the create statements spell the same
     * names out directly.
     */
    public static final String TABLE_CAR = "car";//购物车
    public static final String TABLE_MSG = "msg";
    public static final String TABLE_CONTACT = "contact";//联系人
    public static final String TABLE_ADD_FRIEND = "add_friend";//添加好友请求表
    public static final String TABLE_ADS = "ads";//广告表
    public static final String TABLE_GROUP = "group_info";//群信息表
    public static final String TABLE_GROUP_MSG = "group_msg";//群消息
    public static final String TABLE_RECENT_CONTACT = "recent_contact";//最近联系表
    public static final String TABLE_NOTICE = "notice";//通知消息
    public static final String TABLE_SHAKE = "shake";//摇晃列表
    public static final String TABLE_TOPCHAT = "top_chat";//置顶列表

    /**
     * Column names for the car table, used by getCreateCarTableSql; the helpers' SQL writes the
     * same names as literals.
     */
    public static final String CAR_ID = "id";
    public static final String CAR_PRODUCT_ID = "p_id";
    public static final String CAR_PRODUCT_NAME = "p_name";
    public static final String CAR_PRODUCT_PIC = "p_pic";
    public static final String CAR_PRODUCT_PRICE = "p_price";
    public static final String CAR_PRODUCT_UNIT = "p_unit";
    public static final String CAR_PRODUCT_CATE = "p_cate";
    public static final String CAR_PRODUCT_INTRO = "p_intro";
    public static final String CAR_PRODUCT_DATE = "p_date";
    public static final String CAR_PRODUCT_BUY_NUMBER = "p_buy_number";


    /**
     * Column order here fixes the indices CarDBHelper.getAll reads, e.g. p_intro at 4 and p_price
     * at 8; unlike the other tables no column is NOT NULL.
     */
    public static String getCreateCarTableSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists car");
        sb.append("(");
        sb.append(CAR_ID + " integer primary key autoincrement,");
        sb.append(CAR_PRODUCT_ID + " integer,");
        sb.append(CAR_PRODUCT_NAME + " varchar(50),"); // 产品名称
        sb.append(CAR_PRODUCT_PIC + " text,"); // 图片地址
        sb.append(CAR_PRODUCT_INTRO + " text,"); // 产品介绍
        sb.append(CAR_PRODUCT_DATE + " varchar(50),"); // 产品上传时间
        sb.append(CAR_PRODUCT_CATE + " varchar(20),"); // 产品分类
        sb.append(CAR_PRODUCT_UNIT + " varchar(10),"); // 单位
        sb.append(CAR_PRODUCT_PRICE + " double,"); // 产品价格
        sb.append(CAR_PRODUCT_BUY_NUMBER + " integer)");
        return sb.toString();
    }

    /**
     * SQLite accepts the single-quoted names here as identifiers, so the table and columns are
     * named msg, id, type and so on.
     */
    public static String getCreateMsgTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'msg' (");
        sb.append("  'id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        sb.append(" 'type'  INTEGER NOT NULL,");
        sb.append(" 'content'  TEXT NOT NULL,");
        sb.append(" 'status'  INTEGER NOT NULL,");
        sb.append(" 'from_id'  TEXT NOT NULL,");
        sb.append(" 'to_id'  TEXT NOT NULL,");
        sb.append(" 'has_been_sent'  INTEGER NOT NULL,");
        sb.append(" 'date'  TEXT NOT NULL");
        sb.append(" )");
        return sb.toString();
    }

    /**
     * level is 0 for the signed-in user's row and 1 for other contacts, as ContactDBHelper writes
     * them.
     */
    public static String getCreateContactTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'contact' (");
        sb.append("'id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        sb.append("'contact_id'  TEXT NOT NULL,");
        sb.append("'head_portrait'  TEXT NOT NULL,");
        sb.append("'name'  TEXT NOT NULL,");
        sb.append("'level'  INTEGER NOT NULL)");
        return sb.toString();
    }

    /**
     * phone and sex are INTEGER columns, so the quoted text AddFriendDBHelper inserts is kept as
     * an integer whenever it looks like one.
     */
    public static String getCreateAddFriendTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'add_friend' (");
        sb.append(" 'id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append("'req_id'  TEXT NOT NULL,");
        sb.append("'contact_id'  TEXT NOT NULL,");
        sb.append("'phone'  INTEGER NOT NULL,");
        sb.append("'head_portrait'  TEXT NOT NULL,");
        sb.append("'name'  TEXT NOT NULL,");
        sb.append("'sex'  INTEGER NOT NULL,");
        sb.append("'verify_info'  TEXT NOT NULL,");
        sb.append("'status' INTEGER NOT NULL,");
        sb.append("'read_status' INTEGER NOT NULL);");
        return sb.toString();
    }

    /**
     * Every column, including is_read and integral, is TEXT; AdsDBHelper writes is_read as '0' or
     * '1' and parses integral with Double.valueOf.
     */
    public static String getCreateAdsTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'ads' (");
        sb.append(" 'id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append("'ads_id'  TEXT NOT NULL,");
        sb.append("'ads_title' TEXT NOT NULL,");
        sb.append("'intro_img_url'  TEXT NOT NULL,");
        sb.append("'intro'  TEXT NOT NULL,");
        sb.append("'date'  TEXT NOT NULL,");
        sb.append("'is_read'  TEXT NOT NULL,");
        sb.append("'integral'  TEXT NOT NULL,");
        sb.append("'from_id'  TEXT NOT NULL,");
        sb.append("'from_name'  TEXT NOT NULL);");
        return sb.toString();
    }

    /**
     * group_id is a text key kept apart from the autoincrement row id; create_time and
     * max_user_count are stored as integers.
     */
    public static String getCreateGroupTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'group_info' (");
        sb.append("'id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        sb.append("'group_id' TEXT NOT NULL,");
        sb.append("'group_school_id'  INTEGER NOT NULL,");
        sb.append("'type'  INTEGER NOT NULL,");
        sb.append("'group_pic'  TEXT NOT NULL,");
        sb.append("'group_name'  TEXT NOT NULL,");
        sb.append("'max_user_count'  INTEGER NOT NULL,");
        sb.append("'create_time'  INTEGER NOT NULL,");
        sb.append("'create_user'  TEXT NOT NULL);");
        return sb.toString();
    }

    /**
     * user_id and user_head_portrait are the columns ContactDBHelper.updateAllTableUserHeadPortait
     * rewrites when a user's picture changes.
     */
    public static String getCreateGroupMsgTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'group_msg' (");
        sb.append("'id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,");
        sb.append("'group_id'  TEXT NOT NULL,");
        sb.append("'user_id'  TEXT NOT NULL,");
        sb.append("'user_head_portrait'  TEXT NOT NULL,");
        sb.append("'user_name'  TEXT NOT NULL,");
        sb.append("'user_msg_type'  INTEGER NOT NULL,");
        sb.append("'user_msg_content'  TEXT NOT NULL,");
        sb.append("'user_msg_time'  TEXT NOT NULL,");
        sb.append("'has_been_sent'  INTEGER NOT NULL,");
        sb.append("'msg_status'  INTEGER NOT NULL);");
        return sb.toString();
    }

    /**
     * date is an INTEGER column, unlike the TEXT dates in msg and ads.
     */
    public static String getCreateRecentContactTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'recent_contact' (");
        sb.append("'id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append("'contact_id'  TEXT NOT NULL,");
        sb.append("'type'  INTEGER NOT NULL,");
        sb.append("'date'  INTEGER NOT NULL);");
        return sb.toString();
    }

    /**
     * is_read and is_collect are INTEGER flags, and notice_time is stored as an integer.
     */
    public static String getCreateNoticeTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'notice' ( ");
        sb.append("'id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append(" 'notice_id'  TEXT NOT NULL,");
        sb.append(" 'notice_type'  INTEGER NOT NULL,");
        sb.append(" 'notice_content'  TEXT NOT NULL,");
        sb.append(" 'user_id'  TEXT NOT NULL,");
        sb.append(" 'send_user_name'  TEXT NOT NULL,");
        sb.append(" 'user_pic'  TEXT NOT NULL,");
        sb.append(" 'is_read'  INTEGER NOT NULL,");
        sb.append(" 'notice_time'  INTEGER NOT NULL,");
        sb.append(" 'is_collect'  INTEGER NOT NULL");
        sb.append(" );");
        return sb.toString();
    }

    /**
     * user_sex is INTEGER while the other user fields and date are TEXT, all NOT NULL.
     */
    public static final String getCreateShakeTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'shake' (");
        sb.append(" 'id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append(" 'user_id'  TEXT NOT NULL,");
        sb.append(" 'user_name'  TEXT NOT NULL,");
        sb.append(" 'user_pic'  TEXT NOT NULL,");
        sb.append(" 'user_sex'  INTEGER NOT NULL,");
        sb.append(" 'user_signature'  TEXT NOT NULL,");
        sb.append(" 'date' TEXT NOT NULL");
        sb.append(" );");
        return sb.toString();
    }


    /**
     * Besides the row id each row holds only to_id, which must be non-null.
     */
    public static final String getCreateTopChatTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS 'top_chat' ");
        sb.append("('id'  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append("'to_id'  TEXT NOT NULL");
        sb.append(");");
        return sb.toString();
    }
}
