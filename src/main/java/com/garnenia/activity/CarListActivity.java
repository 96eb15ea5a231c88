/*
 * Shows one car brand's content as four swipeable pages under a scrollable tab strip with a
 * sliding indicator. start packs brand and filter values into an Intent, and onCreate reads them
 * back. initViews then builds the brand header and the tab strip, and initFragments creates one
 * fragment per tab and attaches them to the ViewPager. PageChangeListener moves the indicator with
 * TranslateAnimation and recolours the tabs, sharing indicatorX, lastIndicatorX, currentPage and
 * pageScrolling across its callbacks. Tab clicks only change the pager's page, so selection
 * effects all run in onPageSelected.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.application.MyApplication;
import com.garnenia.fragment.car.CarListFragment;
import com.garnenia.fragment.car.CarNewsFragment;
import com.garnenia.fragment.car.CarPicFragment;
import com.garnenia.fragment.car.CarVideoFragment;

import app.adapter.FragmentTabAdapter;

import java.util.ArrayList;

public class CarListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Copied from the launching Intent in onCreate; brandImg is appended to a fixed image URL and
     * brandName is the header text.
     */
    private String brandId;
    private String brandName;
    private String brandImg;
    private String price;
    /**
     * These four reach the first tab's fragment only when price is non-empty.
     */
    private String jibie;
    private String pailiang;
    private String biansuxiang;
    private String dipan;

    private LinearLayout tabContainer;
    private ImageView indicator;
    private ViewPager viewPager;
    private LinearLayout layoutCar;
    private ImageView imgCar;
    private TextView txtCar;
    /**
     * The order fixes the page order, because index i picks the fragment in initFragments and
     * becomes the tag of tab view i.
     */
    private String[] tabTitles = new String[]{"车型","图片","视频","文章"};
    private ArrayList<Fragment> fragments;
    /**
     * tabWidth is one fifth of the screen width, so tab i starts at i * tabWidth pixels;
     * indicatorX is the indicator's current offset and lastIndicatorX is where the next animation
     * starts.
     */
    private int screenWidth;
    private int tabWidth;
    private int indicatorX;
    private int lastIndicatorX;
    private HorizontalScrollView tabScrollView;
    /**
     * Index of the last selected page, updated only in onPageSelected.
     */
    private int currentPage;
    /**
     * True while the pager settles after the finger lifts; onPageScrolled stops following the drag
     * during that time.
     */
    private boolean pageScrolling;

    /**
     * The extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String brand_id, String brand_name, String brand_img,
                             String price, String jibie, String pailiang,
                             String biansuxiang, String dipan) {
        Intent startIntent = new Intent(context,
                CarListActivity.class);
        startIntent.putExtra("brand_id", brand_id);
        startIntent.putExtra("brand_name", brand_name);
        startIntent.putExtra("brand_img", brand_img);
        startIntent.putExtra("price", price);
        startIntent.putExtra("jibie", jibie);
        startIntent.putExtra("pailiang", pailiang);
        startIntent.putExtra("biansuxiang", biansuxiang);
        startIntent.putExtra("dipan", dipan);
        context.startActivity(startIntent);
    }

    private void initViews() {
        layoutCar = (LinearLayout) findViewById(R.id.layout_car);
        imgCar = (ImageView) findViewById(R.id.img_car);
        txtCar = (TextView) findViewById(R.id.txt_car);
        Glide.with(this)
                .load("https://www.carsite.example/" + brandImg)
                .placeholder(R.drawable.default_pic_1)
                .into(imgCar);
        txtCar.setText(brandName);
        // An empty brand name hides the whole brand header.
        if(brandName.equals("")){
            layoutCar.setVisibility(View.GONE);
        }


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Rounds to the nearest pixel, e.g. a 1083 px screen gives 216.6 + 0.5 = 217.1, so 217.
        tabWidth = (int) (screenWidth / 5.0 + 0.5);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) tabScrollView
                .getLayoutParams();
        scrollParams.width = screenWidth;
        // The strip is one ninth of the screen width tall, e.g. 120 px on a 1080 px screen.
        scrollParams.height = screenWidth / 9;
        tabScrollView.setLayoutParams(scrollParams);
        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        indicator = (ImageView) findViewById(R.id.img1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Matching the tab width lets a shift of i * tabWidth place the indicator under tab i.
        indicator.getLayoutParams().width = tabWidth;
        // 初始化各个tab标题
        for (int i=0;i<tabTitles.length;i++) {
            RelativeLayout relativeLayout = new RelativeLayout(MyApplication.getContext());
            TextView textView = new TextView(MyApplication.getContext());
            textView.setText(tabTitles[i]);//标题
            textView.setTextColor(getResources().getColorStateList(
                    R.drawable.main_nav_txt_color));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    screenWidth / 9 + 5);
            txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(textView, txtParams);
            // Integer division happens before adding 0.5, so a 1083 px screen gives 1083 / 5 =
            // 216, then 216.5, cast to 216.
            tabContainer.addView(relativeLayout, (int) (screenWidth / 5 + 0.5F),
                    screenWidth / 9 + 5);
            relativeLayout.setOnClickListener(this);
            // onClick reads this index back to choose the page.
            relativeLayout.setTag(i);
        }
        ((TextView) ((RelativeLayout) tabContainer.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColorStateList(
                R.color.theme_color));

        initFragments();
    }

    /**
     * Tab 0 gets the brand and, when price is non-empty, the filter values; otherwise it gets
     * price as "" only. Tab 1 gets just brand_id, and tabs 2 and 3 get no arguments.
     */
    private void initFragments(){
        fragments = new ArrayList<>();
        for (int i=0;i<tabTitles.length;i++){
            Fragment fragment = null;
            Bundle bundle = null;
            switch (i){
                case 0:
                    fragment = new CarListFragment();
                    bundle = new Bundle();
                    if(!price.equals("")){
                        bundle.putString("price",price);
                        bundle.putString("jibie",jibie);
                        bundle.putString("pailiang",pailiang);
                        bundle.putString("biansuxiang",biansuxiang);
                        bundle.putString("dipan",dipan);
                    }else{
                        bundle.putString("price","");
                    }
                    bundle.putString("brand_id", brandId);
                    bundle.putString("brand_name",brandName);

                    break;
                case 1:
                    fragment = new CarPicFragment();
                    bundle = new Bundle();
                    bundle.putString("brand_id", brandId);
                    break;
                case 2:
                    fragment = new CarVideoFragment();
                    break;
                case 3:
                    fragment = new CarNewsFragment();
                    break;
            }
            // An index with no case yields no fragment and is skipped rather than added as null.
            if(fragment!=null){
                if(bundle!=null){
                    fragment.setArguments(bundle);
                }
                fragments.add(fragment);
            }
        }

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);
        adapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);//显示第一个fragment
    }

    public class PageChangeListener implements
            ViewPager.OnPageChangeListener {

        /**
         * state滑动中的状态 有三种状态（0，1，2） 1：正在拖动 2：松手后自动滑动 0：空闲。
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is a drag, so the indicator follows the finger again.
            if (state == 1) {
                pageScrolling = false;
            } else if (state == 2) {
                pageScrolling = true;
                // When settling starts, the indicator is taken as resting on currentPage. If the
                // pager is returning to the same page, a 1 ms animation snaps it back there.
                lastIndicatorX = currentPage * tabWidth;
                if (viewPager.getCurrentItem() == currentPage) {
                    // 捕捉到切换页面还原位置
                    indicator.clearAnimation();
                    TranslateAnimation animation = new TranslateAnimation(
                            indicatorX, currentPage * tabWidth, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    indicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    indicatorX = currentPage * tabWidth;
                }

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // While dragging right from page 1 with tabWidth 216 (position 1, offset 0.25), it
            // gives 216 + 54 = 270. While dragging left (position 0, offset 0.75), it gives 216 -
            // (int) (216 * 0.25) = 162.
            if (!pageScrolling) {
                if (currentPage == position) {
                    indicatorX = tabWidth * currentPage
                            + (int) (tabWidth * positionOffset);
                }

                if (currentPage == position + 1) {
                    indicatorX = tabWidth
                            * currentPage
                            - (int) (tabWidth * (1 - positionOffset));
                }

                // Zero duration with fillAfter moves the indicator at once and keeps it there.
                // Storing lastIndicatorX chains each step from the previous one.
                TranslateAnimation animation = new TranslateAnimation(
                        lastIndicatorX, indicatorX, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                indicator.startAnimation(animation);
                tabScrollView.invalidate(); // 导航条的移动
                lastIndicatorX = indicatorX;
            }

        }

        /**
         * 页面选中后把指示条移动到position的位置
         */
        @Override
        public void onPageSelected(int position) {
            // Starts from where the drag left the indicator and ends under the selected tab.
            // lastIndicatorX is set so later drag steps start from that tab.
            TranslateAnimation animation = new TranslateAnimation(indicatorX,
                    tabWidth * position, 0, 0);
            lastIndicatorX = tabWidth * position;
            currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(0);
            indicator.startAnimation(animation);
            // Scrolls so the tab left of the selected one sits at the left edge;
            // HorizontalScrollView clamps the negative value for page 0.
            tabScrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);
            // Recolours every tab so that only the current one uses the theme colour.
            for (int i = 0;i<tabContainer.getChildCount();i++) {
                RelativeLayout linearLayout = (RelativeLayout) tabContainer.getChildAt(i);
                TextView tab_item_txt = (TextView) linearLayout
                        .getChildAt(0);
                tab_item_txt.setTextColor(currentPage == i ? getResources()
                                .getColorStateList(R.color.theme_color) : getResources()
                                .getColorStateList(R.color.txt_nav_uncheck)
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Changing the page triggers onPageSelected, which moves the indicator and updates the
        // highlight.
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carlist);
        // The extras must be read before initViews, which uses brandName, brandImg and price
        // straight away.
        brandId = getIntent().getStringExtra("brand_id");
        brandName = getIntent().getStringExtra("brand_name");
        brandImg = getIntent().getStringExtra("brand_img");
        price = getIntent().getStringExtra("price");
        jibie = getIntent().getStringExtra("jibie");
        pailiang = getIntent().getStringExtra("pailiang");
        biansuxiang = getIntent().getStringExtra("biansuxiang");
        dipan = getIntent().getStringExtra("dipan");
        initViews();
    }
}
