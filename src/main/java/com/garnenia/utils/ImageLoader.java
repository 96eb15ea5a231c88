/*
 * Loads a URL into an ImageView with Glide, centre-cropped, using one drawable id as both the
 * placeholder and the error image.
 */
package com.garnenia.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {


    private String TAG = "ImageLoader";
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadImage(Activity activity, String url , ImageView imageView, int error){
        // Glide refuses loads for a destroyed activity, so in that case the load is skipped and a
        // line is logged. isDestroyed needs API 17.
        if(!activity.isDestroyed()){
            Glide.with(activity).load(url).centerCrop().placeholder(error).error(error).into(imageView);
        }else{
            Log.i(TAG,"Picture loading failed,activity is Destroyed");
        }
    }
}
