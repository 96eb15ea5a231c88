/*
 * Owns a centred TextView used as a list footer and keeps its text in step with a three-value
 * state. setState stores the state and rewrites the text in one step. Until the first setState
 * call the view has no text, even though getState reports Idle.
 */
package com.garnenia.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garnenia.utils.DensityUtils;

/**
 * The footer row of a paged list: idle, loading the next page, or failed for want of a network.
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, InvalidateNet
    }

    private final TextView view;
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 15 dp of top and bottom padding, converted to pixels by DensityUtils.
        view.setPadding(0, DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15));
    }

    public View getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                view.setText("正在加载...");
                break;
            case InvalidateNet:
                view.setText("网络走丢了，请检查网络设置");
                break;
            // Idle, the only state not named above, shows the pull-to-load prompt.
            default:
                view.setText("上拉加载更多");
        }
    }
}
