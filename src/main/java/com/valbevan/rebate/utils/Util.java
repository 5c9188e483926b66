/*
 * Checks e-mail syntax and hands out one random id per install, stored through SPUtils.
 */
package com.valbevan.rebate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valbevan.rebate.helper.SPUtils;

import java.util.UUID;

public class Util {

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** One random id per install, kept in SPUtils. */
    public static String getUUID(Context context) {
        String uuid = SPUtils.getStringData("uuid");
        // A new id is made only when nothing is stored yet, so every later call returns the saved
        // value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.saveData("uuid", uuid);
        }
        return uuid;
    }
}
