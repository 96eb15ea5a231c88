/*
 * Shows an about screen whose version line is built from the app's own package info once onCreate
 * has inflated the layout.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.garnenia.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
    private TextView txtVersion;

    /**
     * 显示版本号
     */
    private void showVersion() {
        // This lookup must run after setContentView, which onCreate calls before showVersion, or
        // the view is not found.
        txtVersion = (TextView) findViewById(R.id.txt_version);
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            String version = packageInfo.versionName;
            // A versionName of 1.2 gives the text V1.2 for Android.
            txtVersion.setText("V" + version + " for Android");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化整个activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        showVersion();
    }
}
