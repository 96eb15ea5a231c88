// Stand-in for the Tencent player kit's SuperPlayerView (the kit, its video service and its licence can't be had here):
// an empty view; nothing sets a licence, so playWithModelNeedLicence refuses to play and reports an error.
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SuperPlayerView extends FrameLayout {

    /** The error reported when a model is played without a licence. */
    public static final int ERROR_NO_LICENCE = -1;

    private OnSuperPlayerViewCallback callback;
    private SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.END;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void playWithModelNeedLicence(SuperPlayerModel model) {
        state = SuperPlayerDef.PlayerState.END;
        if (callback != null) {
            callback.onError(ERROR_NO_LICENCE);
        }
    }

    /**
     * Never PLAYING or PAUSE here, since nothing ever plays.
     */
    public SuperPlayerDef.PlayerState getPlayerState() {
        return state;
    }

    /**
     * Always WINDOW here; the kit's view reports its current mode.
     */
    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return SuperPlayerDef.PlayerMode.WINDOW;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
    }

    public void resetPlayer() {
        state = SuperPlayerDef.PlayerState.END;
    }

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();

        void onPlaying();

        void onPlayEnd();

        void onError(int code);

        void onShowCacheListClick();
    }
}
