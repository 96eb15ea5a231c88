package com.garnenia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
  /**
   * Setting enabled to false silences every show call.
   */
  public static boolean enabled = true;

  public static void show(final Context context, final CharSequence text) {
    if (enabled) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }
}
