/*
 * Adds the header on the first listener registration and the footer on the first setPullLoadEnable
 * call, and keeps both for the view's life. Pulling down at the list's top grows the zero-height
 * header to half the finger's travel. Releasing past the threshold starts a refresh, which blocks
 * further pulls until stopRefresh collapses the header. A footer tap starts a load, and further
 * taps are ignored until stopLoadMore resets the label.
 */
package com.garnenia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenia.utils.DensityUtils;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Until a listener is set or
 * loading more is enabled, it is a plain ListView: the header row exists only once
 * {@link #setXListViewListener} is called, so rows keep their positions for plain callers.
 */
public class XListView extends ListView {

    /**
     * Threshold in dp, passed through DensityUtils.dp2px wherever it is compared or applied.
     */
    private static final int REFRESH_HEIGHT = 60;

    private IXListViewListener listener;
    private TextView header;
    private TextView footer;
    /**
     * Y of the current gesture's ACTION_DOWN. -1 means none was seen, so moves and releases do
     * nothing.
     */
    private float downY = -1;
    private boolean refreshing;
    private boolean loading;

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private void setHeaderHeight(int height) {
        // The list's own LayoutParams are kept: they carry the header's view type.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
        if (header == null) {
            header = row("下拉刷新");
            // Starting at height 0, the header takes no room until pulled.
            header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            // Not selectable. Adapter rows now sit one position lower in the list.
            addHeaderView(header, null, false);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        if (footer == null) {
            footer = row("查看更多");
            footer.setPadding(0, DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15));
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading flag drops taps made while a load is still running.
                    if (!loading && listener != null) {
                        loading = true;
                        footer.setText("正在加载...");
                        listener.onLoadMore();
                    }
                }
            });
            addFooterView(footer, null, false);
        }
        // Later calls only show or hide the footer that already exists.
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header != null && !refreshing) {
            // Position 0 is the header row, so its being first visible means the list is at its
            // top.
            boolean atTop = getFirstVisiblePosition() == 0;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (atTop && downY >= 0 && ev.getY() > downY) {
                        // A 300 px drag gives a 150 px header.
                        int pulled = (int) ((ev.getY() - downY) / 2);
                        header.setText(pulled >= DensityUtils.dp2px(REFRESH_HEIGHT) ? "松开刷新" : "下拉刷新");
                        setHeaderHeight(pulled);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Uses the same halved distance as the moves. A refresh holds the header at
                    // the threshold height until stopRefresh, while a short pull collapses it.
                    if (atTop && downY >= 0 && (ev.getY() - downY) / 2 >= DensityUtils.dp2px(REFRESH_HEIGHT)) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        setHeaderHeight(DensityUtils.dp2px(REFRESH_HEIGHT));
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // Reset so a later move without a new ACTION_DOWN cannot resize the header.
                    downY = -1;
                    break;
            }
        }
        // The list still scrolls on every event, whether pulling or not.
        return super.onTouchEvent(ev);
    }

    public void stopRefresh() {
        refreshing = false;
        if (header != null) {
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        loading = false;
        if (footer != null) {
            footer.setText("查看更多");
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
