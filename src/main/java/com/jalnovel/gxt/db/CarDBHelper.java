/*
 * Manages the shopping cart in the car table, where a product is identified by its product id
 * together with its category. insertOrUpdateCar first checks for that pair, then either adds the
 * new quantity to the existing row or inserts a fresh row, so each pair normally keeps a single
 * row. getAll reads every row back by column position, in the order
 * DBConstant.getCreateCarTableSql defines.
 */
package com.jalnovel.gxt.db;

import android.content.Context;
import android.database.Cursor;

import com.jalnovel.gxt.model.CarProduct;

import java.util.ArrayList;
import java.util.List;

public class CarDBHelper extends DBHelper {

    public CarDBHelper(Context context, String dbName) {
        super(context, dbName);
    }

    /**
     * Increments p_buy_number inside SQL, so read and add happen in one statement, on the row of
     * this product id and category only. id and num are ints, so they are concatenated without
     * quoting; the category is bound as the text that insert stores.
     */
    public boolean addNum(int id, String cate, int num) {
        String sql = "update car set p_buy_number = p_buy_number + " + num + " where p_id = " + id + " and p_cate = ?";
        return execSql(sql, new Object[] { String.valueOf(cate) });
    }

    /**
     * Example: a row for product 7 in category 'a' holds 2; adding a CarProduct with buy number 3
     * for the same pair sets it to 5, while category 'b' would insert a second row.
     */
    public boolean insertOrUpdateCar(CarProduct cp) {
        boolean result = false;
        if (checkProductIfExsis(cp.getProductId(), cp.getCate())) {
            result = addNum(cp.getProductId(), cp.getCate(), cp.getBuyNumber());
        } else {
            result = insert(cp);
        }
        return result;
    }

    /**
     * A null category is quoted as the text 'null', so it only matches rows stored the same way,
     * as insert and addNum both do.
     */
    public boolean checkProductIfExsis(int productId, String cate) {
        boolean result = false;
        String sql = "select count(id) from car where p_id = " + productId + " and p_cate = " + quote(cate);
        int count = 0;
        Cursor cursor = null;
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
     * Product id, price and buy number are numbers and go in unquoted; the column list order
     * differs from the table's, which works because columns are named rather than placed.
     */
    public boolean insert(CarProduct cp) {
        String sql = "insert into car(p_id,p_name,p_pic,p_price,p_unit,p_cate,p_intro,p_date,p_buy_number)values("
                + cp.getProductId() + "," + quote(cp.getName()) + "," + quote(cp.getPic()) + "," + cp.getPrice()
                + "," + quote(cp.getUnit()) + "," + quote(cp.getCate()) + "," + quote(cp.getIntro()) + ","
                + quote(cp.getDate()) + "," + cp.getBuyNumber() + ")";
        return execSql(sql);
    }

    /**
     * Deletes by the cart row id, not the product id.
     */
    public boolean delele(String id) {
        String sql = "delete from car where id = " + quote(id);
        return execSql(sql);
    }

    /**
     * Returns rows in table order; an empty cart gives an empty list.
     */
    public List<CarProduct> getAll() {
        List<CarProduct> data = new ArrayList<CarProduct>();
        String sql = "select * from car";
        Cursor cursor = null;

        cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            CarProduct cp = new CarProduct();
            /**
             * 0 id
             * 1 p_id
             * 2 p_name
             * 3 p_pic
             * 4 p_intro
             * 5 p_date
             * 6 p_cate
             * 7 p_unit
             * 8 p_price
             * 9 p_buy_number
             */
            cp.setId(cursor.getInt(0));
            cp.setProductId(cursor.getInt(1));
            cp.setName(cursor.getString(2));
            cp.setPic(cursor.getString(3));
            cp.setIntro(cursor.getString(4));
            cp.setDate(cursor.getString(5));
            cp.setCate(cursor.getString(6));
            cp.setUnit(cursor.getString(7));
            cp.setPrice(cursor.getDouble(8));
            cp.setBuyNumber(cursor.getInt(9));

            data.add(cp);
        }

        cursor.close();
        return data;
    }

    public boolean delAllData() {
        String delSql = "delete from car";
        boolean flag = execSql(delSql);

        return flag;
    }

}
