/*
 * Builds white, centered, single-line text views sized from the screen width. The two methods
 * differ only in width, one a quarter and the other a third of the screen.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

public class TextViewFactory {
    public static TextView createTextView(Context context, String text) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // The 20 px taken off the width matches the 10 px margins on each side, so each view's
        // slot is a quarter of the screen. On a 1080 px screen that is 250 plus 20, or 270, and
        // four views fill the row.
        int width = screenWidth / 4 - 20;
        int height = screenWidth / 12;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(10, 10, 10, 10);
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.color.white);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        return textView;
    }

    public static TextView createWideTextView(Context context, String text) {
        // The slot sums work the same way for a third: on a 1080 px screen the width is 340 and
        // the slot 360, so three views fill the row, each 90 px high.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int width = screenWidth / 3 - 20;
        int height = screenWidth / 12;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(10, 10, 10, 10);
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.color.white);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        return textView;
    }
}
