/*
 * Holds app-wide static storage paths under external storage, plus mutable static update fields
 * that any code may read or overwrite.
 */
package com.valbevan.rebate.utils;

import android.os.Environment;

public class IDatas {

    /**
     * Built once when the class loads, so the storage directory is read only at that moment.
     */
    public static String APP_PIC_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/rebate/pic/";
    public static String APP_FILE_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/rebate/file/";

    /** Update info from the last check, kept for the running app. */
    public static class SharedPreferences {
        public static String APK_URL = "";
        public static String APK_DESC = "";
        public static String APK_VERSION = "";
        public static String APK_CODE = "";
        public static int APK_SIZE;
        public static String CURRENT_VERSION = "";
        public static boolean IS_DOWNLOAD;
    }
}
