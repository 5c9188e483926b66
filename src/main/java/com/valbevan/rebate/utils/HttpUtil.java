package com.valbevan.rebate.utils;

public class HttpUtil {

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNUM(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
