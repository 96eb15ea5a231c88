/*
 * Shows a user's following and fan lists as two ViewPager pages under a scrollable tab strip with
 * a sliding indicator image. onCreate reads the "type" and "userId" extras. initViews then builds
 * one tab per title, and initPages creates a fragment per tab with those extras as arguments.
 * PageChangeListener keeps the indicator offset, the strip scroll and the tab text colours in step
 * with the pager. A tab click selects the page stored in that tab's tag.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.R;
import com.garnenia.fragment.mine.FanListFragment;
import com.garnenia.fragment.mine.FollowingListFragment;

import app.adapter.FragmentTabAdapter;

import java.util.ArrayList;

public class FansActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tab order sets page order: index 0 is the following list and index 1 the fans list.
     */
    private String[] tabTitles = {"关注", "粉丝"};
    private Boolean firstScroll = true;
    private HorizontalScrollView tabScrollView;
    private int tabWidth, screenWidth, lastSelectedTab = 0, lastTabPosition = 0;
    private LinearLayout tabContainer;
    private ImageView indicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    private boolean isDragging;
    /**
     * indicatorOffset is the indicator's current x offset in pixels, lastIndicatorOffset is where
     * its next animation starts, and currentPage is the last selected page.
     */
    private int lastIndicatorOffset, indicatorOffset, currentPage;
    private String userId;

    public  class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is dragging and state 2 is settling. isDragging is cleared on 1 and set on
            // 2, and onPageScrolled moves the indicator only while it is false.
            if (arg0 == 1) {
                isDragging = false;
            } else if (arg0 == 2) {
                isDragging = true;
                lastIndicatorOffset = currentPage * tabWidth;
                // If the pager settles back on the same page, the indicator snaps to that tab with
                // a 1 ms animation and the offset is reset to match.
                if (viewPager.getCurrentItem() == currentPage) {
                    indicator.clearAnimation();
                    Animation animation = new TranslateAnimation(indicatorOffset, currentPage * tabWidth, 0f, 0f);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(1);
                    indicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    indicatorOffset = currentPage * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (!isDragging) {
                // Moving toward the next page. Example: tabWidth 216, page 0 and fraction 0.5 give
                // an offset of 108 px.
                if (currentPage == arg0)
                    indicatorOffset = tabWidth * currentPage + (int) (tabWidth * arg1);
                // Moving back from currentPage. Example: page 1, position 0 and fraction 0.25 give
                // 216 - 162 = 54 px.
                if (currentPage == arg0 + 1)
                    indicatorOffset = tabWidth * currentPage - (int) (tabWidth * (1 - arg1));
                // A zero-length animation with fill-after simply places the indicator at the new
                // offset, starting from the previous one.
                Animation animation = new TranslateAnimation(lastIndicatorOffset, indicatorOffset, 0f, 0f);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(0);
                indicator.startAnimation(animation);
                tabScrollView.invalidate();
                lastIndicatorOffset = indicatorOffset;
                // On the first scroll callback only, the strip is scrolled so the current tab sits
                // one tab width from the left.
                if (firstScroll) {
                    tabScrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
                    firstScroll = false;
                }

            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Places the indicator at the selected tab and records that position as the start of
            // the next move.
            Animation animation = new TranslateAnimation(indicatorOffset, tabWidth * arg0, 0f, 0f);
            lastIndicatorOffset = tabWidth * arg0;
            currentPage = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(0);
            indicator.startAnimation(animation);
            tabScrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);
            // Each tab is a RelativeLayout whose first child is its TextView, as built in
            // initViews. The selected tab takes the theme colour.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(i);
                TextView tv = (TextView) rl.getChildAt(0);
                tv.setTextColor(currentPage == i ? getResources().getColorStateList(R.color.theme_color) : getResources().getColorStateList(R.color.txt_nav_uncheck));
            }
        }
    }

    public  static  void start(Context context,String type,String userId){
        Intent intent = new Intent( context,FansActivity.class );
        intent.putExtra("type",type);
        intent.putExtra("userId",userId);
        context.startActivity( intent );
    }
    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // A rounded fifth of the screen, for example 216 px on a 1080 px screen. It is the step
        // for the indicator and strip offsets.
        tabWidth = (int) (screenWidth / 5.0 + 0.5);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
        ps.width = screenWidth;
        // The strip height is one eighth of the width, for example 135 px on 1080.
        ps.height = screenWidth / 8;
        tabScrollView.setLayoutParams(ps);
        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        indicator = (ImageView) findViewById(R.id.img1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator.getLayoutParams().width = tabWidth;
        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            TextView tv = new TextView(this);
            tv.setText(tabTitles[i]);
            tv.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
            // Tab height is screenWidth / 9 + 5, for example 125 px on 1080. The width
            // (screenWidth / 5 + 0.5f) divides as integers first, giving 216 on 1080.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 9 + 5);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(tv, lp);
            tabContainer.addView(rl, (int) (screenWidth / 5 + 0.5f), screenWidth / 9 + 5);
            rl.setOnClickListener(this);
            // The tag is the tab index, which onClick reads back as the page to select.
            rl.setTag(i);
        }
        // Highlights the first tab before any page-selected callback has run.
        RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(0);
        TextView tv = (TextView) rl.getChildAt(0);
        tv.setTextColor(getResources().getColorStateList(R.color.theme_color));
        initPages();
    }

    private void initPages() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            Fragment fragment = null;
            Bundle args = null;
            // Only indices 0 and 1 get fragments; any further title would be skipped.
            if (i ==0) {
                fragment = new FollowingListFragment();
                args = new Bundle();
            }else if(i == 1){
                fragment = new FanListFragment();
                args = new Bundle();
            }else{
                continue;
            }
            // Each fragment receives the type and userId from the intent.
            args.putString("type", type);
            args.putString("userId", userId);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        tabScrollView.setSmoothScrollingEnabled(true);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        adapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new FansActivity.PageChangeListener());
        // type must be non-null here. "1" opens the following page, "2" the fans page, and any
        // other value leaves the pager on page 0.
        if (type.equals("1")) {
            viewPager.setCurrentItem(0);
        } else if (type.equals("2")) {
            viewPager.setCurrentItem(1);
        }
    }
    @Override
    public void onClick(View v) {
        int p = (Integer) v.getTag();
        // Setting the item triggers onPageSelected, which moves the indicator and updates the
        // colours.
        viewPager.setCurrentItem(p);

    }

    /**
     * Assigned in onCreate before initViews, because initPages reads it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        //关注的类型
        type = getIntent().getStringExtra("type");
        userId = getIntent().getStringExtra("userId");
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        int childCount = viewPager.getChildCount();
        if (childCount >= 0) {
            // Scrolls the strip on each resume so the current tab sits one tab width from the
            // left.
            tabScrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
        }

    }

}
