/*
 * Static wrapper over one private preferences file, rebate_sp; init must run before any other
 * method, since all of them use the field it sets.
 */
package com.valbevan.rebate.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static final String NAME = "rebate_sp";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Types other than Boolean and Integer are saved as text, e.g. Long 5 as "5", and must
            // be read back with getStringData; null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getStringData(String key) {
        return getStringData(key, "");
    }

    public static String getStringData(String key, String def) {
        return sp.getString(key, def);
    }

    public static boolean getBooleanData(String key) {
        return getBooleanData(key, false);
    }

    public static boolean getBooleanData(String key, boolean def) {
        return sp.getBoolean(key, def);
    }
}
