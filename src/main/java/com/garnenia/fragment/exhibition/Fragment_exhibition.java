/*
 * Hosts three exhibition tabs in a ViewPager under a horizontally scrolling tab strip with a
 * sliding underline. onCreateView sizes the strip and underline from the screen width and builds
 * one clickable tab per title, each tagged with its index. It then calls initViewPage, which
 * creates the child fragments in the same order. Tab clicks move the pager. PageChangeListener
 * moves the underline and recolours titles as the pager is dragged and settles, sharing offSet,
 * indicatorStartX, currentPage and flag. showTitle uses the root view and pager, so it depends on
 * onCreateView having run.
 */
package com.garnenia.fragment.exhibition;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.R;

import app.adapter.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * 展会界面
 */

public class Fragment_exhibition extends Fragment implements View.OnClickListener {
    /**
     * Order matters: a title's index is its tab tag and the index of its child fragment.
     */
    private String[] t_name = {"全部", "展会动态", "观展指南"};
    private ViewPager viewPager;
    private ImageView iv_bottomLine;
    private LinearLayout ll_tab;
    private HorizontalScrollView hsv_view;
    private ArrayList<Fragment> fragments;

    private int currentPage;//当前页
    /**
     * Current x of the underline in pixels, kept in step with the translate animations.
     */
    private int offSet = 0;//偏移量
    private int tagWidth = 0;//选项卡宽度
    private int bmpWidth = 0;//屏幕宽度
    /**
     * x the next underline animation starts from.
     */
    private int indicatorStartX = 0;
    /**
     * False while the user drags and true once the pager settles; onPageScrolled only moves the
     * underline while it is false.
     */
    private boolean flag = false;

    /**
     * 导航栏返回按钮
     */
    private ImageView img_title_left;
    private TextView exit;

    /**
     * 根布局
     */
    private View view;

