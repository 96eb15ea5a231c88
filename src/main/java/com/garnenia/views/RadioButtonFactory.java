/*
 * Builds a styled radio button sized from the screen width, with single-line text cut by an
 * ellipsis at the end and a text color list that varies with the button's state.
 */
package com.garnenia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

public class RadioButtonFactory {
    public static RadioButton createRadioButton(Context context, String text) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Example on a 1080 px screen: 270 minus 20 gives a width of 250 px, and integer division
        // of 1080 by 13 gives a height of 83 px.
        int width = screenWidth / 4 - 20;
        int height = screenWidth / 13;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        RadioButton radioButton = new RadioButton(context);
        // The padding is in raw pixels, not density units.
        radioButton.setPadding(5, 7, 5, 7);
        radioButton.setBackgroundResource(R.drawable.bg_white_border_gray);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setSingleLine(true);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTypeface(Typeface.DEFAULT);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        radioButton.setTextColor(context.getResources().getColorStateList(R.drawable.main_nav_txt_color));
        radioButton.setText(text);
        return radioButton;
    }
}
