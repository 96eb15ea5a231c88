/*
 * A Glide transformation that stretches a bitmap to exactly the requested width and height and
 * ignores aspect ratio, so a 400x300 image asked for at 200x200 is squashed sideways.
 */
package com.garnenia.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class FitXYTransformation extends BitmapTransformation {

    /**
     * Every instance writes the same fixed bytes into the cache key, and equals and hashCode treat
     * all instances as equal, so Glide can share cached results between them.
     */
    private static final byte[] ID_BYTES = "com.example.glide.FitXYTransformation".getBytes(Key.CHARSET);
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FitXYTransformation;
    }

    @Override
    public int hashCode() {
        // A constant, so that it agrees with equals.
        return -1165665823;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A filter value of false scales without bilinear filtering.
        return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, false);
    }
}