    /**
     * 初始化数据
     */
    private void initViewPage() {
        fragments = new ArrayList<>();
        for (int i = 0; i < t_name.length; i++) {
            Fragment f = null;
            // Index 0, 1 and 2 map to the all, trends and guide fragments, matching the three
            // titles.
            if (i == 0) {
                f = new ExhibitionAllFragment();
            } else if (i == 1) {
                f = new ExhibitionTrendsFragment();
            } else if (i == 2) {
                f = new ExhibitionGuideFragment();
            }
            fragments.add(f);
        }
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * tab点击事件响应
     */
    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in the tab loop of onCreateView.
        viewPager.setCurrentItem((int) v.getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exhibition, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpWidth = dm.widthPixels;
        // One fifth of the screen width, rounded: 1080 px gives 216 per tab.
        tagWidth = (int) (bmpWidth / 5.0 + 0.5);

        hsv_view = view.findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) hsv_view.getLayoutParams();
        lp1.width = bmpWidth;
        // Strip height is a ninth of the width, 120 px on a 1080 px screen.
        lp1.height = bmpWidth / 9;
        hsv_view.setLayoutParams(lp1);

        ll_tab = view.findViewById(R.id.hsv_content);

        iv_bottomLine = view.findViewById(R.id.img1);
        viewPager = view.findViewById(R.id.viewpager);
        // The underline is exactly one tab wide, so moving it by tagWidth per index lines it up
        // with each tab.
        iv_bottomLine.getLayoutParams().width = tagWidth;

        //初始化选项卡
        for (int i = 0; i < t_name.length; i++) {
            RelativeLayout rl = new RelativeLayout(view.getContext());
            TextView tv = new TextView(view.getContext());
            tv.setText(t_name[i]);
            tv.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bmpWidth / 9 + 5);
            rl1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(tv, rl1);
            // The integer division runs before adding 0.5, so this width is the floor of width/5.
            // At 1080 px both this and tagWidth are 216.
            ll_tab.addView(rl, (int) (bmpWidth / 5 + 0.5f), bmpWidth / 9 + 5);
            rl.setOnClickListener(this);
            rl.setTag(i);
        }
        //初始化指定选项第一个tab选中
        ((TextView) ((RelativeLayout) ll_tab.getChildAt(0)).getChildAt(0))
                .setTextColor(getResources().getColorStateList(R.color.theme_color));
        initViewPage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls so the tab before the current one sits at the strip's left edge. With tab 2 and
        // a 216 px tag width, x is 216.
        if (viewPager.getChildCount() >= 0)
            hsv_view.smoothScrollTo((viewPager.getCurrentItem() - 1) * tagWidth, 0);
    }

    /**
     * 页面跳转监听
     */
    @SuppressLint("ResourceAsColor")
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is dragging and state 2 is settling, per ViewPager's scroll-state constants.
            if (state == 1)
                flag = false;
            else if (state == 2) {
                flag = true;
                indicatorStartX = currentPage * tagWidth;
                // When a drag settles back on the same page, the underline snaps to that tab's x
                // with a 1 ms animation, and offSet is updated to match.
                if (viewPager.getCurrentItem() == currentPage) {
                    iv_bottomLine.clearAnimation();
                    Animation animation = new TranslateAnimation(offSet,
                            currentPage * tagWidth, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    iv_bottomLine.startAnimation(animation);
                    hsv_view.invalidate();
                    offSet = currentPage * tagWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (!flag) {
                // Tracks the finger while dragging. With tagWidth 216 on page 1, position 1 and
                // offset 0.25 give 270. Position 0 and offset 0.75 give 216 - 54 = 162.
                if (currentPage == position)
                    offSet = tagWidth * currentPage + (int) (tagWidth * positionOffset);
                if (currentPage == position + 1)
                    offSet = tagWidth * currentPage - (int) (tagWidth * (1 - positionOffset));
                // A zero-length translate that fills after moves the underline from the last x to
                // the new one. That x then becomes the start for the next frame.
                Animation anim = new TranslateAnimation(indicatorStartX, offSet, 0, 0);
                anim.setFillAfter(true);
                anim.setDuration(0);
                iv_bottomLine.startAnimation(anim);
                hsv_view.invalidate();
                indicatorStartX = offSet;
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Jumps the underline from its current x to the selected tab and records the new page,
            // so later drags compute from it.
            Animation animation = new TranslateAnimation(offSet, tagWidth * arg0, 0, 0);
            indicatorStartX = tagWidth * arg0;
            currentPage = arg0;
            animation.setFillAfter(true);
            animation.setDuration(0);
            iv_bottomLine.startAnimation(animation);
            // Same alignment as onResume: the previous tab is brought to the left edge.
            hsv_view.smoothScrollTo((currentPage - 1) * tagWidth, 0);
            // Recolours every tab so only the selected one uses the theme colour.
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                TextView tv = (TextView) ((RelativeLayout) ll_tab.getChildAt(i)).getChildAt(0);
                if (currentPage == i)
                    tv.setTextColor(getResources().getColorStateList(R.color.theme_color));
                else
                    tv.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
            }
        }
    }

    /**
     * 导航标题的显示
     * scope:为"main"时显示返回按钮
     * tabTitle:当前选项卡的标题
     */
    public void showTitle(String scope, String tabTitle) {
        // scope must be non-null, and the root view must exist. Only "main" reveals the back
        // controls and selects a tab.
        if (scope.equals("main")) {
            img_title_left = view.findViewById(R.id.img_title_left);
            exit = view.findViewById(R.id.exit);
            img_title_left.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            img_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回键关闭当前页面
                    getActivity().finish();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭当前页面
                    getActivity().finish();
                }
            });
            //设置当前选中标签的选项卡页面
            for (int i = 0; i < t_name.length; i++) {
                // The tab whose title equals tabTitle is selected; an unknown title leaves the
                // current tab unchanged.
                if (tabTitle.equals(t_name[i])) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
}
