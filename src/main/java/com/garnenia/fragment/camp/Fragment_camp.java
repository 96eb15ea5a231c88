/*
 * Builds a three-tab camp screen: a horizontal strip of title tabs above a ViewPager that holds
 * CampAllFragment, CampInformationFragment and CampGuideFragment. onCreateView makes each tab a
 * fifth of the screen wide, adds the titles and then calls setupViewPager; tapping a tab moves the
 * pager to the index stored in its tag. CampPageChangeListener keeps the indicator image under the
 * current tab while the pager is dragged, settles or changes page, and it also recolors the titles
 * and scrolls the strip. currentOffset, previousOffset, selectedIndex and isSettling are shared by
 * its three callbacks. setupHeader reads rootView and viewPager, so it only works after
 * onCreateView has run.
 */
package com.garnenia.fragment.camp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.garnenia.R;

import app.adapter.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * camp tabs
 */

public class Fragment_camp extends Fragment implements View.OnClickListener {

    private View rootView;
    private String[] tabTitles = {"全部", "营地资讯", "营地导航"};
    private TextView exitText;
    private ImageView indicatorImage, titleLeftImage;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScrollView;
    /**
     * Indicator x positions in pixels; each animation moves the image from one of these to a tab's
     * x, which is index × tabWidth.
     */
    private int currentOffset = 0; // current offset
    private int previousOffset = 0; // previous offset
    private int selectedIndex = 0; // selected fragment index
    /**
     * tabWidth is a fifth of the screen width, rounded; e.g. 1080 px gives (int)(216.0 + 0.5) =
     * 216.
     */
    private int tabWidth, screenWidth;
    /**
     * Set when the pager starts settling (state 2) and cleared when the user drags again (state
     * 1); while it is set, onPageScrolled leaves the indicator alone.
     */
    private boolean isSettling;
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;

