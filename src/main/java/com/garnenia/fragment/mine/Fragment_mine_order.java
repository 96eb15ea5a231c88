/*
 * Shows a ViewPager with three pages under a custom horizontal tab strip, with an ImageView
 * indicator that slides beneath the chosen tab. onCreateView measures the screen, sizes the strip,
 * adds one clickable tab per title and calls initPages, which creates the pages with a "type"
 * argument and installs PageChangeListener. The listener's callbacks share currentPosition,
 * settling and the two indicator offsets to animate the indicator and recolour the labels.
 * setTitleAndTab, called after onCreateView, fills the title bar, rebuilds the pages with the new
 * type and selects the tab whose title matches.
 */
package com.garnenia.fragment.mine;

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
 * 订单
 */
public class Fragment_mine_order extends Fragment implements View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    /**
     * Tab i shows title i and page i, so this order must match the branches in initPages.
     */
    private String[] tabTitles = {"全部","已支付","未支付"};
    private ArrayList<Fragment> fragments;
    /**
     * Page last reported by onPageSelected; scroll offsets are measured from this tab.
     */
    private int currentPosition;
    /**
     * Set once the pager settles after a release, which stops onPageScrolled from moving the
     * indicator.
     */
    private boolean settling;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private ImageView indicator;
    /**
     * Target X translation of the indicator in pixels; lastIndicatorX holds where the last
     * animation stopped.
     */
    private int indicatorX;
    private int lastIndicatorX;
    private int screenWidth;
    /**
     * A fifth of the screen width, shared by the tab width, indicator width and indicator offsets.
     */
    private int tabWidth;
    private String pageType;//传入用了区别不同的操作
    private ImageView leftTitleImage;         //标题栏 左侧图片
    private TextView exitView;
    private TextView titleView;               //标题栏 标题

    /**
     * Each call makes fresh pages and a fresh adapter, replacing whatever pages were there.
     */
    private void initPages(){
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++){
            Fragment fragment;
            Bundle bundle = null;
            if (i == 0){
                fragment = new com.garnenia.fragment.mine.OrderListFragment();
                bundle = new Bundle();
            }else if (i == 1) {
                fragment = new com.garnenia.fragment.mine.PaidOrderFragment();
                bundle = new Bundle();
            }else if (i == 2) {
                fragment = new com.garnenia.fragment.mine.UnpaidOrderFragment();
                bundle = new Bundle();
            }
            else {
                // Reached only if tabTitles has more than three entries; those indices get no
                // page.
                continue;
            }

            // Pages built from onCreateView receive a null "type", since pageType is set only in
            // setTitleAndTab.
            bundle.putString("type",pageType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
       FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new Fragment_mine_order.PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        // The tag is the tab index set in onCreateView; the tabs are the only views using this
        // listener.
        viewPager.setCurrentItem((Integer) view.getTag());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Animates from the drag position in indicatorX to the left edge of the selected tab.
            Animation animation = new TranslateAnimation(indicatorX, tabWidth * position, 0, 0);
            lastIndicatorX = tabWidth*position;
            currentPosition=position;
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(0);// 动画持续时间，单位毫秒
            indicator.startAnimation(animation);
            // Keeps one tab to the left of the selection in view; a negative target at position 0
            // is clamped to 0 by the scroll view.
            tabScrollView.smoothScrollTo((currentPosition-1)*tabWidth,0);
            for (int i=0;i<tabContainer.getChildCount();i++){
                // Expects every tab to be a RelativeLayout holding its label TextView as child 0.
                TextView v = (TextView) ((RelativeLayout)tabContainer.getChildAt(i)).getChildAt(0);
                v.setTextColor(getResources().getColorStateList(currentPosition == i ? R.color.theme_color : R.color.txt_nav_uncheck));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(!settling) {
                if (currentPosition == position) {
                    // Forward drag: tabWidth 216, currentPosition 0, offset 0.5 gives 0 + 108 =
                    // 108.
                    indicatorX=tabWidth*currentPosition+(int)(tabWidth * positionOffset);
                }
                if (currentPosition == position + 1) {
                    // Backward drag: currentPosition 2, position 1, offset 0.5 gives 432 -
                    // (int)(216 * 0.5) = 432 - 108 = 324.
                    indicatorX=tabWidth*currentPosition-(int)(tabWidth * (1 - positionOffset));
                }
                Animation animation = new TranslateAnimation(
                        lastIndicatorX,
                        indicatorX,
                        0, 0);//四个参数分别为开始时位于x轴的位置、结束时位于x轴上的位置、开始时位于y轴的位置、结束时位于y轴上的位置
                animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
                animation.setDuration(0);// 动画持续时间，单位毫秒
                indicator.startAnimation(animation);
                tabScrollView.invalidate();
                // The next frame's animation starts from here, so moves join without jumps.
                lastIndicatorX=indicatorX;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager reports 1 for dragging and 2 for settling; idle (0) is ignored.
            if (state == 1) {// 正在滑动中
                settling = false;
            } else if (state == 2) {// 滑动结束
                settling = true;
                lastIndicatorX=currentPosition*tabWidth;
                // Runs only when the pager still shows the last selected page, then places the
                // indicator exactly on that tab.
                if(viewPager.getCurrentItem()==currentPosition) {
                    indicator.clearAnimation();
                    Animation animation = new TranslateAnimation(indicatorX, currentPosition*tabWidth, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    indicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    indicatorX=currentPosition*tabWidth;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        rootView = inflater.inflate(R.layout.fragment_mine_order,null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Nearest-pixel fifth: 1080 px screen width gives 216.5, truncated by the cast to 216.
        tabWidth= (int)(screenWidth/5.0d+0.5);
        tabScrollView = rootView.findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
        layoutParams.width=screenWidth;
        // A ninth of the screen width is the strip height; tabs are 5 px taller.
        layoutParams.height=screenWidth/9;
        tabScrollView.setLayoutParams(layoutParams);
        tabContainer = rootView.findViewById(R.id.hsv_content);
        indicator = rootView.findViewById(R.id.img1);
        viewPager = rootView.findViewById(R.id.viewpager);

        // With the indicator one tab wide, translating it by tabWidth * i covers tab i.
        indicator.getLayoutParams().width=tabWidth;

        for (int i=0;i<tabTitles.length;i++){
            RelativeLayout relativeLayout = new RelativeLayout(rootView.getContext());
            TextView textView = new TextView(rootView.getContext());
            textView.setText(tabTitles[i]);
            textView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth/9+5);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(textView,layoutParams1);
            // screenWidth / 5 is integer division, so the 0.5f does not round the width up.
            tabContainer.addView(relativeLayout,(int)(screenWidth/5+0.5f),screenWidth/9+5);
            relativeLayout.setOnClickListener(this);
            relativeLayout.setTag(i);
        }
        // Shows the first tab as selected without waiting for a page-change callback.
        TextView firstTab = (TextView)((RelativeLayout)tabContainer.getChildAt(0)).getChildAt(0);
        firstTab.setTextColor(getResources().getColorStateList(R.color.theme_color));
        // Called after the tabs exist, because onPageSelected recolours every child of
        // tabContainer.
        initPages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager.getChildCount()>=0){
            // Brings the strip back to the current page's tab whenever the fragment resumes.
            tabScrollView.smoothScrollTo((viewPager.getCurrentItem()-1)*tabWidth,0);
        }

    }

    /**
     * Needs rootView from onCreateView for its lookups, so it must be called after the view
     * exists.
     */
    public void setTitleAndTab(String type,String title){
        pageType = type;
        leftTitleImage = rootView.findViewById(R.id.img_title_left);
        exitView = rootView.findViewById(R.id.exit);
        titleView = rootView.findViewById(R.id.txt_title);
        // The heading text is type; title is used only to pick the starting tab.
        titleView.setText(type);
        leftTitleImage.setVisibility(View.VISIBLE);
        exitView.setVisibility(View.VISIBLE);
        leftTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Rebuilds the pages so each one receives the new pageType; this shows page 0, so the
        // matching tab is chosen after it.
        initPages();
        for (int i = 0; i < tabTitles.length; i ++){
            // Matches the exact tab title text; an unmatched title leaves page 0 shown.
            if (title.equals(tabTitles[i])){
                viewPager.setCurrentItem(i);
            }
        }
    }
}
