/*
 * Keeps one shared static progress dialog. The two-argument and Boolean overloads show a new
 * dialog only when none is showing, so a second call while one is up keeps the old message. The
 * title overload always replaces the dialog. cancel dismisses the dialog, and isExist reports
 * whether it is showing.
 */
package com.garnenia.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.garnenia.R;

public class ProgressBarUtils {

    public static ProgressDialog prodialog=null;

    public static void create(Context context,String content) {
        try{
            if (prodialog == null || !prodialog.isShowing()){
                prodialog = new ProgressDialog(context);
                prodialog.setMessage(content);
                prodialog.setIndeterminate(true);
                prodialog.setProgressStyle(R.drawable.progress_small);
                prodialog.setCancelable(false);
                prodialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void create(Context context,String content,Boolean bl) {
        try{
            // A null flag means not cancelable, which matches the two-argument overload.
            if(bl==null) bl=false;
            if (prodialog == null || !prodialog.isShowing()){
                prodialog = new ProgressDialog(context);
                prodialog.setMessage(content);
                prodialog.setIndeterminate(true);
                prodialog.setProgressStyle(R.drawable.progress_small);
                prodialog.setCancelable(bl);
                prodialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always creates a new dialog, dismissing one already showing first.
     */
    public static void create(Context context,String title,String content) {
        try{
            cancel();
            prodialog = new ProgressDialog(context);
            prodialog.setTitle(title);
            prodialog.setMessage(content);
            prodialog.setIndeterminate(true);
            prodialog.setProgressStyle(R.drawable.progress_small);
            prodialog.setCancelable(false);
            prodialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void cancel(){
        try{
            // After dismiss the field still holds the hidden dialog; the next isExist call is what
            // sets it to null.
            if(isExist()){
                prodialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only while the dialog is showing. Otherwise it returns false and sets a
     * non-null hidden dialog to null. Exceptions are printed and also give false.
     */
    public static Boolean isExist() {
        try {
            if (prodialog != null && prodialog.isShowing()) {
                return true;
            } else if(prodialog != null && !prodialog.isShowing()) {
                prodialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
