package com.gallerel.xiyijiang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Key/value store of the app in one SharedPreferences file. The type of the default value (or of
 * the value put) picks the typed getter and setter, so a key must always be read with a default
 * of the type it was written with.
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private static final String MEMBER_LAST_ID = "memberLastId";
    private static final String MEMBER_LAST_TIME = "memberLastTime";
    private static final String PULL_ALL_MEMBER_FINISH = "pullAllMemberFinish";
    private static final String COMMAND_TAG = "commandTag";

    private SPUtils() {
    }

    /**
     * 保存数据，根据数据的类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 得到保存数据的方法，根据默认值得到保存的数据的具体类型
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        Map<String, ?> all = sp.getAll();
        return all.containsKey(key) ? all.get(key) : defaultObject;
    }

    /** Key of the _id of the last member pulled into the local member table. */
    public static String getMemberLastId() {
        return MEMBER_LAST_ID;
    }

    /** Key of the time of the last member sync. */
    public static String getMemberLastTime() {
        return MEMBER_LAST_TIME;
    }

    /** Key of the flag that the full member list has been pulled into the local table. */
    public static String getPullAllMemberFinish() {
        return PULL_ALL_MEMBER_FINISH;
    }

    /** Key of the merchant's common tags, kept as one string. */
    public static String getCommandTag() {
        return COMMAND_TAG;
    }
}
