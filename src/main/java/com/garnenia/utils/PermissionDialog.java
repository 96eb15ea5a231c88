/*
 * Explains why a permission is needed, using the two strings the caller passes into the message,
 * and offers one button that opens this app's page in the system settings, where the user can
 * grant it.
 */
package com.garnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

//权限请求提示
public class PermissionDialog {
    public static void showPermissionDialog(Activity activity, String permissionName,String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("如想正常使用" + permissionName+",请允许"+errorMessage+"。");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 启动应用详情页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI carrying this app's package name tells the settings screen
                // which app's details page to show.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        builder.create().show();
    }
}
