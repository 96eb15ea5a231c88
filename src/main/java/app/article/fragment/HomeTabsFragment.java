/*
 * Builds the home screen's strip of ten tab titles over a ViewPager of ten child pages and keeps
 * the two in step. onCreateView sizes the strip from the screen width and adds one clickable tab
 * per title, each tagged with its index. initTabPages then builds the pages in the same order.
 * PageChangeListener moves an underline image with translate animations, scrolls the strip and
 * recolours the titles. Its callbacks share indicatorX, lastIndicatorX, currentPage and scrolling.
 * A tab click selects the page whose index that tab carries.
 */
package app.article.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garnenia.activity.SearchActivity;
import com.garnenia.fragment.bigshot.BigShotFragment;
import com.garnenia.fragment.camp.CampFragment;
import com.garnenia.fragment.car.Fragment_car;
import com.garnenia.fragment.exhibition.ExhibitionFragment;
import com.garnenia.fragment.mall.Fragment_main_mall;
import com.garnenia.fragment.route.RouteListFragment;

import app.adapter.FragmentTabAdapter;
import rent.RentListFragment;

import java.util.ArrayList;

public class HomeTabsFragment extends Fragment implements OnClickListener {
    /**
     * The order here must match the if-chain in initTabPages, because index i is both the tab's
     * tag and its page position.
     */
    private String[] tabTitles = {"推荐", "资讯", "车型", "视频", "车展",
            "营地", "达人", "自驾", "租赁", "商城"};

    private HorizontalScrollView tabScroll;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private ImageView indicator;


    /**
     * Target x offset of the underline in pixels, always a multiple of tabWidth once a page
     * settles. The underline is moved by fill-after translate animations, not by layout, so its
     * position lives only in these fields.
     */
    private int indicatorX;
    private int currentPage;
    /**
     * Where the next tracking animation starts, so each frame continues from the last one.
     */
    private int lastIndicatorX;
    private int tabWidth;
    private int screenWidth;
    /**
     * True while the pager settles after a release, which stops onPageScrolled from following the
     * finger.
     */
    private boolean scrolling;


