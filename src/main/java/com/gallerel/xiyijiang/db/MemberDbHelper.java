/*
 * Keeps a local SQLite cache of members and converts rows to and from two bean shapes: the list
 * DTO with plain string ids, and MemberBean, whose ids are wrapped in IdBean. Single writes are
 * upserts: isExistMember checks the _id primary key, then the row is either updated or inserted.
 * insertList bulk-inserts inside one transaction. Reads filter on the pMid held in shared
 * preferences and sort by createTime in descending order. Most methods reassign the shared
 * database field and close it before returning, so a method that calls isExistMember finds that
 * field replaced partway through.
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
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员信息sqlite数据库管理类  MemberDbHelper
 * */
public class MemberDbHelper extends SQLiteOpenHelper {
    //会员信息数据库名
    private static final String DATABASE_NAME = "Xiyijiang2023Member";
    //数据库版本号
    private static final int DATABASE_VERSION = 1;
    //表名
    private static final String TABLE_NAME = "MemberTable";
    //表字段id
    private static final String FIELD_ID = "_id";
    //表字段 会员名称
    private static final String FIELD_Name = "name";
    //表字段 上级id
    private static final String FIELD_pMid = "pMid";
    //表字段 会员固话
    private static final String FIELD_fixedPhone = "fixedPhone";
    //表字段 会员所属门店名称
    private static final String FIELD_originalShopName = "originalShopName";
    //表字段 会员wxInfo微信头像地址地址
    private static final String FIELD_avatarUrl = "avatarUrl";
    //表字段 会员手机号phone
    private static final String FIELD_phone = "phone";
    //表字段 会员编号
    private static final String FIELD_memberNum = "memberNum";
    //表字段 会员用户id
    private static final String FIELD_userId = "userId";
    //表字段 所属商家id
    private static final String FIELD_merchantId = "merchantId";
    //表字段 path会员从什么地方创建的APP，小程序，pos等
    private static final String FIELD_path = "path";
    //表字段 type会员里身份的
    private static final String FIELD_type = "type";
    //表字段 openid微信小程序id
    private static final String FIELD_openid = "openid";
    //表字段 isBindWx是否绑定微信
    private static final String FIELD_isBindWx = "isBindWx";
    //表字段 createTime会员创建时间
    private static final String FIELD_createTime = "createTime";
    //表字段 defaultGroupType会员默认的交易type需要绑定到该字段
    private static final String FIELD_defaultGroupType = "defaultGroupType";
    //构造函数  传入上下文参数
    public MemberDbHelper(Context context) {
        // DATABASE_VERSION is passed here. Raising it makes SQLiteOpenHelper call onUpgrade on the
        // next open, which discards every cached member row.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file has no schema yet. _id is a text primary key, so a second row
     * with the same _id is rejected. path, type, isBindWx and defaultGroupType are smallint
     * columns, which get integer affinity. createTime is stored as text, so it sorts by string
     * comparison.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库表
        String sql = "Create table if not exists  "+TABLE_NAME+" ("+FIELD_ID+" text primary key,"+FIELD_Name+" text,"+FIELD_pMid+" text,"
                +FIELD_fixedPhone+" text,"+FIELD_originalShopName+" text,"+FIELD_avatarUrl+" text,"
                +FIELD_phone+" text,"+FIELD_memberNum+" text,"+FIELD_userId+" text,"+FIELD_merchantId+" text,"
                +FIELD_path+" smallint,"+FIELD_type+" smallint,"+FIELD_openid+" text,"+FIELD_isBindWx+" smallint,"+FIELD_createTime+" text,"+FIELD_defaultGroupType+" smallint );";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped, not migrated, so all cached rows are lost. onCreate then rebuilds
        // the table with the current column list.
        String sql = " DROP TABLE IF EXISTS "+TABLE_NAME;
        db.execSQL(sql);

        onCreate(db);
    }

    /**
     * One connection field is shared by most methods. Each method obtains it again from the helper
     * before use, and closing it in one method affects what the field holds for the next caller.
     */
    private SQLiteDatabase database;

