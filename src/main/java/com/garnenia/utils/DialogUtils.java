/*
 * Shows a confirm/cancel dialog built from the isquit layout, with the given text as its title.
 * Both overloads build it the same way and differ only in who handles the buttons: the first
 * dismisses on cancel and leaves confirm to the caller, while the second hands both buttons to the
 * caller.
 */
package com.garnenia.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenia.R;

public class DialogUtils {

    public static void showDialog(Context context, String txt, android.view.View.OnClickListener listener){
        LinearLayout alertdialog = (LinearLayout) LayoutInflater.from(
                context).inflate(R.layout.isquit, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside touches leave it open.
        dialog.setCancelable(false);
        dialog.show();
        // The content view is set after show(), because an AlertDialog lays out its own content
        // when first shown and would replace a view set earlier.
        dialog.setContentView(alertdialog);
        TextView textTitle = (TextView) alertdialog.findViewById(R.id.txt_title);
        textTitle.setText(txt);
        Button btnYes = (Button) alertdialog.findViewById(R.id.btn_confirm);
        Button btnNo = (Button) alertdialog.findViewById(R.id.btn_cancel);
        btnNo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm listener belongs to the caller; nothing here dismisses the dialog when
        // confirm is pressed.
        btnYes.setOnClickListener(listener);
    }
    public static void showDialog(Context context, String txt ,
                                  android.view.View.OnClickListener no,
                                  android.view.View.OnClickListener yes){
        LinearLayout alertdialog = (LinearLayout) LayoutInflater.from(
                context).inflate(R.layout.isquit, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(alertdialog);
        TextView textTitle = (TextView) alertdialog.findViewById(R.id.txt_title);
        textTitle.setText(txt);
        Button btnYes = (Button) alertdialog.findViewById(R.id.btn_confirm);
        Button btnNo = (Button) alertdialog.findViewById(R.id.btn_cancel);
        // Neither button dismisses the dialog here; both listeners belong to the caller.
        btnNo.setOnClickListener(no);
        btnYes.setOnClickListener(yes);
    }
}
