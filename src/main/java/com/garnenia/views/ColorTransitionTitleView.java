package com.garnenia.views;

import android.content.Context;

import net.lucode.hackware.magicindicator.g.c.e.a_2;

/**
 * The text color changes in one step at changePercent instead of blending between the two colors.
 */
public class ColorTransitionTitleView extends a_2 {
    private float changePercent = 0.5f;

    public ColorTransitionTitleView(Context context) {
        super(context);
    }

    @Override
    public void a(int index, int totalCount) {
    }

    @Override
    public void b(int index, int totalCount, float percent, boolean leftToRight) {
        // With the default 0.5, a tab switches color once the swipe is halfway.
        setTextColor(percent >= changePercent ? a : b);
    }

    @Override
    public void c(int index, int totalCount) {
    }

    @Override
    public void d(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor(percent >= changePercent ? b : a);
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
