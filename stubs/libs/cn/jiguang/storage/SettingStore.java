// Plain stand-in of the JCore SDK's SettingStore, written for this project: the settings live in the app's preferences.
package cn.jiguang.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {

    private static final String PREFS = "jcore_settings";

    /** The stored value of the key, or null when none is stored. */
    public static String get(Context context, StorageKey key) {
        return prefs(context).getString(key.name(), null);
    }

    /** Stores each key with the value it carries; a key without a value is removed. */
    public static void set(Context context, StorageKey[] keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (StorageKey key : keys) {
            if (key.value() == null) {
                editor.remove(key.name());
            } else {
                editor.putString(key.name(), key.value());
            }
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
