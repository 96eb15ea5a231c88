/*
 * Shows seven fragments in a ViewPager under a horizontally scrolling strip of seven text tabs,
 * with an indicator image that slides beneath the selected tab. init sizes the strip and tabs from
 * the screen width, then initViewPager creates the fragments in the same order as navStr, attaches
 * MyOnPageChangeListener and opens the page chosen by the "topic" extra. Tab clicks set the
 * pager's page. The listener then moves the indicator, scrolls the strip and recolours the labels,
 * sharing item_width and the begin and end positions as the indicator's pixel offsets.
 */
package com.garnenia.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnenia.R;
import app.adapter.FragmentTabAdapter;
import com.garnenia.fragment.main.Fragment_main_ecar_all;
import com.garnenia.fragment.main.Fragment_main_ecar_community;
import com.garnenia.fragment.main.Fragment_main_ecar_drive;
import com.garnenia.fragment.main.Fragment_main_ecar_game;
import com.garnenia.fragment.main.Fragment_main_ecar_news;
import com.garnenia.fragment.main.Fragment_main_ecar_reconfigure;
import com.garnenia.fragment.main.Fragment_main_ecar_travel;

import java.util.ArrayList;
import java.util.logging.Handler;

public class ECarActivity extends FragmentActivity implements View.OnClickListener {

    private Intent intent;
    /**
     * Tab labels; index i is both the tab's tag and the page of the fragment created for it in
     * initViewPager.
     */
    private String[] navStr = new String[]{"全部", "社群", "资讯", "试驾", "改装", "旅行", "赛事"};
    private ArrayList<Fragment> fragments;
    private ViewPager pager;
    private Handler handler;
    /**
     * currentFragmentIndex is the last selected page; beginPosition and endPosition are the
     * indicator's x offsets in pixels, where its last animation started and ended.
     */
    private int currentFragmentIndex, beginPosition, endPosition;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ImageView mImageView;
    private String topic;
    /**
     * Set so that the first onPageScrolled call scrolls the strip to the current page, then
     * cleared for good.
     */
    private Boolean isJump = true;
    private int mScreenWidth;
    /**
     * True from the moment the pager starts settling until the next drag; while it is set,
     * onPageScrolled leaves the indicator alone.
     */
    private boolean isEnd;
    private int item_width, offset = 0, scrollViewWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        topic = getIntent().getStringExtra("topic");

