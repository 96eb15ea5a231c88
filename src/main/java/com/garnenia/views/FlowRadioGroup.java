/*
 * Radio group that lays out its children left to right and wraps to a new row when the next child
 * would pass the available width. onMeasure measures each child, forces fixed margins on it and
 * computes the group's size from the row widths. onLayout then repeats the same row walk to place
 * each child, using the child count cached by onMeasure, so layout must follow a measure pass.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {

    /**
     * Child count captured in onMeasure and reused by onLayout.
     */
    private int childCount;

    public FlowRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Children added without params get full width and wrapped height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x is the width used in the current row, left is where the next child starts
        int x = 0;
        int y = 0;
        int left = 0;
        int i = 0;
        while (true) {
            if (i < this.childCount) {
                View child = getChildAt(i);
                MarginLayoutParams params;
                if (child.getLayoutParams() instanceof MarginLayoutParams) {
                    params = (MarginLayoutParams) child.getLayoutParams();
                } else {
                    params = new MarginLayoutParams(0, 0);
                }
                int childWidth = child.getMeasuredWidth() + params.leftMargin
                        + params.rightMargin;
                int childHeight = child.getMeasuredHeight() + params.topMargin
                        + params.bottomMargin;
                x += childWidth;
                // Example with a 1000 px width and children 300 px wide including margins: x runs
                // 300, 600, 900, then 1200 passes the width, so the fourth child starts a new row
                // at left 0, with y lowered by its own height.
                if (x > getMeasuredWidth()) {
                    x = childWidth + 0;
                    y += childHeight;
                    left = 0;
                }
                // Margins lie inside the child's slot, so its visible box starts after its left
                // and top margins.
                child.layout(left + params.leftMargin, y + params.topMargin,
                        left + child.getMeasuredWidth() + params.leftMargin,
                        y + child.getMeasuredHeight() + params.topMargin);
                left += childWidth;
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        this.childCount = getChildCount();
        int newWidth = 0;
        int width = 0;
        int height = 0;
        int i = 0;
        while (true) {
            if (i < this.childCount) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams mp;
                if (child.getLayoutParams() instanceof MarginLayoutParams) {
                    mp = (MarginLayoutParams) child.getLayoutParams();
                    // Every margin-aware child gets 30 px side margins and 20 px top and bottom
                    // margins here, replacing margins from XML. onLayout then reads these same
                    // values.
                    mp.setMargins(30, 20, 30, 20);
                } else {
                    mp = new MarginLayoutParams(0, 0);
                }
                int childWidth = child.getMeasuredWidth() + mp.leftMargin
                        + mp.rightMargin;
                int childHeight = child.getMeasuredHeight() + mp.topMargin
                        + mp.bottomMargin;
                // On a wrap, the finished row's width is kept in newWidth and the height grows by
                // the height of the child that opens the new row. The last child adds its height
                // once more to close the final row, so each row's height comes from a single
                // child, not the tallest one.
                if (width + childWidth > widthSize) {
                    newWidth = Math.max(width, newWidth);
                    width = childWidth;
                    height += childHeight;
                } else {
                    width += childWidth;
                }
                if (i == this.childCount - 1) {
                    newWidth = Math.max(width, newWidth);
                    height += childHeight;
                }
                i++;
            } else {
                // 1073741824 is MeasureSpec.EXACTLY, so an exact spec overrides the computed size.
                // With no children and no exact spec, the group measures 0 by 0.
                if (widthMode == 1073741824) {
                    newWidth = widthSize;
                }
                if (heightMode == 1073741824) {
                    height = heightSize;
                }
                setMeasuredDimension(newWidth, height);
                return;
            }
        }
    }
}
