/*
 * Records where each touch starts and, when the finger lifts within the touch slop of that point
 * on both axes, calls the registered listener. Every event still reaches ViewPager, so swiping is
 * unchanged.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the full-screen picture viewer and of the old home banner; a tap without a
 * swipe is reported to the single-touch listener.
 */
public class ChildViewPager extends ViewPager {

    private OnSingleTouchListener onSingleTouchListener;
    private float downX, downY;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && onSingleTouchListener != null) {
            // The slop is scaled to the screen density, so the pixel threshold grows on denser
            // screens.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                onSingleTouchListener.onSingleTouch();
            }
        }
        // Passed on whether or not a tap was reported, so page swipes still run.
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
