/*
 * Turns a content or file Uri into a filesystem path, or returns null when none is found. getPath
 * chooses by Android version. From 4.4 on, media and downloads document Uris are turned into a row
 * id and looked up in a provider's _data column through queryDataColumn. Other content Uris are
 * queried directly, and file Uris give their own path. Before 4.4 every Uri is queried directly.
 */
package com.garnenia.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtils {
    /**
     * 根据内容uri，向数据库查询文件的路径
     *
     * @param selection：筛选语句
     * @param selectionArgs： 筛选参数
     */
    private static String queryDataColumn(Context context, Uri uri,
            String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // MediaStore's _data column holds the file path on disk.
        String column = "_data";
        final String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            // An empty cursor gives null, and only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including the early return above. Any query
            // error ends in null.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 获取文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// Android
            // 4.4
            return getPathKitKat(context, uri);
        } else {
            return getPathLegacy(context, uri);
        }
    }

    /**
     * 根据Uri获取文件路径，支持Android 4.4及以上版本
     *
     * @return 文件路径
     */
    @SuppressLint("NewApi")
    private static String getPathKitKat(Context context, Uri uri) {
        String filePath = null;
        String authority = uri.getAuthority();
        // A documents authority that is neither media nor downloads leaves the path null.
        if (authority.contains(".documents")) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // MediaStore
                final String id = docId.split(":")[1];
                final String selection = MediaStore.Video.Media._ID + "=?";
                final String[] selectionArgs = { id };
                filePath = queryDataColumn(context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection,
                        selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                if (docId.startsWith("raw:")) {
                    // A raw id already holds the path: "raw:/storage/emulated/0/Download/a.pdf"
                    // gives "/storage/emulated/0/Download/a.pdf".
                    filePath = docId.substring(4);
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(docId));
                        filePath = queryDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        filePath = null;
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 使用MediaStore方法
            filePath = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // A file Uri's path part is returned as is, with no lookup.
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 获取文件路径
     */
    private static String getPathLegacy(Context context, Uri uri) {
        // 使用MediaStore方法
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * @param uri
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        // Matches the authority exactly, unlike the looser ".documents" test in getPathKitKat.
        return "com.android.providers.downloads.documents"
                .equals(uri.getAuthority());
    }

    /**
     * @param uri
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri
                .getAuthority());
    }
}
