/*
 * Hosts a paged list of article categories: a horizontal strip of six tab labels sits above a
 * ViewPager with one fragment per tab, and an indicator image slides under the current tab.
 * onCreate reads the topic extra, then initTabs builds the strip and calls initPages, which
 * creates the fragments and picks the starting page from the topic. Tapping a tab sets the pager
 * page from the tab's tag index. PageChangeListener keeps the indicator offset, the strip scroll
 * and the label colours in step with the pager, sharing lastX, indicatorX, currentPageIndex and
 * userScrolling across its three callbacks.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import app.article.fragment.ArticleAllFragment;
import app.article.fragment.ArticleFactoryFragment;
import app.article.fragment.ArticleNewcarFragment;
import app.article.fragment.ArticlePolicyFragment;
import app.article.fragment.TopicNewsFragment;
import app.article.fragment.VehicleNewsFragment;

import java.util.ArrayList;

/**
 * 文章列表
 */
public class ArticleActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Topic should be one of the labels in tabs; a text that matches none leaves the pager on its
     * first page.
     */
    public static void start(Context context, String topic) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    private String topic;//article主题
    private ViewPager vp_pager;
    // tab相关
    private int tab_width;
    private HorizontalScrollView hsv;
    private LinearLayout hsv_content;
    /**
     * The order matters: index i here is the fragment built for i in initPages and the page chosen
     * for a topic with the same text.
     */
    private String[] tabs = {"全部", "今日焦点", "文旅要闻", "厂商动态", "房车评测", "车市纵横"};
    /**
     * Cleared after the first onPageScrolled, so that callback scrolls the strip to the current
     * tab only once.
     */
    private Boolean first_scroll = true;
    private ImageView img_indicator;
    private int screenW;

    /**
     * Page the indicator treats as current; set in onPageSelected and used to compute indicator
     * offsets.
     */
    private int currentPageIndex;
    /**
     * Indicator offset in pixels, a whole multiple of tab_width once a page has settled.
     */
    private int indicatorX;
    /**
     * Set false on pager state 1 (dragging) and true on state 2 (settling); onPageScrolled moves
     * the indicator only while it is false, which includes before any drag.
     */
    private boolean userScrolling;

    /**
     * Start x of the next indicator animation, that is, where the previous one ended.
     */
    private int lastX;
    private int tempPageIndex = 0;
    private int currentIndex = 0;

    /**
     * 初始化标题栏
     */
    private void initTabs() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        // Five tabs fit across the screen, rounded: a 1080 px wide screen gives 216 px per tab, so
        // the six tabs need horizontal scrolling.
        tab_width = (int) (screenW / 5.0 + 0.5);

        hsv = (HorizontalScrollView) findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) hsv.getLayoutParams();
        rlp.width = screenW;
        // The strip is one eighth of the screen width high, e.g. 135 px on a 1080 px screen.
        rlp.height = screenW / 8;
        hsv.setLayoutParams(rlp);
        hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
        img_indicator = (ImageView) super.findViewById(R.id.img1);
        vp_pager = (ViewPager) findViewById(R.id.viewpager);
        // 设置tab宽度
        ViewGroup.LayoutParams rp = img_indicator.getLayoutParams();
        // The indicator is one tab wide, so it can be moved by whole multiples of tab_width.
        rp.width = tab_width;
        Resources resource = this.getResources();
        ColorStateList cs;
        for (int i = 0; i < tabs.length; i++) {
            // 在这里点击哪一个Tab，然后就viewpager切换
            RelativeLayout rl = new RelativeLayout(this);
            TextView textView = new TextView(this);
            textView.setText(tabs[i]);
            cs = resource.getColorStateList(R.drawable.main_nav_txt_color);
            textView.setTextColor(cs);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    screenW / 9 + 5);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(textView, lp);
            // Each tab cell is one fifth of the screen wide and screenW / 9 + 5 high, e.g. 216 by
            // 125 on a 1080 px screen.
            hsv_content.addView(rl, (int) (screenW / 5 + 0.5f), screenW / 9 + 5);
            rl.setOnClickListener(this);
            // The tag is the tab index that onClick reads back to choose the pager page.
            rl.setTag(Integer.valueOf(i));
        }
        // 设置第一个Tab选中
        ((TextView) ((RelativeLayout) hsv_content.getChildAt(0)).getChildAt(0)).setTextColor(resource
                .getColorStateList(R.color.theme_color));
        //初始化viewpager
        initPages();
    }

    private ArrayList<Fragment> fragments = null;

    /**
     * 初始化viewpager
     */
    private void initPages() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < tabs.length; i++) {
            Fragment fragment = null;
            if (i == 0) {
                fragment = new ArticleAllFragment();
            } else if (i == 1) {
                fragment = new TopicNewsFragment();
            } else if (i == 2) {
                fragment = new ArticlePolicyFragment();
            } else if (i == 3) {
                fragment = new ArticleFactoryFragment();
            } else if (i == 4) {
                fragment = new ArticleNewcarFragment();
            } else if (i == 5) {
                fragment = new VehicleNewsFragment();
            } else {
                continue;
            }
            fragments.add(fragment);
        }
        hsv.setSmoothScrollingEnabled(true);
        FragmentTabAdapter fta = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        vp_pager.setAdapter(fta);
        fta.setFragments(fragments);
        // Registered before setCurrentItem below, so selecting a non-first topic reaches
        // onPageSelected and moves the indicator and highlight.
        vp_pager.setOnPageChangeListener(new PageChangeListener());
        //这里要切换到当前点击的fragment
        if (topic.equals("全部")) {
            vp_pager.setCurrentItem(0);
        } else if (topic.equals("今日焦点")) {
            vp_pager.setCurrentItem(1);
        } else if (topic.equals("文旅要闻")) {
            vp_pager.setCurrentItem(2);
        } else if (topic.equals("厂商动态")) {
            vp_pager.setCurrentItem(3);
        } else if (topic.equals("房车评测")) {
            vp_pager.setCurrentItem(4);
        } else if (topic.equals("车市纵横")) {
            vp_pager.setCurrentItem(5);
        }

    }

    /**
     * Drives the indicator and tab strip from the pager's scroll, selection and state callbacks.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // 这个函数的功能是指从一页滑动到另一页，包括禁止滑动、滑动过程。
            if (!userScrolling) {
                // Dragging toward the next page: arg0 is the current page and arg1 the fraction
                // moved, so with tab_width 216, page 1 and arg1 0.5 give 216 + 108 = 324.
                if (currentPageIndex == arg0) {
                    indicatorX = currentPageIndex * tab_width + (int) (tab_width * arg1);
                }
                // Dragging back: arg0 is the page to the left, so page 2 with arg1 0.75 gives 432
                // - 54 = 378.
                if (currentPageIndex == arg0 + 1) {
                    indicatorX = currentPageIndex * tab_width - (int) (tab_width * (1 - arg1));
                }
                // A zero-length TranslateAnimation with fillAfter jumps the indicator from lastX
                // to indicatorX and holds it there; offsets are relative to the indicator's
                // laid-out position.
                TranslateAnimation animation = new TranslateAnimation(lastX, indicatorX, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                img_indicator.startAnimation(animation);
                hsv.invalidate();
                lastX = indicatorX;
                if (first_scroll) {
                    // Puts the current tab one tab in from the left edge; for page 0 the target is
                    // -tab_width, which HorizontalScrollView clamps to 0.
                    hsv.smoothScrollTo((vp_pager.getCurrentItem() - 1) * tab_width, 0);
                    first_scroll = false;
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // ViewPager页面的选择
            TranslateAnimation animation = new TranslateAnimation(indicatorX, tab_width * arg0, 0, 0);
            lastX = tab_width * arg0;
            currentPageIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(0);
            img_indicator.startAnimation(animation);

            // Keeps the selected tab one tab in from the left, so its left neighbour stays
            // visible.
            hsv.smoothScrollTo((currentPageIndex - 1) * tab_width, 0);
            for (int i = 0; i < hsv_content.getChildCount(); i++) {
                RelativeLayout rl = (RelativeLayout) hsv_content.getChildAt(i);
                TextView txt = (TextView) rl.getChildAt(0);
                // Only the selected label gets the theme colour; all others get the unchecked
                // colour.
                if (currentPageIndex == i) {
                    txt.setTextColor(getResources().getColorStateList(R.color.theme_color));
                } else {
                    txt.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // 当页面状态改变(翻页)时触发
            if (arg0 == 1) {
                // 正在滑动
                userScrolling = false;
            } else if (arg0 == 2) {
                // 滑动结束，设置已经滑动标志
                userScrolling = true;
                lastX = currentPageIndex * tab_width;
                // 停在当前页时，将滑块移回当前tab
                if (vp_pager.getCurrentItem() == currentPageIndex) {
                    img_indicator.clearAnimation();
                    TranslateAnimation animation = new TranslateAnimation(indicatorX, currentPageIndex * tab_width,
                            0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    img_indicator.startAnimation(animation);
                    hsv.invalidate();
                    indicatorX = tab_width * currentPageIndex;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The tag set in initTabs is the tab index.
        int position = (Integer) v.getTag();
        vp_pager.setCurrentItem(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // Topic must be read before initTabs, because initPages uses it to choose the starting
        // page.
        topic = getIntent().getStringExtra("topic");
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vp_pager.getChildCount() >= 0) {
            // When the activity returns to the foreground, scrolls the strip again so the current
            // tab sits one tab in from the left.
            hsv.smoothScrollTo((vp_pager.getCurrentItem() - 1) * tab_width, 0);
        }
    }
}
