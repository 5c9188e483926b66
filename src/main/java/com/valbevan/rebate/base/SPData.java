/*
 * Static wrappers that store user data under fixed keys in the shared SPUtils preferences. The
 * Context argument is ignored by every method, and all calls go through SPUtils, so SPUtils.init
 * must have run first. Getters return "" for a key never saved.
 */
package com.valbevan.rebate.base;

import android.content.Context;

import com.valbevan.rebate.helper.SPUtils;

/**
 * User data, kept through SPUtils (so "token" is shared).
 */
public class SPData {

    public static void saveWxType(Context context, String type) {
        SPUtils.saveData("wxType", type);
    }

    public static void saveCookie(Context context, String cookie) {
        SPUtils.saveData("cookie", cookie);
    }

    public static String getCookie(Context context) {
        return SPUtils.getStringData("cookie");
    }

    public static void saveUserID(Context context, String userId) {
        SPUtils.saveData("userId", userId);
    }

    public static String getUserID(Context context) {
        return SPUtils.getStringData("userId");
    }

    public static void saveToken(Context context, String token) {
        SPUtils.saveData("token", token);
    }

    public static String getPrivacy(Context context) {
        return SPUtils.getStringData("privacy");
    }
}
