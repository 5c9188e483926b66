/*
 * Reads the app's version name and compares dotted numeric versions. Both checks go through
 * compare, which returns null for any invalid version so that both then answer false.
 */
package com.valbevan.rebate.utils;

import android.content.Context;

public class AppUtils {

    /** How many leading parts of a version count for an update. */
    public enum Level {
        level1, level2, level3
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null version name and a failed lookup both give "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isUpdate(String current, String server, Level level) {
        // level2 compares two parts: server "1.3.9" over current "1.2" is an update, "1.2.9" over
        // "1.2" is not.
        Integer c = compare(server, current, level.ordinal() + 1);
        return c != null && c > 0;
    }

    public static boolean isMustUpdate(String current, String minimum) {
        // Every part counts, missing ones as 0, so "1.2" equals "1.2.0" and is not below it.
        Integer c = compare(current, minimum, -1);
        return c != null && c < 0;
    }

    // Compares the first n parts (all when n < 0); missing parts are 0; null when a version is invalid.
    private static Integer compare(String a, String b, int n) {
        long[] pa = parse(a), pb = parse(b);
        if (pa == null || pb == null) {
            return null;
        }
        int len = n < 0 ? Math.max(pa.length, pb.length) : n;
        for (int i = 0; i < len; i++) {
            long x = i < pa.length ? pa[i] : 0, y = i < pb.length ? pb[i] : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long[] parse(String v) {
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        // The -1 limit keeps empty parts, so "1..2" or "1.2." fails parsing and gives null.
        String[] parts = v.trim().split("\\.", -1);
        long[] out = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                out[i] = Long.parseLong(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return out;
    }
}
