/*
 * Keeps at most one progress dialog in a shared static field. The show methods create a new
 * indeterminate dialog only when none is showing. dismissProgress closes it, and isProgressShowing
 * also drops a reference to a dialog that is no longer shown. Every method catches and prints any
 * exception instead of throwing.
 */
package com.garnenia.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.garnenia.R;

public class ProgressDialogUtil {
    public static ProgressDialog progressDialog = null;
    public static void showProgress(Context context, String message) {
        try{
            // If a dialog is already showing, the call does nothing, so the new message is not
            // applied.
            if ((progressDialog == null) || (!progressDialog.isShowing()))
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(R.drawable.progress_small);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void showProgressWithCancelable(Context context, String message,Boolean cancel) {
        try{
            // A null flag is treated as false, which makes the dialog impossible to cancel with
            // back or an outside touch.
            if(cancel==null)cancel = false;
            if ((progressDialog == null) || (!progressDialog.isShowing()))
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(R.drawable.progress_small);
                progressDialog.setCancelable(cancel);
                progressDialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void dismissProgress() {
        try{
            if (isProgressShowing())
            {
                progressDialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns false for both a missing and a hidden dialog.
     */
    public static Boolean isProgressShowing() {
        try{
            if (progressDialog != null && progressDialog.isShowing()){
                return true;
            }else if(progressDialog != null && !progressDialog.isShowing()){
                // Clearing a dialog that has been dismissed elsewhere means the next show call
                // builds a fresh one.
                progressDialog = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
