/*
 * Builds a fragment with three swipeable pages under a horizontally scrolling tab strip, with an
 * indicator image that slides beneath the selected tab. onCreateView sizes the strip, builds one
 * clickable tab per title, and calls initPager, which attaches the child pages and starts on page
 * 0. Tab clicks go through the ViewPager, whose BigshotPageListener moves the indicator, scrolls
 * the strip and recolours the tabs through the shared currentPage, indicatorX, indicatorStartX and
 * pageSettling fields. selectTab, called once the view exists, reveals two close controls and can
 * open a page by its title.
 */
package com.garnenia.fragment.bigshot;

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

public class Fragment_bigshot extends Fragment implements View.OnClickListener {

    /**
     * Kept so selectTab can look up views after onCreateView returns; it is null before that.
     */
    private View rootView;

    private ViewPager viewPager;
    private HorizontalScrollView scrollView;
    private ImageView image;
    private ArrayList<Fragment> fragments;

    private LinearLayout tabContainer; // 滚动视图的linearlayout

    private String[] tabTitles = {"达人资讯", "达人视频", "达人秀"}; // tab的名字

    // 定义坐标
    private int currentPage; // 当前页数
    private int screenWidth; // 屏幕宽度
    /**
     * One fifth of the screen width, rounded: 1080 / 5.0 + 0.5 = 216.5, truncated to 216, so the
     * three tabs fill three fifths of the strip.
     */
    private int tabWidth;
    // 移动的位置
    private int indicatorX; // 指示器移动的目标x坐标
    /**
     * indicatorX is where the indicator is drawn now; this is where the next translation starts.
     */
    private int indicatorStartX; // 动画的起始x坐标
    // viewpager是否处于自动滑动状态
    private boolean pageSettling;

