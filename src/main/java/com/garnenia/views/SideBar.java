/*
 * Draws the 27 index characters evenly down its height and maps a touch's y to one of them. While
 * the finger is down, that character is shown in the text view. The list jumps to the position its
 * adapter's SectionIndexer gives. Lifting or cancelling hides the text view. Both targets are set
 * after construction, and each is skipped while null.
 */
package com.garnenia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside the brand list: touching a letter shows it in the text view and
 * scrolls the list to the first brand with that initial (through the adapter's SectionIndexer).
 */
public class SideBar extends View {

    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // A text size of 12 scaled pixels follows the user's font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each character gets an equal cell with its baseline 0.7 of the way down. A height of 540
        // gives 20 px cells and puts 'A' at y 14.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 0.7f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fraction of the height is multiplied by 27 and then clamped, so a drag above or
        // below the bar still picks the first or last character. For example, y 100 of 540 gives
        // index 5, 'F'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) textView.setVisibility(INVISIBLE);
            return true;
        }
        char letter = LETTERS[index];
        if (textView != null) {
            textView.setText(String.valueOf(letter));
            textView.setVisibility(VISIBLE);
        }
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // A list with headers or footers wraps its adapter, so the indexer is looked for on
            // the wrapped one.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                if (position != -1) listView.setSelection(position);
            }
        }
        // Consumes every event so the bar receives the rest of the gesture.
        return true;
    }
}