    // 插入或更新一条数据
    public long insertOrUpdateMemberBeanListDTO(UserListMemberBean.ListDTO listDTO){
        // The method returns 0 when listDTO is null or an exception fires before a write. After a
        // write it returns the update's affected-row count, or the new rowid from insert (-1 if
        // SQLite rejects the row).
        long row=0;
        if(listDTO!=null) {
            try {
//得到一个读写模式的sqllitedatabase对象
                database = this.getWritableDatabase();
                //判断是否存在数据  存在就更新，不存在就插入
                String id=  listDTO.get_id();
                // The check is on the _id primary key, not the userId column. Both branches key on
                // listDTO.get_id().
                if (isExistMember(id)) {
                    // isExistMember has just replaced the field with a readable connection, so the
                    // writable one is fetched again before the update.
                    database = this.getWritableDatabase();
                    String where = "_id=?";
                    String[] wherevalue = {id};
                    // The update branch never writes pMid, userId or merchantId, so those keep the
                    // values from the first insert. The avatar is overwritten only when wxInfo is
                    // non-null; a null wxInfo keeps the stored URL.
                    ContentValues cv = new ContentValues();
                    cv.put(FIELD_Name, listDTO.getName());
                    cv.put(FIELD_fixedPhone, listDTO.getFixedPhone());
                    cv.put(FIELD_originalShopName, listDTO.getOriginalShopName());
                    //微信头像
                    if(listDTO.getWxInfo()!=null) {
                        cv.put(FIELD_avatarUrl, listDTO.getWxInfo().getAvatarUrl());
                    }
                    cv.put(FIELD_phone, listDTO.getPhone());
                    cv.put(FIELD_memberNum, listDTO.getMemberNum());
                    cv.put(FIELD_path, listDTO.getPath());
                    cv.put(FIELD_type, listDTO.getType());
                    cv.put(FIELD_openid, listDTO.getOpenid());  //小程序绑定id
                    cv.put(FIELD_isBindWx,listDTO.getIsBindWx());  //是否绑定微信
                    cv.put(FIELD_defaultGroupType, listDTO.getDefaultGroupType());
                    cv.put(FIELD_createTime, listDTO.getCreateTime());
                    // Because _id is the primary key, this matches at most one row. The return
                    // value is therefore 1, or 0 if the row vanished since the check.
                    row = database.update(TABLE_NAME, cv, where, wherevalue);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(FIELD_ID, listDTO.get_id());
                    cv.put(FIELD_Name, listDTO.getName());
                    cv.put(FIELD_pMid, listDTO.getpMid());
                    cv.put(FIELD_fixedPhone, listDTO.getFixedPhone());
                    cv.put(FIELD_originalShopName, listDTO.getOriginalShopName());
                    //微信头像
                    if(listDTO.getWxInfo()!=null) {
                        cv.put(FIELD_avatarUrl, listDTO.getWxInfo().getAvatarUrl());
                    }
                    cv.put(FIELD_phone, listDTO.getPhone());
                    cv.put(FIELD_memberNum, listDTO.getMemberNum());
                    cv.put(FIELD_userId, listDTO.getUserId());
                    cv.put(FIELD_merchantId, listDTO.getMerchantId());
                    cv.put(FIELD_path, listDTO.getPath());
                    cv.put(FIELD_type, listDTO.getType());
                    cv.put(FIELD_openid, listDTO.getOpenid());  //小程序绑定id
                    cv.put(FIELD_isBindWx,listDTO.getIsBindWx());  //是否绑定微信
                    cv.put(FIELD_createTime, listDTO.getCreateTime());
                    cv.put(FIELD_defaultGroupType, listDTO.getDefaultGroupType());
                    // Unlike the update branch, the insert branch sets all sixteen columns,
                    // including pMid, userId and merchantId.
                    row = database.insert(TABLE_NAME, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed whether the write succeeded or threw.
                database.close();
            }
        }
        return row;
    }

    //插入一个集合
    public void insertList(List<UserListMemberBean.ListDTO> listDTOList) {

//得到一个读写模式的sqllitedatabase对象
        database = this.getWritableDatabase();
        // There are sixteen placeholders in the same order as the column list. Bind index n fills
        // the nth column: for example, 1 is _id, 9 is userId and 16 is defaultGroupType.
        String sql = "insert into " + TABLE_NAME
                + "(" + FIELD_ID + "," + FIELD_Name + "," +FIELD_pMid
                +","+FIELD_fixedPhone+","+FIELD_originalShopName+","+FIELD_avatarUrl
                +","+FIELD_phone+","+FIELD_memberNum+","+FIELD_userId +","+FIELD_merchantId
                +","+FIELD_path+","+FIELD_type+","+FIELD_openid+","+FIELD_isBindWx+","+FIELD_createTime
                +","+FIELD_defaultGroupType
                + ") values("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";
// 开启事务
        try {
            //开启事务来批量插入数据
            database.beginTransaction();
            // Items whose _id is empty are skipped entirely, since the primary key cannot be left
            // unbound.
            for (UserListMemberBean.ListDTO listDTO : listDTOList) {
                if(!StringUtils.isEmpty(listDTO.get_id())){
                    try {
                        // A fresh statement is compiled for every item, so no bound value carries
                        // over from the previous row. Any string field left unbound is stored as
                        // NULL.
                        SQLiteStatement stat = database.compileStatement(sql);
                        stat.bindString(1, listDTO.get_id());
                        if(!StringUtils.isEmpty(listDTO.getName())){
                            stat.bindString(2, listDTO.getName());
                        }
                        if(!StringUtils.isEmpty(listDTO.getpMid())) {
                            stat.bindString(3, listDTO.getpMid());
                        }
                        if(!StringUtils.isEmpty(listDTO.getFixedPhone())) {
                            stat.bindString(4, listDTO.getFixedPhone());
                        }
                        if(!StringUtils.isEmpty(listDTO.getOriginalShopName())) {
                            stat.bindString(5, listDTO.getOriginalShopName());
                        }
                        //微信头像
                        if(listDTO.getWxInfo()!=null) {
                            if(!StringUtils.isEmpty(listDTO.getWxInfo().getAvatarUrl())) {
                                stat.bindString(6, listDTO.getWxInfo().getAvatarUrl());
                            }
                        }
                        if(!StringUtils.isEmpty(listDTO.getPhone())) {
                            stat.bindString(7, listDTO.getPhone());
                        }
                        if(!StringUtils.isEmpty(listDTO.getMemberNum())) {
                            stat.bindString(8, listDTO.getMemberNum());
                        }
                        //未绑定的参数以空值插入
                        if(!StringUtils.isEmpty(listDTO.getUserId())) {
                            stat.bindString(9, listDTO.getUserId());
                        }
                        if(!StringUtils.isEmpty(listDTO.getMerchantId())) {
                            stat.bindString(10, listDTO.getMerchantId());
                        }
                        // The four numeric fields are bound unconditionally with bindLong, so they
                        // are never NULL in rows written by this method.
                        stat.bindLong(11, listDTO.getPath());
                        stat.bindLong(12, listDTO.getType());
                        if(!StringUtils.isEmpty(listDTO.getOpenid())) {
                            stat.bindString(13, listDTO.getOpenid());  //小程序绑定id
                        }
                        stat.bindLong(14, listDTO.getIsBindWx());  //是否绑定微信
                        if(!StringUtils.isEmpty(listDTO.getCreateTime())) {
                            stat.bindString(15, listDTO.getCreateTime());
                        }
                        stat.bindLong(16,listDTO.getDefaultGroupType());   //会员默认的type值
                        // A duplicate _id breaks the primary key and executeInsert throws. The
                        // inner catch logs the id and moves on to the next item. This method
                        // therefore never updates rows that already exist.
                        stat.executeInsert();
                    } catch (Exception e) {
                        LogUtil.e("批量插入会员异常==="+listDTO.get_id()+",原因："+e.getLocalizedMessage());
                    }
                }
            }
            // Marking success before endTransaction commits every row that inserted. Rows that
            // failed in the inner catch are simply absent.
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    public ArrayList<UserListMemberBean.ListDTO> getMemberList(String search){
        // The result is never null. It stays empty when nothing matches or when the query throws.
        ArrayList<UserListMemberBean.ListDTO> listDTOArrayList = new ArrayList<>();
        listDTOArrayList.clear();
        try{
            String merchantId=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "merchantId","");
            // The pMid default is "". With an empty preference the filter matches only rows whose
            // pMid is the empty string. Rows stored with NULL pMid never match "= ?", because a
            // comparison with NULL is not true in SQL.
            String pMid=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "pMid","");
            // 按商家身份pMid查询
            String where ;
            String[] wherevalue ;
            if(!TextUtils.isEmpty(search)){
                //按名称、手机号、固话、会员编号模糊查询
                where = FIELD_pMid+" = ? AND "+"("+FIELD_Name+" like ? OR "+FIELD_phone+" like ? OR "
                        +FIELD_fixedPhone+" like ? OR "+FIELD_memberNum+" like ? "+")";
                // The search term is wrapped in % on both sides, giving a substring match in any
                // of four columns. For example, "138" matches phone 13800001111. A % or _ typed in
                // the search is also treated as a LIKE wildcard.
                wherevalue = new String[]{pMid,
                        "%" + search + "%","%" + search + "%", "%" + search + "%", "%" + search + "%"};
            }else {
                where = FIELD_pMid+" = ? ";
                wherevalue = new String[]{pMid};
            }
            // Because createTime is text, the order follows string comparison of the stored date
            // strings.
            String orderByString = FIELD_createTime+ " desc";//设置基础排序，这里我想把新添加的加在最前边，所以使用降序排列

            database = this.getReadableDatabase();
            Cursor cursor = database.query(TABLE_NAME, null, where, wherevalue,
                    null, null, orderByString);
            // Each row is mapped column by column into a new DTO. This mapping is duplicated in
            // getMemberListByType, so a schema change must update both.
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    UserListMemberBean.ListDTO listDTO = new UserListMemberBean.ListDTO();
                    //string的id需要取值
                    listDTO.set_id(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
                    listDTO.setName(cursor.getString(cursor.getColumnIndex(FIELD_Name)));
                    listDTO.setpMid(cursor.getString(cursor.getColumnIndex(FIELD_pMid)));
                    listDTO.setFixedPhone(cursor.getString(cursor.getColumnIndex(FIELD_fixedPhone)));
                    listDTO.setOriginalShopName(cursor.getString(cursor.getColumnIndex(FIELD_originalShopName)));
                    // A WxInfoBean is created only when the stored URL is non-empty; otherwise
                    // wxInfo is left unset on the DTO.
                    String avatarUrl=cursor.getString(cursor.getColumnIndex(FIELD_avatarUrl));
                    if(!StringUtils.isEmpty(avatarUrl)){
                        UserListMemberBean.ListDTO.WxInfoBean wxInfoBean=new UserListMemberBean.ListDTO.WxInfoBean();
                        wxInfoBean.setAvatarUrl(avatarUrl);
                        listDTO.setWxInfo(wxInfoBean);
                    }
                    listDTO.setPhone(cursor.getString(cursor.getColumnIndex(FIELD_phone)));
                    listDTO.setMemberNum(cursor.getString(cursor.getColumnIndex(FIELD_memberNum)));
                    listDTO.setUserId(cursor.getString(cursor.getColumnIndex(FIELD_userId)));
                    listDTO.setMerchantId(cursor.getString(cursor.getColumnIndex(FIELD_merchantId)));
                    listDTO.setPath(cursor.getInt(cursor.getColumnIndex(FIELD_path)));
                    listDTO.setType(cursor.getInt(cursor.getColumnIndex(FIELD_type)));
                    listDTO.setOpenid(cursor.getString(cursor.getColumnIndex(FIELD_openid)));
                    listDTO.setIsBindWx(cursor.getInt(cursor.getColumnIndex(FIELD_isBindWx)));
                    listDTO.setCreateTime(cursor.getString(cursor.getColumnIndex(FIELD_createTime)));
                    listDTO.setDefaultGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_defaultGroupType)));
                    listDTOArrayList.add(listDTO);
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            database.close();
        }
        return listDTOArrayList;
    }

