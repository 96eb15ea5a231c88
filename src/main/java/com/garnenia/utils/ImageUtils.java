/*
 * Helpers for taking, picking and cropping pictures through other apps. openCamera, openAlbum and
 * cropImage only build an intent and start it for a result, so the caller's onActivityResult
 * receives the outcome under the given requestCode. getImagePath turns a returned Uri into a file
 * path by reading the media DATA column, and decodeUriAsBitmap reads the picture through the
 * content resolver.
 */
package com.garnenia.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 拍照、相册、裁剪与图片读取
 */
public class ImageUtils {

    /**
     * 打开相机，照片写入output
     */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full picture to output instead of returning
        // a small bitmap in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app read and write the output Uri when it is a content
        // Uri belonging to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选图
     */
    public static void openAlbum(Activity activity, int requestCode) {
        // The result intent's data carries the Uri of the chosen picture.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片，结果写入out
     */
    public static void cropImage(Activity activity, Uri in, Uri out, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data set to false and EXTRA_OUTPUT given, the cropper writes the picture to
        // out instead of putting a bitmap into the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // The format is passed as the enum constant's name, JPEG.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 由相册返回的Uri取图片文件路径
     */
    public static String getImagePath(Context context, Uri uri) {
        // Document Uris carry a document id that is resolved by provider; other content Uris are
        // queried directly, and file Uris already contain the path.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number, for example image:42; the part
                // after the colon is the row _ID in the external images table.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{docId.split(":")[1]});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A download id of the form raw: followed by a path gives that path, read after
                // the four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is looked up in the public downloads table; a non-numeric id
                    // makes Long.valueOf throw, and the document Uri itself is queried instead.
                    return queryData(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                } catch (NumberFormatException e) {
                    return queryData(context, uri, null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris from any other provider, and any other scheme, give null.
        return null;
    }

    /**
     * Returns the DATA column of the first row, or null when the query finds no row, the column is
     * missing or the resolver throws; the cursor is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 读取Uri指向的图片
     */
    public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
        // The stream is closed by try-with-resources; any failure to open or read it is logged and
        // gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
