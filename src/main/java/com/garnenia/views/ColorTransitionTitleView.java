/*
 * Pager tab title that switches its text between the normal and selected colors in one step while
 * the pager scrolls, instead of blending them. The switch happens when the scroll fraction reaches
 * changePercent, and the select and deselect callbacks leave the color alone.
 */
package com.garnenia.views;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ColorTransitionTitleView extends SimplePagerTitleView {
    private float changePercent = 0.5f;

    public ColorTransitionTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
        // Example with the default 0.5: entering at 0.4 keeps the normal color, and at 0.5 or more
        // the text turns to the selected color.
        setTextColor(percent >= changePercent ? mSelectedColor : mNormalColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor(percent >= changePercent ? mNormalColor : mSelectedColor);
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
