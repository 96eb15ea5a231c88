/*
 * Frame that wraps a caller-supplied content layout with a loading overlay on top. The overlay
 * shows a looping frame animation, then either a failure image with a retry button or nothing once
 * loading ends. The public show and hide methods post their view changes to the view's message
 * queue, so those changes run on the UI thread in the order requested. A retry tap is forwarded to
 * the OnReloadListener.
 */
package com.garnenia.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnenia.R;

public class LoadingView extends FrameLayout {
    private Button retryButton;
    private ImageView loadingImage;
    private RelativeLayout loadView;
    private OnReloadListener reloadListener;
    private AnimationDrawable loadingAnimation;

    public LoadingView(Context context, int layoutId) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The content is inflated first and the overlay second, so the overlay is the later child
        // and sits above the content. Inflating with a root returns that root, so view is this
        // frame and the lookups search both layouts.
        layoutInflater.inflate(layoutId, this);
        View view = layoutInflater.inflate(R.layout.fragment_loading_framelayout, this);
        loadView = view.findViewById(R.id.load_view);
        loadingImage = view.findViewById(R.id.iv_loading);
        retryButton = view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setOnReloadListener must be called before the
                // retry button can be tapped.
                reloadListener.onReload();
            }
        });
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        loadingAnimation = new AnimationDrawable();
        // Four frames at 100 ms each make a 400 ms loop that repeats until stopped.
        loadingAnimation.setOneShot(false);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_01), 100);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_02), 100);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_03), 100);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.loading_04), 100);
        loadingImage.setImageDrawable(loadingAnimation);
        // Starting is posted so it runs from the message queue rather than during construction.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopAnimation() {
        // Uses the field, since showLoadFailed may already have swapped in the failed image and
        // stop may be called again.
        AnimationDrawable animation = loadingAnimation;
        animation.stop();
    }

    public void hideLoading() {
        // The animation stops at once, but the overlay disappears only when the posted runnable
        // runs.
        stopAnimation();
        post(new Runnable() {
            @Override
            public void run() {
                loadView.setVisibility(GONE);
            }
        });
    }

    public void showLoadFailed() {
        stopAnimation();
        post(new Runnable() {
            @Override
            public void run() {
                loadingImage.setImageResource(R.drawable.loading_failed);
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showLoading() {
        // Resets the failed state: the retry button is hidden, and the animation is put back into
        // the image view and restarted. The overlay's visibility is not changed.
        post(new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(View.GONE);
                loadingImage.setImageDrawable(loadingAnimation);
                AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
                animation.start();
            }
        });
    }

    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
