/*
 * Shows a horizontal strip of four tab titles above a ViewPager of route fragments, with an
 * indicator image that slides under the active tab. onCreateView sizes the strip from the screen
 * width and builds one clickable RelativeLayout holding a TextView for each title, tagged with its
 * index. It then calls setupPager, which attaches the adapter and a PageChangeListener. The
 * listener shares selectedIndex, currentOffset, lastOffset and scrolling with the fragment: it
 * moves the indicator with TranslateAnimation and recolors the tab text. selectTopic reads
 * rootView and viewPager, so it must run after onCreateView.
 */
package com.garnenia.fragment.route;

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

public class Fragment_route extends Fragment implements View.OnClickListener {
	/**
	 * Set false while the user drags (state 1) and true while the pager settles (state 2);
	 * onPageScrolled moves the indicator only while it is false.
	 */
	private boolean scrolling = false;
	/**
	 * Indicator x position in pixels; lastOffset is where the next translation starts, so each
	 * zero-length animation continues from the previous one.
	 */
	private int currentOffset = 0;
	private int lastOffset = 0;
	/**
	 * Screen width divided by five and rounded, e.g. 1080 px gives 216, so every tab and indicator
	 * offset is a multiple of this width.
	 */
	private int itemWidth;
	private int selectedIndex = 0;
	private int screenWidth;
	private ViewPager viewPager;
	private ImageView titleLeftImage;
	private TextView exitText;
	private View rootView;
	
	private HorizontalScrollView tabScrollView;
	private LinearLayout tabContainer;
	private ImageView indicatorImage;
	
	private ArrayList<Fragment> fragments;
	private String[] tabTitles = { "全部", "经典线路", "自驾攻略", "车友游记" };

	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == 1) {
				scrolling = false;
			}else if (state == 2){
				scrolling = true;
				lastOffset = selectedIndex * itemWidth;
				// When the pager settles back on the already selected page, this snaps the
				// indicator to that tab's slot so no partial drag offset is left behind.
				if (viewPager.getCurrentItem() == selectedIndex) {
					indicatorImage.clearAnimation();
					Animation animation = new TranslateAnimation(currentOffset, (selectedIndex) * itemWidth, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					indicatorImage.startAnimation(animation);
					tabScrollView.invalidate();
					currentOffset = selectedIndex * itemWidth;
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (!scrolling) {
				// arg0 is the left visible page and arg1 the fraction scrolled. For example, with
				// selectedIndex 1, itemWidth 216 and arg1 0.5 while dragging right, the offset is
				// 216 + 108 = 324.
				if (selectedIndex == arg0) {
					currentOffset = selectedIndex * itemWidth + (int)(itemWidth*arg1);
				}
				// When dragging back toward the previous page, for example arg0 0 and arg1 0.25
				// with selectedIndex 1, the offset is 216 - 162 = 54.
				if (selectedIndex == arg0+1) {
					currentOffset = selectedIndex * itemWidth - (int)(itemWidth*(1-arg1));
				}
				Animation animation = new TranslateAnimation(lastOffset, currentOffset, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				indicatorImage.startAnimation(animation);
				tabScrollView.invalidate();
				lastOffset = currentOffset;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			int i = 0;
			Animation animation = new TranslateAnimation(currentOffset, itemWidth * arg0, 0, 0);
			lastOffset = itemWidth * arg0;
			selectedIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(0);
			indicatorImage.startAnimation(animation);
			// Scrolls the strip so that one tab stays visible left of the selected one; for
			// example, index 2 scrolls to 216.
			tabScrollView.smoothScrollTo((selectedIndex - 1) * itemWidth, 0);
			
			while (i < tabContainer.getChildCount()) {
				// Depends on each strip child being a RelativeLayout whose first child is the
				// title TextView, as built in onCreateView.
				TextView view = (TextView) ((RelativeLayout) tabContainer.getChildAt(i)).getChildAt(0);
				if (selectedIndex == i) {
					view.setTextColor(getResources().getColorStateList(R.color.theme_color));
				}else {
					view.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
				}
				i++;
			}
		}	
	}

	private void setupPager(){
		fragments = new ArrayList<Fragment>();
		// Index 0 gets RouteAllFragment, 1 RouteClassicalFragment, 2 RouteMethodFragment, and 3 or
		// higher RouteFriendFragment, so the pages follow the tabTitles order.
		for (int i = 0; i < tabTitles.length; i++) {
			Fragment fragment;
			if (i == 0){
				 fragment = new RouteAllFragment();
			}else if (i ==1){
			    fragment = new RouteClassicalFragment();
			}else if (i==2){
				fragment = new RouteMethodFragment();
			}else {
				fragment = new RouteFriendFragment();
			}
			fragments.add(fragment);
		}
        FragmentTabAdapter adapter=new FragmentTabAdapter(getChildFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		adapter.setFragments(fragments);
		// The listener is attached before setCurrentItem(0), so the initial selection passes
		// through the same indicator logic.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View arg0) {
		// The tag is the tab index set in onCreateView, so a tap selects the matching page and the
		// listener then updates the indicator.
		int idx = (Integer)arg0.getTag();
		viewPager.setCurrentItem(idx);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
		rootView = inflater.inflate(R.layout.fragment_route, null);

		/** 使导航栏铺满屏幕 **/
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		screenWidth = localDisplayMetrics.widthPixels;
		itemWidth = (int)(screenWidth / 5.0+0.5);

		tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
		params.width = screenWidth;
		// Strip height is one ninth of its width, e.g. 120 px on a 1080 px screen.
		params.height = params.width/9;
		tabScrollView.setLayoutParams(params);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.hsv_content);
		indicatorImage = (ImageView) rootView.findViewById(R.id.img1);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		indicatorImage.getLayoutParams().width = itemWidth;

		for (int i = 0; i < tabTitles.length; i++) {

			RelativeLayout layout = new RelativeLayout(rootView.getContext());
		    TextView txtView = new TextView(rootView.getContext());
			txtView.setText(tabTitles[i]);
			txtView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
			txtView.setTextSize(15f);
			txtView.setGravity(Gravity.CENTER);
			// Each title cell is screenWidth/9 + 5 pixels tall, slightly taller than the strip
			// itself.
			RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth/9+5);
			params0.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(txtView,params0);
			
			tabContainer.addView(layout,(int)(screenWidth / 5+0.5f),screenWidth/9+5);
			layout.setOnClickListener(this);
			layout.setTag(i);
		}

		((TextView) ((RelativeLayout) tabContainer.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.theme_color));
		// Pager setup runs after the tab views exist, because onPageSelected recolors those
		// children.
		setupPager();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (viewPager.getChildCount() >= 0){
			// On resume, this re-scrolls the strip so the current tab keeps the same one-tab
			// offset used in onPageSelected.
			tabScrollView.smoothScrollTo((viewPager.getCurrentItem() - 1) * itemWidth, 0);
		}
	}

    /**
     * Acts only when type is "main". It shows the back image and the exit text, each of which
     * finishes the host activity, and it switches to the page whose title equals topic. An
     * unmatched topic leaves the page unchanged.
     */
    public void selectTopic(String type, String topic){
		if (type.equals("main")){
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

			for(int i =0; i< tabTitles.length; i++){
				if (topic.equals(tabTitles[i])) {
					viewPager.setCurrentItem(i);
				}
			}
		}
	}

}
