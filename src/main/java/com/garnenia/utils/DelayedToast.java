/*
 * Shows one shared toast whose text is replaced on each call, and cancels it a chosen number of
 * milliseconds after the latest call.
 */
package com.garnenia.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DelayedToast {
    private static Handler handler = new Handler();
    private static Toast toast;

    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void show(Context context, String message, int delayed) {
        if ("".equals(context) || context == null)      //如果context为null，就直接返回
            return;
        // Dropping the pending hide first restarts the countdown, so rapid calls extend the time
        // shown instead of cutting it short.
        handler.removeCallbacks(hideRunnable);
        if (toast != null)
            toast.setText(message);
        else
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        handler.postDelayed(hideRunnable, delayed);
        toast.show();
    }
}
