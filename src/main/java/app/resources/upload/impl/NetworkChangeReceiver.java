/*
 * Broadcast receiver that, whatever broadcast it gets, shows a short toast when NetworkUtils
 * reports no connected network, and does nothing otherwise.
 */
package app.resources.upload.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garnenia.utils.NetworkUtils;

/**
 * 上传页面的网络变化监听：断网时提示用户
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