    //据UserId查询某个会员
    public MemberBean getMemberByUserId(String userId) {
        // The method returns null when no row has this userId. userId is not unique, so when
        // several rows match, only the first one the cursor returns is mapped.
        MemberBean memberBean = null;
        String where = FIELD_userId + " = ? ";
        String[] wherevalue = {userId};
        database = this.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, null, where, wherevalue,
                null, null, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            memberBean = new MemberBean();
            //string类型主键
            memberBean.set_id(new IdBean(cursor.getString(cursor.getColumnIndex(FIELD_ID))));
            memberBean.setName((cursor.getString(cursor.getColumnIndex(FIELD_Name))));
            memberBean.setFixedPhone(cursor.getString(cursor.getColumnIndex(FIELD_fixedPhone)));
            memberBean.setOriginalShopName(cursor.getString(cursor.getColumnIndex(FIELD_originalShopName)));
            String avatarUrl=cursor.getString(cursor.getColumnIndex(FIELD_avatarUrl));
            if(!StringUtils.isEmpty(avatarUrl)){
                WxInfoBean wxInfoBean=new WxInfoBean();
                wxInfoBean.setAvatarUrl(avatarUrl);
                memberBean.setWxInfo(wxInfoBean);
            }
            memberBean.setPhone(cursor.getString(cursor.getColumnIndex(FIELD_phone)));
            memberBean.setMemberNum(cursor.getString(cursor.getColumnIndex(FIELD_memberNum)));
            memberBean.setUserId(new IdBean(cursor.getString(cursor.getColumnIndex(FIELD_userId))));
            memberBean.setMerchantId(new IdBean(cursor.getString(cursor.getColumnIndex(FIELD_merchantId))));

            memberBean.setPath(cursor.getInt(cursor.getColumnIndex(FIELD_path)));
            memberBean.setType(cursor.getInt(cursor.getColumnIndex(FIELD_type)));
            memberBean.setOpenid(cursor.getString(cursor.getColumnIndex(FIELD_openid)));
            memberBean.setIsBindWx(cursor.getInt(cursor.getColumnIndex(FIELD_isBindWx)));
            memberBean.setDefaultGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_defaultGroupType)));
            // Balance is not a column in this table, so every bean read here gets -1 rather than a
            // stored amount.
            memberBean.setBalance(-1L);//默认余额-1
        }
        cursor.close();
        database.close();
        return memberBean;
    }



    //查询typeClass的会员
    public ArrayList<UserListMemberBean.ListDTO> getMemberListByType(int typeClass) {
        ArrayList<UserListMemberBean.ListDTO> userInfoList = new ArrayList<>();
        try {
            // Unlike getTableTotalNum, the query below filters on pMid and type only.
            String merchantId=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "merchantId","");
            String pMid=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "pMid","");
            userInfoList.clear();
            String where = FIELD_pMid+" = ? AND " + FIELD_type + " =? ";
            // typeClass is passed as a string. SQLite applies the smallint column's integer
            // affinity to the bound value when comparing, so typeClass 2 becomes "2" and matches a
            // stored 2.
            String[] wherevalue = {pMid, "" + typeClass};
            String orderByString = FIELD_createTime+ " desc";//设置基础排序，这里我想把新添加的加在最前边，所以使用降序排列
            database = this.getReadableDatabase();
            Cursor cursor = database.query(TABLE_NAME, null, where, wherevalue,
                    null, null, orderByString);


            // The mapping is the same as in getMemberList, including creating WxInfoBean only when
            // an avatar URL is present.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UserListMemberBean.ListDTO listDTO = new UserListMemberBean.ListDTO();
                    //string的id需要取值
                    listDTO.set_id(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
                    listDTO.setName(cursor.getString(cursor.getColumnIndex(FIELD_Name)));
                    listDTO.setpMid(cursor.getString(cursor.getColumnIndex(FIELD_pMid)));
                    listDTO.setFixedPhone(cursor.getString(cursor.getColumnIndex(FIELD_fixedPhone)));
                    listDTO.setOriginalShopName(cursor.getString(cursor.getColumnIndex(FIELD_originalShopName)));
                    String avatarUrl=cursor.getString(cursor.getColumnIndex(FIELD_avatarUrl));
                    if(!StringUtils.isEmpty(avatarUrl)){
                        UserListMemberBean.ListDTO.WxInfoBean wxInfoBean=new UserListMemberBean.ListDTO.WxInfoBean();
                        wxInfoBean.setAvatarUrl(avatarUrl);
                        listDTO.setWxInfo(wxInfoBean);
                    }
                    listDTO.setPhone(cursor.getString(cursor.getColumnIndex(FIELD_phone)));
                    listDTO.setMemberNum(cursor.getString(cursor.getColumnIndex(FIELD_memberNum)));
                    listDTO.setUserId(cursor.getString(cursor.getColumnIndex(FIELD_userId)));
                    listDTO.setMerchantId(cursor.getString(cursor.getColumnIndex(FIELD_merchantId)));
                    listDTO.setPath(cursor.getInt(cursor.getColumnIndex(FIELD_path)));
                    listDTO.setType(cursor.getInt(cursor.getColumnIndex(FIELD_type)));
                    listDTO.setOpenid(cursor.getString(cursor.getColumnIndex(FIELD_openid)));
                    listDTO.setIsBindWx(cursor.getInt(cursor.getColumnIndex(FIELD_isBindWx)));
                    listDTO.setCreateTime(cursor.getString(cursor.getColumnIndex(FIELD_createTime)));
                    listDTO.setDefaultGroupType(cursor.getInt(cursor.getColumnIndex(FIELD_defaultGroupType)));

                    userInfoList.add(listDTO);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return userInfoList;
    }

    // 插入或更新一条数据
    public int updateOrInsertMemberBean(MemberBean model){
        // A null model throws here, before the try, rather than returning -1.
        LogUtil.i("修改会员="+model.toString());
        // The method returns -1 if anything in the try throws. Otherwise it returns the update
        // count, or the rowid from insertMemberBean cast to int.
        int row = -1;
        try {
            // If model has no _id wrapper, this throws inside the try, the exception is caught and
            // -1 is returned.
            String id=model.get_id().get$oid();
            if(isExistMember(id)) {

                //得到一个读写模式的sqllitedatabase对象
                database = this.getWritableDatabase();
                String where = "_id=?";
                String[] wherevalue = {id};
                // This update writes neither createTime nor pMid, userId or merchantId, so those
                // columns keep the values from the first insert.
                ContentValues cv = new ContentValues();
                cv.put(FIELD_Name, model.getName());
                cv.put(FIELD_fixedPhone, model.getFixedPhone());
                cv.put(FIELD_originalShopName, model.getOriginalShopName());
                //微信头像
                if(model.getWxInfo()!=null) {
                    cv.put(FIELD_avatarUrl, model.getWxInfo().getAvatarUrl());
                }
                cv.put(FIELD_phone, model.getPhone());
                cv.put(FIELD_memberNum, model.getMemberNum());
                cv.put(FIELD_path, model.getPath());
                cv.put(FIELD_type, model.getType());
                cv.put(FIELD_openid, model.getOpenid());  //小程序绑定id
                cv.put(FIELD_isBindWx,model.getIsBindWx());  //是否绑定微信
                cv.put(FIELD_defaultGroupType, model.getDefaultGroupType());

                row = database.update(TABLE_NAME, cv, where, wherevalue);
            }else {
                // insertMemberBean opens and closes its own connection through the shared field;
                // the finally below then calls close again on that field.
                row=(int)insertMemberBean(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database!=null) {
                database.close();
            }
        }
        return row;
    }
    // 插入一条数据
    public long insertMemberBean(MemberBean model){
        //对象空，参数不对
        long row = -1;
        // A null model returns -1 without opening the database.
        if(model!=null) {
            try {
                //得到一个读写模式的sqllitedatabase对象
                database = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // Every id is unwrapped through get$oid before storage. pMid, userId, merchantId
                // and createTime are put only when their wrapper is non-null, leaving NULL in
                // those columns otherwise.
                cv.put(FIELD_ID,model.get_id().get$oid());
                cv.put(FIELD_Name, model.getName());
                if(model.getpMid()!=null) {
                    cv.put(FIELD_pMid, model.getpMid().get$oid());
                }
                cv.put(FIELD_fixedPhone, model.getFixedPhone());
                cv.put(FIELD_originalShopName, model.getOriginalShopName());
                if(model.getWxInfo()!=null) {
                    cv.put(FIELD_avatarUrl, model.getWxInfo().getAvatarUrl());
                }
                cv.put(FIELD_phone, model.getPhone());
                cv.put(FIELD_memberNum, model.getMemberNum());
                if(model.getUserId()!=null){
                    cv.put(FIELD_userId, model.getUserId().get$oid());
                }
                if(model.getMerchantId()!=null){
                    cv.put(FIELD_merchantId, model.getMerchantId().get$oid());
                }
                cv.put(FIELD_path, model.getPath());
                cv.put(FIELD_type, model.getType());
                cv.put(FIELD_openid, model.getOpenid());  //小程序绑定id
                cv.put(FIELD_isBindWx,model.getIsBindWx());  //是否绑定微信
                //注意这里的数据库创建时间是自己的时间戳，要转换成标准的时间
                if(model.getCreateTime()!=null){
                    // The stored createTime is the text produced from the get$date timestamp. That
                    // text is what the list queries sort on.
                    cv.put(FIELD_createTime, ToolsUtils.timeStampToDate(model.getCreateTime().get$date()));
                }
                cv.put(FIELD_defaultGroupType,model.getDefaultGroupType());
                row = database.insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database!=null) {
                    database.close();
                }
            }
        }
        return row;
    }
    // 查询一条数据
    public boolean isExistMember(String id){
        // The connection is left open in the shared field; callers such as the upsert methods
        // reuse or replace it.
        database = this.getReadableDatabase();
        //查询条件
        String where = FIELD_ID+"=?";
        String[] wherevalue ={id};
        // The lookup is on the _id primary key, so the count is 0 or 1. A null id makes the
        // Android query throw, because every bind argument must be non-null.
        Cursor cursor = database.query(TABLE_NAME,null,where,wherevalue, null, null, null);
        // A null cursor counts as not existing.
        boolean exist = cursor!=null&&cursor.getCount()>0;
        if(cursor!=null){
            cursor.close();
        }
        return exist;
    }
    // 删除一条数据
    public long delete(String id){
        LogUtil.i("删除记录Id="+id);
        database = this.getWritableDatabase();
        String where = FIELD_ID+"=?";
        String[] wherevalue ={id};
        // _id is the primary key, so the returned count is 0 or 1.
        int row =database.delete(TABLE_NAME, where, wherevalue);
        database.close();
        return row;
    }
    // 按userId删除数据
    public long deleteByUserId(String deleteId){
        LogUtil.i("deleteByUserId删除记录userId="+deleteId);
        database = this.getWritableDatabase();
        String where = FIELD_userId+"=?";
        String[] wherevalue ={deleteId};
        // userId is not unique, so this can delete several rows. The return value is the number
        // removed.
        int row =database.delete(TABLE_NAME, where, wherevalue);
        database.close();
        return row;
    }
    //获取表的总条数  rawQuery 方式执行聚合函数
    public int getTableTotalNum(){
        // This method uses a local connection rather than the shared field.
        SQLiteDatabase database = getReadableDatabase();
        String merchantId=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "merchantId","");
        String pMid=(String) SPUtils.get(GApp.getgApp().getApplicationContext(), "pMid","");
        // Unlike the list queries, the count filters on both merchantId and pMid. Rows stored with
        // NULL merchantId, such as those from insertList with an empty merchantId, are never
        // counted.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM "+TABLE_NAME+" WHERE "+FIELD_merchantId+" =?  AND "+FIELD_pMid+" =? ",new String[]{merchantId,pMid});
        // SELECT count(*) always yields exactly one row, holding 0 when nothing matches, so column
        // 0 can be read directly.
        cursor.moveToFirst();//将游标移动到第一行
        int length=cursor.getInt(0);
        cursor.close();
        return length;
    }
    // 删除所有记录
    public void deleteAllRecord(){
        LogUtil.i("删除表所有记录=====");
        database = this.getWritableDatabase();
        // This removes every row regardless of merchant or pMid. The table itself is kept, unlike
        // the drop in onUpgrade.
        String sql = "delete from " + TABLE_NAME;
        database.execSQL(sql);
        database.close();
    }
}