    /**
     * Creates one fragment per tab title in the same order, so pager page i matches tab i and the
     * tag on tab i.
     */
    private void setupViewPager() {
        Fragment fragment;
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            if (i == 0) {
                fragment = new CampAllFragment();
                fragments.add(fragment);
            } else if (i == 1) {
                fragment = new CampInformationFragment();
                fragments.add(fragment);
            } else if (i == 2) {
                fragment = new CampGuideFragment();
                fragments.add(fragment);
            }
        }

        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
        fragmentTabAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new CampPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreateView is the tab index; when it differs from the current page, the
        // pager change runs onPageSelected, which moves the indicator and recolors the titles.
        int selectedIndex = (Integer) v.getTag();
        viewPager.setCurrentItem(selectedIndex);
    }

    public class CampPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // States 1 and 2 are ViewPager's dragging and settling states; when a settle ends on
            // the page already selected (a drag let go), the indicator snaps back to that tab in 1
            // ms and currentOffset is reset to it.
            if (state == 1) {
                isSettling = false;
            } else if (state == 2) {
                isSettling = true;
                previousOffset = selectedIndex * tabWidth;
                if (viewPager.getCurrentItem() == selectedIndex) {
                    indicatorImage.clearAnimation();
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            currentOffset, selectedIndex * tabWidth, 0, 0);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setDuration(1);
                    indicatorImage.startAnimation(translateAnimation);
                    tabScrollView.invalidate();
                    currentOffset = selectedIndex * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // While dragging, the indicator follows the pager: with tabWidth 216 and selected tab
            // 1, position 1 at fraction 0.25 gives 216 + 54 = 270, while moving toward tab 0
            // reports position 0 at 0.75, giving 216 − (int)(216 × 0.25) = 162.
            int tempOffset1 = (int) (tabWidth * positionOffset);
            if (!isSettling) {
                if (selectedIndex == position) {
                    currentOffset = selectedIndex * tabWidth + tempOffset1;
                }
                if (selectedIndex == position + 1) {
                    currentOffset = selectedIndex * tabWidth - (int) (tabWidth * (1 - positionOffset));
                }
                // A zero-length animation with fillAfter leaves the image at the new x, and
                // previousOffset then becomes the start of the next step.
                TranslateAnimation translateAnimation = new TranslateAnimation(previousOffset,
                        currentOffset, 0, 0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(0);
                indicatorImage.startAnimation(translateAnimation);
                tabScrollView.invalidate();
                previousOffset = currentOffset;
            }
        }

        @Override
        public void onPageSelected(int position) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    currentOffset, position * tabWidth, 0, 0);
            previousOffset = position * tabWidth;
            selectedIndex = position;
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            indicatorImage.startAnimation(translateAnimation);
            // Scrolls the strip so the tab before the selected one sits at the left edge; for tab
            // 0 this asks for −tabWidth.
            tabScrollView.smoothScrollTo((selectedIndex - 1) * tabWidth, 0);
            // Relies on each child of tabContainer being a RelativeLayout whose first child is the
            // title, as built in onCreateView.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) tabContainer
                        .getChildAt(i);
                TextView tempText = (TextView) relativeLayout.getChildAt(0);
                tempText.setTextColor((selectedIndex == i) ? getResources()
                        .getColorStateList(R.color.theme_color) : getResources()
                        .getColorStateList(R.color.txt_nav_uncheck));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        rootView = inflater.inflate(R.layout.fragment_camp, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        tabWidth = (int) (screenWidth / 5.0 + 0.5);

        tabScrollView = rootView.findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabScrollView
                .getLayoutParams();
        layoutParams.width = screenWidth;
        // The strip is a ninth of the screen width high, e.g. 1080 / 9 = 120 px; the tabs below
        // are 5 px taller than that.
        layoutParams.height = screenWidth / 9;
        tabScrollView.setLayoutParams(layoutParams);
        tabContainer = rootView.findViewById(R.id.hsv_content);
        indicatorImage = rootView.findViewById(R.id.img1);
        viewPager = rootView.findViewById(R.id.viewpager);

        ViewGroup.LayoutParams indicatorImageParams = indicatorImage
                .getLayoutParams();
        indicatorImageParams.width = tabWidth;

        // one centered title per tab
        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout subTabContainer = new RelativeLayout(rootView.getContext());
            TextView tabTitleText = new TextView(rootView.getContext());
            tabTitleText.setText(tabTitles[i]);
            tabTitleText.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            tabTitleText.setTextSize(15);
            tabTitleText.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenWidth / 9 + 5));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            subTabContainer.addView(tabTitleText, rllp);
            // screenWidth / 5 is integer division before the 0.5 is added, so each tab's width is
            // the quotient rounded down, e.g. 1080 gives 216.
            tabContainer.addView(subTabContainer, (int) (screenWidth / 5 + 0.5f), screenWidth / 9 + 5);
            subTabContainer.setOnClickListener(this);
            subTabContainer.setTag(Integer.valueOf(i));
        }
        // Tab 0 is colored here because it is the page selected at start.
        RelativeLayout relativeLayout = (RelativeLayout) tabContainer.getChildAt(0);
        TextView tempText = (TextView) relativeLayout.getChildAt(0);
        tempText.setTextColor(getResources().getColorStateList(R.color.theme_color));
        setupViewPager();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager.getChildCount() >= 0) {
            // Scrolls the strip back to the current page on each resume, using the same (index −
            // 1) × tabWidth position as onPageSelected.
            tabScrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * tabWidth, 0);
        }
    }

    /**
     * Only type "main" shows the back image and the exit text, both of which finish the activity,
     * and it selects the tab whose title equals topic; any other type changes nothing, and a topic
     * that matches no title leaves the pager where it is.
     */
    public void setupHeader(String type, String topic) {
        if (type.equals("main")) {
            titleLeftImage = (ImageView) rootView.findViewById(R.id.img_title_left);
            exitText = (TextView) rootView.findViewById(R.id.exit);
            titleLeftImage.setVisibility(View.VISIBLE);
            exitText.setVisibility(View.VISIBLE);
            titleLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            for (int i = 0; i < tabTitles.length; i++) {
                if (topic.equals(tabTitles[i])) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
}
