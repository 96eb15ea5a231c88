/*
 * Prompts the user to log in, in a dialog built from the islogin layout with a transparent window
 * background. Cancel only dismisses it; confirm dismisses it and then starts LoginActivity from
 * the activity given at construction.
 */
package com.garnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnenia.R;
import com.garnenia.activity.LoginActivity;

public class LoginPromptDialog {
    public Activity activity;
    //登录提示
    public LoginPromptDialog(Activity activity) {
        this.activity = activity;
    }
    //登录提示
    public void showLoginDialog() {
        //初始化
        LinearLayout islogin = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.islogin, null);
        //声明
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The content view is set after show because an AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        final Dialog dialog = builder.create();
        //展示对话框
        dialog.show();
        //设置布局
        dialog.setContentView(islogin);
        //透明背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The buttons are looked up in the inflated layout, which is the view installed as the
        // dialog's content.
        Button btn_confirm = islogin.findViewById(R.id.btn_confirm);
        Button btn_cancel = islogin.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the login screen starts, so it is not left open
                // behind it.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
