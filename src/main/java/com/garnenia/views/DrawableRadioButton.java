/*
 * Radio button whose compound drawables come from custom XML attributes and are all drawn as one
 * square, drawableSize pixels on each side. The constructor reads the attributes, recycles the
 * array, then passes the drawables through the overridden setCompoundDrawablesWithIntrinsicBounds,
 * which sets their bounds and places them.
 */
package com.garnenia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.garnenia.R;

public class DrawableRadioButton extends RadioButton {
    /**
     * Side length in pixels for every compound drawable. It must hold its final value before
     * bounds are applied, which the constructor ensures by reading the size inside the attribute
     * loop.
     */
    private int drawableSize = 50;

    public DrawableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableRadioButton);
        final int indexCount = typedArray.getIndexCount();
        Drawable drawableLeft=null,drawableTop=null,drawableRight=null,drawableBottom =null;
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Each attribute is stored in a differently named local. Together with the argument
            // order in setCompoundDrawables below, radioDrawableTop ends up on top,
            // radioDrawableLeft on the left, and likewise for the other sides.
            switch (index) {
                case R.styleable.DrawableRadioButton_radioDrawableBottom:
                    drawableTop = typedArray.getDrawable(index);
                    break;
                case R.styleable.DrawableRadioButton_radioDrawableLeft:
                    drawableRight = typedArray.getDrawable(index);
                    break;
                case R.styleable.DrawableRadioButton_radioDrawableRight:
                    drawableBottom = typedArray.getDrawable(index);
                    break;
                case R.styleable.DrawableRadioButton_radioDrawableSize:
                    // Only radioDrawableSize reads a size, with a default of 50 px. If it is
                    // absent, drawableSize keeps its initial value of 50 px.
                    drawableSize = typedArray.getDimensionPixelSize(R.styleable.DrawableRadioButton_radioDrawableSize, 50);
                    break;
                case R.styleable.DrawableRadioButton_radioDrawableTop:
                    drawableLeft = typedArray.getDrawable(index);
                    break;
            }
        }
        typedArray.recycle();
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // These bounds replace the intrinsic size, so an image of any size is drawn into the
        // square. A null drawable leaves that side empty.
        if (right != null) {
            right.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (left != null) {
            left.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, drawableSize, drawableSize);
        }
        setCompoundDrawables(right, left, bottom, top);
    }
}