    private TextView searchText;
    private Intent searchIntent;

    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //设置状态栏颜色
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));

        View rootView = inflater.inflate(R.layout.fragment_main, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Six tabs fit in one screen width. On a 1080-px screen tabWidth is 180 and the strip
        // below is 120 px tall, so ten tabs span 1800 px and the strip must scroll sideways.
        tabWidth = (int) (screenWidth / 6.0 + 0.5); // 一个Tab页的宽度

        tabScroll = rootView.findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabScroll.getLayoutParams();
        params.width = screenWidth;
        params.height = params.width / 9;
        tabScroll.setLayoutParams(params);

        tabContainer = rootView.findViewById(R.id.hsv_content);
        indicator = rootView.findViewById(R.id.img1);
        viewPager = rootView.findViewById(R.id.viewpager);

        // The underline is exactly one tab wide, so moving it by a multiple of tabWidth keeps it
        // under a tab.
        indicator.getLayoutParams().width = tabWidth; // 初始化滑动下标的宽
        searchText = rootView.findViewById(R.id.txt_search);

        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("pageType", "news");
                startActivity(searchIntent);

            }
        });

        // 添加tab条目
        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout tabView = new RelativeLayout(rootView.getContext());
            TextView tabText = new TextView(rootView.getContext());
            tabText.setText(tabTitles[i]);
            tabText.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            tabText.setTextSize(15f);
            tabText.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 9 + 5);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabView.addView(tabText, params1);
            // Each tab is a sixth of the screen wide and screenWidth/9+5 tall, for example 180 by
            // 125 on 1080 px.
            tabContainer.addView(tabView, (int) (screenWidth / 6 + 0.5f), screenWidth / 9 + 5);
            tabView.setOnClickListener(this);
            // onClick reads this index back to choose the page.
            tabView.setTag(i);
        }
        // 设置TextView默认颜色
        ((TextView) ((RelativeLayout) tabContainer.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.theme_color));
        // Pages are built after the tabs exist, because onPageSelected recolours tabContainer's
        // children by position.
        initTabPages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager.getChildCount() >= 0) {
            // Scrolls the strip so the tab before the current one sits at the left edge. On page 0
            // the target is -tabWidth, which the scroll view clamps to 0.
            tabScroll.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
        }
    }

    /**
     * 初始化页面
     */
    private void initTabPages() {
        fragments = new ArrayList<Fragment>();
        Fragment fragment = null;
        // Each index picks one page type. Only the pages at 2, 8 and 9 get a "type" argument of
        // "home".
        for (int i = 0; i < tabTitles.length; i++) {
            if (i == 0) {
                fragment = new RecommendFragment();
            } else if (i == 1) {
                fragment = new NewsFragment();

            } else if (i == 2) {
                fragment = new Fragment_car();
                Bundle args = new Bundle();
                args.putString("type","home");
                fragment.setArguments(args);
            } else if (i == 3) {
                fragment = new VideoFragment();
            } else if (i == 4) {
                fragment = new ExhibitionFragment();
            } else if (i == 5) {
                fragment = new CampFragment();
            } else if (i == 6) {
                fragment = new BigShotFragment();
            }else if (i == 7) {
                fragment = new RouteListFragment();
            }else if (i == 8) {
                fragment = new RentListFragment();
                Bundle args = new Bundle();
                args.putString("type","home");
                fragment.setArguments(args);
            }else if (i == 9) {
                fragment = new Fragment_main_mall();
                Bundle args = new Bundle();
                args.putString("type","home");
                fragment.setArguments(args);
            }
            fragments.add(fragment);
        }
        // The child fragment manager nests the pages inside this fragment.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 1 and 2 are ViewPager's dragging and settling states. A new drag turns finger
            // tracking back on, and a release stops it.
            if (state == 1) {
                scrolling = false;
            } else if (state == 2) {
                scrolling = true;
                lastIndicatorX = currentPage * tabWidth;
                // When a release settles back on the same page, the selected page does not change,
                // so the underline is snapped back here with a one-millisecond animation.
                if (viewPager.getCurrentItem() == currentPage) {
                    indicator.clearAnimation();
                    Animation animation = new TranslateAnimation(indicatorX, currentPage * tabWidth, 0, 0);
                    animation.setFillAfter(true); // True:图片停在动画结束位置
                    animation.setDuration(1); // 动画时间
                    indicator.startAnimation(animation);
                    tabScroll.invalidate();
                    indicatorX = currentPage * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with tabWidth 180 and currentPage 2: dragging right with position 2 and
            // offset 0.25 gives 360+45=405. Dragging left with position 1 and offset 0.75 gives
            // 360-45=315.
            if (scrolling == false) {
                if (currentPage == position) { // 向右滚动
                    indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
                }
                if (currentPage == position + 1) { // 向左滚动
                    indicatorX = tabWidth * currentPage - (int) (tabWidth * (1.0f - positionOffset));
                }
                Animation animation = new TranslateAnimation(lastIndicatorX, indicatorX, 0, 0);
                animation.setFillAfter(true);
                // A zero duration with fill-after makes each frame an instant jump that stays in
                // place.
                animation.setDuration(0);
                indicator.startAnimation(animation);
                tabScroll.invalidate();
                lastIndicatorX = indicatorX;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Starts from wherever finger tracking left the underline, and ends under the selected
            // tab.
            Animation animation = new TranslateAnimation(indicatorX, tabWidth * position, 0, 0);
            lastIndicatorX = tabWidth * position;
            currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(0);
            indicator.startAnimation(animation);
            // Same left-edge offset as in onResume, so the selected tab keeps one neighbour
            // visible on its left.
            tabScroll.smoothScrollTo((currentPage - 1) * tabWidth, 0);
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                TextView tabText = (TextView) ((RelativeLayout) tabContainer.getChildAt(i)).getChildAt(0);
                // Only the tab whose index equals the page gets the theme colour, and every other
                // tab is reset.
                tabText.setTextColor(currentPage == i ? getResources().getColorStateList(R.color.theme_color)
                        : getResources().getColorStateList(R.color.txt_nav_uncheck));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The boxed Integer tag is unboxed by the cast. Selecting the page runs onPageSelected,
        // which moves the underline and recolours the tabs.
        viewPager.setCurrentItem((int) v.getTag());
    }
}
