package com.valbevan.rebate.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbevan.rebate.helper.SPUtils;

/**
 * User data, kept in the same preferences file as SPUtils (so "token" is shared).
 */
public class SPData {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SPUtils.NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        String value = sp(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void saveWxType(Context context, String type) {
        save(context, "wxType", type);
    }

    public static void saveCookie(Context context, String cookie) {
        save(context, "cookie", cookie);
    }

    public static String getCookie(Context context) {
        return get(context, "cookie");
    }

    public static void saveUserID(Context context, String userId) {
        save(context, "userId", userId);
    }

    public static String getUserID(Context context) {
        return get(context, "userId");
    }

    public static void saveToken(Context context, String token) {
        save(context, "token", token);
    }

    public static String getToken(Context context) {
        return get(context, "token");
    }

    public static String getPrivacy(Context context) {
        return get(context, "privacy");
    }
}
