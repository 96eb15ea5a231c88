/*
 * Nested scroll view that takes over a touch gesture only once it is clearly vertical, which lets
 * horizontal swipes reach child views. setNeedScroll can also stop it from intercepting moves at
 * all.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class JudgeNestedScrollView extends NestedScrollView {

    private float lastY;
    private float lastX;
    private float totalDeltaY;
    private float totalDeltaX;
    private int minScrollDistance;
    private boolean needScroll = true;

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int ev = event.getAction();
        switch (ev) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each new gesture.
                totalDeltaX = totalDeltaY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float currentX = event.getX();
                final float currentY = event.getY();
                // Absolute steps are summed, so back-and-forth motion adds up. Example: moves of
                // (2, 5) then (3, 1) give X 5 and Y 6, so the move is intercepted.
                totalDeltaX += Math.abs(currentX - lastX);
                totalDeltaY += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                //1）当手指滑动方向X轴上的总距离不小于y轴上的总距离或者Y轴距离小于minScrollDistance，则不拦截。
                //2）当needScroll为false时不拦截。
                return totalDeltaX < totalDeltaY && totalDeltaY >= minScrollDistance && needScroll;
        }
        // Down, up and other actions go to the parent class so its own scrolling state stays
        // consistent.
        return super.onInterceptTouchEvent(event);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
