/*
 * Measures and clears the app's internal cache folder and, when external storage is mounted, its
 * external cache folder. getTotalCacheSize sums both trees with the recursive getFolderSize and
 * formats the byte count with getFormatSize. clearAllCache empties both trees with deleteContents
 * and leaves the folders themselves in place.
 */
package com.garnenia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (the internal cache and, when the card is mounted,
 * the external one), for the 清除缓存 row of the 我的 page.
 */
public class CacheUtils {

    /**
     * Recursive byte count: null or missing gives 0, a file gives its length, and a folder gives
     * the sum of its children; a folder whose listFiles returns null counts as 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 becomes 1.50KB,
        // and 500 stays 500B without decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + units[0];
        }
        // Locale.US keeps a dot as the decimal separator, whatever the device locale.
        return String.format(java.util.Locale.US, "%.2f", size) + units[unit];
    }

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can still return null; getFolderSize then adds 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /** Deletes everything inside dir; the folder itself stays. */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            // Children are emptied first because File.delete cannot remove a non-empty folder;
            // failed deletions are ignored.
            deleteContents(child);
            child.delete();
        }
    }
}
