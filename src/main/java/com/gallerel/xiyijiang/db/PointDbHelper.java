/*
 * Stores remark points (an id and a name) in a local SQLite table and reads them back. The Android
 * open-helper lifecycle creates the table on first use. On a version change it drops and rebuilds
 * the table, so stored rows do not survive an upgrade. Most public methods open the database
 * themselves, keep the handle in the shared database field and close it before returning. The row
 * count uses its own local handle instead. Single inserts, batch inserts in one transaction, a
 * name search, a count and a full wipe are offered.
 */
package com.gallerel.xiyijiang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.bean.PointListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注点数据库帮助类
 */
public class PointDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "MerchantPointTable";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_Name = "name";
    public static final String FIELD_Store_Id = "storeId";
    private static final String DATABASE_NAME = "Xiyijiang2023Db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase database;

    public PointDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a text primary key, so reusing an id fails for that row. SQLiteDatabase.insert
        // reports this as -1, while the compiled statement in insertList throws. storeId is
        // declared, but none of these methods write or read it.
        String sql = "Create table if not exists  " + TABLE_NAME +
                " (" + FIELD_ID + " text primary key," +
                FIELD_Name + " text," + FIELD_Store_Id + " text );";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating discards every row. With DATABASE_VERSION at 1, this only
        // runs once that constant is raised.
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * 给表插入一条记录
     *
     * @param pointListBean 备注点数据对象
     * @return 插入行的行号，名称为空时返回0
     */
    public long insert(PointListBean pointListBean) {
        // Starts at 0 so a blank or null name skips the database entirely and returns 0. A
        // database failure such as a duplicate _id makes insert return -1 instead.
        long row = 0;
        if (!StringUtils.isEmpty(pointListBean.getName())) {
            database = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(FIELD_ID, pointListBean.get_id());
            cv.put(FIELD_Name, pointListBean.getName());
            row = database.insert(TABLE_NAME, null, cv);
            database.close();
        }
        return row;
    }

    /**
     * 向备注点表批量插入数据
     *
     * @param pointListBeans 备注点数据列表
     */
    public void insertList(List<PointListBean> pointListBeans) {
        database = getWritableDatabase();
        // Only _id and name are bound, so storeId stays null for batch rows as well.
        String sql = "insert into " + TABLE_NAME + "(" + FIELD_ID + "," + FIELD_Name + ") values(?,?)";
        // One transaction wraps the loop so all rows commit together. If any insert throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back every row
        // written so far. The finally block closes the database either way.
        database.beginTransaction();
        try {
            for (PointListBean pointListBean : pointListBeans) {
                // Blank names are skipped silently, the same rule insert applies.
                if (!StringUtils.isEmpty(pointListBean.getName())) {
                    SQLiteStatement stat = database.compileStatement(sql);
                    stat.bindString(1, pointListBean.get_id());
                    stat.bindString(2, pointListBean.getName());
                    stat.executeInsert();
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * 查询备注点数据
     *
     * @param searchCondition 查询条件
     * @return 名称匹配的备注点列表
     */
    public ArrayList<PointListBean> getPointList(String searchCondition) {
        ArrayList<PointListBean> pointListBeanArrayList = new ArrayList<>();
        pointListBeanArrayList.clear();

        String where = null;
        String[] whereValue = null;
        // With a null or empty condition, where and whereValue stay null and the query returns
        // every row. Otherwise the name is matched as a substring, e.g. "A" becomes the pattern
        // "%A%". The value is bound as a parameter, but % or _ typed by the user still act as LIKE
        // wildcards.
        if (!TextUtils.isEmpty(searchCondition)) {
            where = FIELD_Name + " like ? ";
            whereValue = new String[]{"%" + searchCondition + "%"};
        }
        database = getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME,
                null, where, whereValue, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PointListBean pointListBean = new PointListBean();
                pointListBean.set_id(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
                pointListBean.setName(cursor.getString(cursor.getColumnIndex(FIELD_Name)));
                pointListBeanArrayList.add(pointListBean);
            }
        }
        cursor.close();
        database.close();
        return pointListBeanArrayList;
    }

    /**
     * 获取表的所有记录数
     */
    public int getTableTotalNum() {
        int recordNum = 0;
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and getInt(0) reads 0.
        String selectTotalQuery = "SELECT count(*) FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectTotalQuery, null);
        cursor.moveToFirst();
        recordNum = cursor.getInt(0);
        cursor.close();
        return recordNum;
    }

    /**
     * 删除所有记录
     */
    public void deleteAllRecord() {
        LogUtil.i("删除表所有记录=====");
        database = getWritableDatabase();
        // Removes every row but keeps the table and its schema.
        String sql = "delete from " + TABLE_NAME;
        database.execSQL(sql);
        database.close();
    }

}