    /**
     * Looked up and shown only by selectTab when called with "main".
     */
    private ImageView titleLeftImage;
    private TextView exitText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_bigshot, null);

        // 获取屏幕的分辩率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // 获取屏幕大小
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        // 计算每一个tab的宽度
        tabWidth = (int) (screenWidth / 5.0 + 0.5); // +0.5用于四舍五入

        // 初始化HorizontalScrollView的平移坐标
        scrollView = (HorizontalScrollView) rootView
                .findViewById(R.id.hsv_view);

        // The strip's parent must be a RelativeLayout; the strip is set to the screen width and
        // one ninth of it high, 120 pixels on a 1080 screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        // 重新设置宽度
        layoutParams.width = screenWidth;
        // 重新设置高度
        layoutParams.height = layoutParams.width / 9;
        scrollView.setLayoutParams(layoutParams);

        tabContainer = (LinearLayout) rootView.findViewById(R.id.hsv_content);
        image = (ImageView) rootView.findViewById(R.id.img1);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // 设置指示器image的宽度
        image.getLayoutParams().width = tabWidth;

        // 创建滚动视图中的textView容器
        for (int i = 0; i < tabTitles.length; i++) {
            // 格子们的外层容器
            RelativeLayout textViewContainer = new RelativeLayout(
                    rootView.getContext());

            // 格子布局样式
            TextView textView = new TextView(rootView.getContext());
            textView.setText(tabTitles[i]);
            textView.setTextColor(getResources().getColorStateList(
                    R.drawable.main_nav_txt_color));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);

            // Integer division: 1080 / 9 + 5 gives 125 pixels for text and wrapper height. The
            // wrapper width below also divides first, so it is floor(screenWidth / 5).
            RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (screenWidth / 9 + 5));
            layoutPar.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 将外层的relativelayout中设置textview
            textViewContainer.addView(textView, layoutPar);
            // 在滚动的线性布局中添加relativelayout
            tabContainer.addView(textViewContainer,
                    (int) (screenWidth / 5 + 0.5f),
                    screenWidth / 9 + 5);
            // The wrapper takes the click, and its index tag is what onClick turns into a page
            // number.
            textViewContainer.setOnClickListener(this);
            textViewContainer.setTag(i);
        }
        ((TextView) ((RelativeLayout) (tabContainer.getChildAt(0)))
                .getChildAt(0)).setTextColor(getResources().getColorStateList(
                R.color.theme_color));

        // 初始化适配器
        initPager();

        return rootView;
    }

    /**
     * Page order must match tabTitles; the child fragment manager holds the pages because they
     * live inside this fragment. Page 0 is already current, so setCurrentItem(0) fires no
     * onPageSelected, and the first tab's highlight comes from onCreateView.
     */
    private void initPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; ++i) {
            Fragment fragment;
            if (i == 0)
                fragment = new ExpertListFragment();
            else if (i == 1)
                fragment = new ExpertCategoryTwoFragment();
            else if (i == 2)
                fragment = new CelebrityListFragment();
            else
                continue;

            fragments.add(fragment);
        }
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(
                getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
        fragmentTabAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new BigshotPageListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Same states as the video screen's listener: pageSettling separates finger tracking from the
     * pager's own settle animation.
     */
    public class BigshotPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 如果手触摸的是viewpager
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageSettling = false;
                // 如果是viewpager滚动动画
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Settling resets the start to the current tab. If the item did not change, the
                // drag was released on the same page and onPageSelected will not run, so the
                // indicator returns there in 1 ms.
                pageSettling = true;
                // 设置image的初始位置为（当前页数 * 宽度）
                indicatorStartX = currentPage * tabWidth;
                // 当viewpager的index和当前的页数一致时候
                if (viewPager.getCurrentItem() == currentPage) {
                    // 清空动画
                    image.clearAnimation();
                    // 设置动画为从当前位置移动到当前页对应的位置
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            indicatorX, currentPage * tabWidth, 0, 0);
                    // 设置动画结束后保持当前位置（true，false）
                    translateAnimation.setFillAfter(true);
                    // 设置动画时间间隔
                    translateAnimation.setDuration(1);
                    image.startAnimation(translateAnimation);

                    scrollView.invalidate();
                    // 更新当前信息
                    indicatorX = currentPage * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with tabWidth 216: currentPage 0, position 0, offset 0.25 gives 0 + 54 = 54.
            // currentPage 2, position 1, offset 0.5 matches currentPage == position + 1 and gives
            // 432 - 108 = 324.
            if (!pageSettling) {
                if (currentPage == position) {
                    indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
                }
                if (currentPage == position + 1) {
                    indicatorX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
                }
                // A zero-length, fill-after animation is an instant move; the start is then
                // advanced to where it ended.
                TranslateAnimation tranlateAnimation = new TranslateAnimation(indicatorStartX, indicatorX, 0, 0);
                tranlateAnimation.setFillAfter(true);
                tranlateAnimation.setDuration(0);
                image.startAnimation(tranlateAnimation);
                scrollView.invalidate();
                // 更新上一次X坐标值
                indicatorStartX = indicatorX;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator jumps from its dragged spot to the selected tab, and both position
            // fields are reset there so the next drag starts from it.
            Animation translateAnimation = new TranslateAnimation(indicatorX, position * tabWidth, 0, 0);

            indicatorStartX = position * tabWidth;
            currentPage = position;
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            image.startAnimation(translateAnimation);

            // Keeps the previous tab at the left edge: page 2 scrolls to 216, and page 0 gives a
            // negative target.
            scrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);

            // The casts rely on each child being a wrapper with its TextView at index 0; only the
            // selected tab gets the theme colour.
            for (int tab = 0; tab < tabContainer.getChildCount(); tab++) {
                TextView tabTextView = (TextView) ((RelativeLayout) (tabContainer
                        .getChildAt(tab))).getChildAt(0);
                tabTextView.setTextColor(currentPage == tab ? getResources()
                        .getColorStateList(
                                R.color.theme_color) : getResources()
                        .getColorStateList(R.color.txt_nav_uncheck));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the tab index set in onCreateView; the listener handles the visual update.
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        int size = viewPager.getChildCount();
        if (size >= 0) {
            // 将当前tab滚动到可见位置
            scrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
        }
    }


    /**
     * Needs rootView, so it must be called after onCreateView, and fromFunction must not be null.
     * Any value other than "main" does nothing. Both revealed controls finish the hosting
     * activity, and a directInformation matching no title leaves the page unchanged.
     */
    public void selectTab(String fromFunction, String directInformation) {
        if (fromFunction.equals("main")) {
            titleLeftImage = (ImageView) rootView.findViewById(R.id.img_title_left);
            exitText = (TextView) rootView.findViewById(R.id.exit);
            titleLeftImage.setVisibility(View.VISIBLE);
            exitText.setVisibility(View.VISIBLE);
            titleLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            // The titles are distinct, so at most one setCurrentItem call is made.
            for (int i = 0; i < tabTitles.length; ++i) {
                if (directInformation.equals(tabTitles[i])) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }


}
