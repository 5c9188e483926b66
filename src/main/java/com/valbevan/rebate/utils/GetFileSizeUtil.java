/*
 * Measures the disk usage of a single file or a whole folder tree, turns a byte count into short
 * text with a B, K, M or G unit, and deletes a path recursively. Both the size and the delete walk
 * folders depth first through listFiles.
 */
package com.valbevan.rebate.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GetFileSizeUtil {

    /** Size of a file, or of a folder tree; 0 when missing. */
    public static long getFileSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        File[] list = f.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder then adds nothing
        // to the total.
        if (list != null) {
            for (File child : list) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size == 0) {
            return "0K";
        }
        // Locale.US keeps the decimal separator a dot on every device, and "#.00" prints two
        // decimals, so 2100 bytes gives 2100 / 1024 = 2.05K.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "M";
        }
        return df.format(size / 1073741824.0) + "G";
    }

    public static boolean deleteDirectory(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        if (!f.exists()) {
            return false;
        }
        File[] list = f.listFiles();
        if (list != null) {
            for (File child : list) {
                delete(child);
            }
        }
        // Children are removed first because a folder is only deleted when it is empty; the result
        // reflects only this path's own delete.
        return f.delete();
    }
}