        init();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // Tab and indicator width is a fifth of the screen, rounded: a 1083 px screen gives 216.6
        // + 0.5, so 217. Seven tabs are therefore wider than the screen, and the strip scrolls.
        item_width = (int) (mScreenWidth / 5.0 + 0.5);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHorizontalScrollView.getLayoutParams();
        mParams.width = mScreenWidth;
        mParams.height = mScreenWidth / 8;
        mHorizontalScrollView.setLayoutParams(mParams);
        mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
        mImageView = (ImageView) findViewById(R.id.img1);
        pager = (ViewPager) findViewById(R.id.viewpager);

        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = item_width;
        for (int i = 0; i < navStr.length; i++) {
            // 导航条
            RelativeLayout mRelativeLayout = new RelativeLayout(this);
            TextView tv = new TextView(this);
            tv.setText(navStr[i]);

            tv.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));

            tv.setTextSize(17);
            tv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (mScreenWidth / 9) + 5);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

            mRelativeLayout.addView(tv, lp2);
            // Each cell is screen/9 + 5 pixels tall, 125 on a 1083 px screen. Its width divides by
            // 5 in integers before adding 0.5f, so it is 216 there, while item_width is 217.
            mLinearLayout.addView(mRelativeLayout, (int) (mScreenWidth / 5 + 0.5f), ((mScreenWidth / 9) + 5));

            mRelativeLayout.setOnClickListener(this);
            mRelativeLayout.setTag(i);

        }
        ((TextView) ((RelativeLayout) mLinearLayout.getChildAt(0)).getChildAt(0)).setTextColor(getResources()
                .getColorStateList(R.color.theme_color));

        // The first label was coloured just above because onPageSelected recolours labels only on
        // a page change; the pager is built after the strip so its listener finds every label.
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        // Each cell's tag is its Integer index, so the clicked tab maps straight to its page.
        pager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
    }

    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < navStr.length; i++) {
            if (i == 0) {
                Fragment_main_ecar_all mFragment_main_all = new Fragment_main_ecar_all();
                fragments.add(mFragment_main_all);
            } else if (i == 1) {
                Fragment_main_ecar_community mFragment_main_community = new Fragment_main_ecar_community();
                fragments.add(mFragment_main_community);
            } else if (i == 2) {
                Fragment_main_ecar_news mFragment_main_news = new Fragment_main_ecar_news();
                fragments.add(mFragment_main_news);
            } else if (i == 3) {
                Fragment_main_ecar_drive mFragment_main_drive = new Fragment_main_ecar_drive();
                fragments.add(mFragment_main_drive);
            } else if (i == 4) {
                Fragment_main_ecar_reconfigure mFragment_main_reconfigure = new Fragment_main_ecar_reconfigure();
                fragments.add(mFragment_main_reconfigure);
            } else if (i == 5) {
                Fragment_main_ecar_travel main_ecar_travel = new Fragment_main_ecar_travel();
                fragments.add(main_ecar_travel);
            } else if (i == 6) {
                Fragment_main_ecar_game main_ecar_game = new Fragment_main_ecar_game();
                fragments.add(main_ecar_game);
            }
        }

        mHorizontalScrollView.setSmoothScrollingEnabled(true);
        FragmentTabAdapter mFragmentMainAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(mFragmentMainAdapter);
        mFragmentMainAdapter.setFragments(fragments);
        // The listener is attached before the initial setCurrentItem below, so opening on another
        // page runs onPageSelected and places the indicator and the label colours.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Throws if the "topic" extra is missing. These values move the pager to pages 0 to 4, a
        // topic naming one of the tabs in navStr moves it to that tab, and any other stays on page 0.
        if (topic.equals("全部")) {
            pager.setCurrentItem(0);
        } else if (topic.equals("国内营地")) {
            pager.setCurrentItem(1);
        } else if (topic.equals("国外营地")) {
            pager.setCurrentItem(2);
        } else if (topic.equals("营地知识")) {
            pager.setCurrentItem(3);
        } else if (topic.equals("营地生活")) {
            pager.setCurrentItem(4);
        } else {
            for (int i = 0; i < navStr.length; i++) {
                if (navStr[i].equals(topic)) {
                    pager.setCurrentItem(i);
                }
            }
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // A zero-length animation with fill-after moves the indicator at once from where the
            // last drag left it to the selected tab; page 3 with item_width 217 puts it at 651.
            TranslateAnimation animation = new TranslateAnimation(endPosition, item_width * arg0, 0, 0);
            beginPosition = item_width * arg0;
            Log.e("1233", "1111" + String.valueOf(beginPosition));
            currentFragmentIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(0);
            mImageView.startAnimation(animation);
            // Scrolls the strip so the selected tab starts one tab in from the left edge; for page
            // 0 the negative target is clamped to 0 by the scroll view.
            mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
            for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                TextView mTextView = (TextView) ((RelativeLayout) mLinearLayout.getChildAt(i)).getChildAt(0);
                if (currentFragmentIndex == i) {
                    mTextView.setTextColor(getResources().getColorStateList(R.color.theme_color));
                } else {
                    mTextView.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The indicator follows the finger only while dragging or before the first settle.
            // arg0 is the leftmost visible page and arg1 its offset. With item_width 217, moving
            // right from page 2 at offset 0.25 gives 434 + 54 = 488, and moving left from page 2
            // (arg0 1, offset 0.75) gives 434 - 54 = 380.
            if (!isEnd) {
                if (currentFragmentIndex == arg0) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * arg1);
                    Log.e("1233", "2222" + String.valueOf(endPosition));
                }
                if (currentFragmentIndex == arg0 + 1) {
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - arg1));
                    Log.e("1233", "4444" + String.valueOf(endPosition));
                }
                // Each frame starts a zero-length animation from the previous end, so the
                // indicator tracks the drag frame by frame.
                TranslateAnimation animation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                mHorizontalScrollView.invalidate();
                beginPosition = endPosition;
                if (isJump) {
                    mHorizontalScrollView.smoothScrollTo((pager.getCurrentItem() - 1) * item_width, 0);
                    isJump = false;
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.e("1233", "3333");

            // State 1 is dragging and state 2 settling. Settling stops the frame tracking. If the
            // pager's page equals the tracked one, it also snaps the indicator to that tab's left
            // edge and resets endPosition, so the next move starts from there.
            if (arg0 == 1) {
                isEnd = false;
            } else if (arg0 == 2) {
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;

                if (pager.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    TranslateAnimation animation = new TranslateAnimation(endPosition, currentFragmentIndex
                            * item_width, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-scrolls the strip on each resume so the current tab sits one tab in from the left.
        if (pager.getChildCount() >= 0) {
            mHorizontalScrollView.smoothScrollTo((pager.getCurrentItem() - 1) * item_width, 0);
        }
    }

    /**
     * Centres a tab by subtracting half the spare screen width from its left edge. On a 1080 px
     * screen a 216 px tab leaves 432 on each side, so a tab whose left is 648 scrolls to 216.
     * Widths are 0 until the strip has been laid out, and an index past the last tab gives a null
     * child.
     */
    public void setCurrentTab(int index) {
        DisplayMetrics d = getResources().getDisplayMetrics();
        int puddingLength = (d.widthPixels - mLinearLayout.getChildAt(index).getWidth()) / 2;
        int nScrollX = mLinearLayout.getChildAt(index).getLeft() - puddingLength;

        mHorizontalScrollView.smoothScrollTo(nScrollX, 0);
    }
}
