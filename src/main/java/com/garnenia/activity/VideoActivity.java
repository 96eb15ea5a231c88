/*
 * Shows a screen of three swipeable pages under a horizontally scrolling strip of tabs, with an
 * indicator image that slides beneath the selected tab. onCreate reads the requested topic,
 * initTabs sizes the strip and builds one clickable tab per title, and initPager creates the page
 * fragments and opens the page whose title equals the topic. Tab clicks and swipes both go through
 * the ViewPager. Its VideoPageListener then moves the indicator, scrolls the strip and recolours
 * the tabs through the shared currentPage, indicatorX, indicatorStartX and pageSettling fields.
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

import app.adapter.FragmentTabAdapter;
import app.article.fragment.AllVideoFragment;
import app.article.fragment.NewcarFragment;
import app.article.fragment.ReviewFragment;

import java.util.ArrayList;

public class VideoActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private HorizontalScrollView scrollView;
    private ImageView image;
    private ArrayList<Fragment> fragments;
    private LinearLayout tabContainer; // 滚动视图的linearlayout
    private String[] tabTitles = {"全部", "房车推荐", "评测导购"}; // tab的名字
    private String topic;

    // 定义坐标
    private int currentPage; // 当前页数
    private int screenWidth; // 屏幕宽度
    /**
     * Width of one tab and of the indicator in pixels, a quarter of the screen; every resting
     * indicator position is a multiple of it.
     */
    private int tabWidth;
    // 移动的位置
    private int indicatorX; // 指示器移动的目标x坐标
    /**
     * indicatorX is where the indicator is drawn now; this is where the next translation starts,
     * kept equal to indicatorX after each drag step so successive moves chain without jumps.
     */
    private int indicatorStartX; // 动画的起始x坐标
    // viewpager是否处于自动滑动状态
    private boolean pageSettling;

    /**
     * Cleared by the first onPageScrolled call made while not settling, so that call scrolls the
     * strip to the starting tab only once.
     */
    private Boolean firstScroll = true;
    private int spareCountA = 0;
    private int spareCountB = 0;

    /**
     * The topic should equal one of tabTitles to open that page, and must not be null because
     * initPager calls equals on it.
     */
    public static void start(Context context, String topic) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView because it looks views up by id, and it ends in initPager,
     * which needs the scrollView and viewPager set here.
     */
    private void initTabs() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Rounding example: a 1080-pixel screen gives 1080 / 4.0 + 0.5 = 270.5, truncated to 270;
        // 1082 gives 271.
        screenWidth = displayMetrics.widthPixels;
        // 计算每一个tab的宽度
        tabWidth = (int) (screenWidth / 4.0 + 0.5); // +0.5用于四舍五入

        // 初始化HorizontalScrollView的平移坐标
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        // The cast requires the strip's parent to be a RelativeLayout; the strip is stretched to
        // the screen width and made one eighth as tall, 135 pixels on a 1080 screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        // 重新设置宽度
        layoutParams.width = screenWidth;
        // 重新设置高度
        layoutParams.height = layoutParams.width / 8;
        scrollView.setLayoutParams(layoutParams);

        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        image = (ImageView) findViewById(R.id.img1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // 设置指示器image的宽度
        image.getLayoutParams().width = tabWidth;

        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout textViewContainer = new RelativeLayout(this);
            TextView textView = new TextView(this);
            textView.setText(tabTitles[i]);
            textView.setTextColor(getResources().getColorStateList(
                    R.drawable.main_nav_txt_color));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);

            // Integer division: 1080 / 9 + 5 gives 125 pixels of height. The wrapper's width also
            // divides first, so it is floor(screenWidth / 4).
            RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (screenWidth / 9 + 5));
            layoutPar.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 将外层的relativelayout中设置textview
            textViewContainer.addView(textView, layoutPar);
            // 在滚动的线性布局中添加relativelayout
            tabContainer.addView(textViewContainer,
                    (int) (screenWidth / 4 + 0.5f),
                    screenWidth / 9 + 5);
            // The wrapper, not the TextView, takes the click, and its index tag is what onClick
            // turns into a page number.
            textViewContainer.setOnClickListener(this);
            textViewContainer.setTag(i);// 遍历时对各个tab进行编号，方便点击跳转
        }
        ((TextView) ((RelativeLayout) (tabContainer.getChildAt(0)))
                .getChildAt(0)).setTextColor(getResources().getColorStateList(
                R.color.theme_color));
        // 初始化适配器
        initPager();
    }

    /**
     * Index i maps to a fixed fragment class, so the order of tabTitles must match this chain.
     * With no title matching the topic, no setCurrentItem call is made and the pager stays on its
     * first page.
     */
    private void initPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; ++i) {
            Fragment fragment;
            if (i == 0)
                fragment = new AllVideoFragment();
            else if (i == 1)
                fragment = new NewcarFragment();
            else if (i == 2)
                fragment = new ReviewFragment();
            else
                continue;

            fragments.add(fragment);
        }
        scrollView.setSmoothScrollingEnabled(true);
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
        fragmentTabAdapter.setFragments(fragments);
        // The listener is set before setCurrentItem, so a jump to page 1 or 2 fires onPageSelected
        // and places the indicator. Page 0 fires nothing, and its highlight comes from initTabs.
        viewPager.setOnPageChangeListener(new VideoPageListener());
        if (topic.equals(tabTitles[0]))
            viewPager.setCurrentItem(0);
        else if (topic.equals(tabTitles[1]))
            viewPager.setCurrentItem(1);
        else if (topic.equals(tabTitles[2]))
            viewPager.setCurrentItem(2);
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    /**
     * Inner class, so it reads and writes the activity's position fields. While the finger drags,
     * onPageScrolled tracks it; once the pager settles, pageSettling stops that tracking.
     */
    public class VideoPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 如果手触摸的是viewpager
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A new drag turns per-frame tracking in onPageScrolled back on.
                pageSettling = false;
                // 如果是viewpager滚动动画
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // From here onPageScrolled ignores the settle animation. If the current item is
                // still currentPage, the drag was released on the same page and no onPageSelected
                // follows, so the indicator is moved back from indicatorX to that tab in 1 ms.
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
            // Example with tabWidth 270 and currentPage 1: dragging toward page 2 gives position
            // 1, offset 0.5, so 270 + 135 = 405. Dragging toward page 0 gives position 0, offset
            // 0.75, matching currentPage == position + 1, so 270 - (int) 67.5 = 203.
            if (!pageSettling) {
                if (currentPage == position) {
                    indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
                }

                if (currentPage == position + 1) {
                    indicatorX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
                }

                // A zero-length, fill-after animation acts as an instant move. The start is then
                // advanced so the next frame begins where this one ended.
                Animation translateAnimation = new TranslateAnimation(indicatorStartX, indicatorX, 0, 0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(0);
                image.startAnimation(translateAnimation);
                scrollView.invalidate();
                // 更新当前位置值
                indicatorStartX = indicatorX;


                // The strip is scrolled so the tab before the current one sits at the left edge,
                // the same offset onPageSelected and onResume use.
                if (firstScroll) {
                    scrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
                    firstScroll = false;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator jumps from wherever the drag left it to the selected tab, and both
            // position fields are reset there. The strip then scrolls to (position - 1) *
            // tabWidth, e.g. 270 for page 2; for page 0 the target is negative.
            Animation translateAnimation = new TranslateAnimation(indicatorX, position * tabWidth, 0, 0);
            indicatorStartX = position * tabWidth;
            currentPage = position;
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            image.startAnimation(translateAnimation);
            scrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);

            // The casts rely on each child being a wrapper built in initTabs with its TextView at
            // index 0; only the selected tab gets the theme colour.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Read before initTabs, because initPager compares it with the titles.
        topic = getIntent().getStringExtra("topic");
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        int size = viewPager.getChildCount();
        if (size >= 0) {
            // Brings the current tab back into view on each resume, using the same offset as
            // onPageSelected.
            scrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
        }
    }
}
