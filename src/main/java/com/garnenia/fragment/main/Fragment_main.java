/*
 * Hosts nine content pages in a ViewPager under a horizontally scrolling strip of labels, with an
 * indicator image that slides under the selected label. Labels and pages are matched by index:
 * label i carries tag i, and fragments holds page i at the same index. A tap on a label sets the
 * pager's current item. The page-change callbacks then move the indicator, scroll the strip and
 * recolor the labels. The callbacks share beginPosition, endPosition, isEnd and
 * currentFragmentIndex to keep the indicator continuous between drag frames and the final settle.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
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
import com.garnenia.activity.SearchActivity;
import app.adapter.FragmentTabAdapter;
import com.garnenia.fragment.bigshot.Fragment_main_bigshot;
import com.garnenia.fragment.camp.Fragment_main_camp;
import com.garnenia.fragment.exhibition.Fragment_main_exhibition;
import com.garnenia.fragment.mall.Fragment_main_mall;
import com.garnenia.fragment.route.Fragment_main_route;

import java.util.ArrayList;

/**
 * 主页面主题滑动导航主界面的Fragment
 */
public class Fragment_main extends Fragment implements View.OnClickListener{

    private ViewPager pager;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ArrayList<Fragment> fragments;
    private ImageView mImageView;
    private int mScreenWidth; // 屏幕宽度
    private int item_width;
    private int currentFragmentIndex = 0;
    private int beginPosition = 0;
    private int endPosition = item_width;
    private boolean isEnd = false;
    private TextView txt_search;
    private String[] navStr = { "推荐", "资讯", "图片", "视频", "车展", "营地", "大咖", "自驾", "商城" };
    private Intent intent;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        View view = inflater.inflate(R.layout.fragment_main,null);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		// Six label slots fit across the screen; for a width of 1080 px each slot is 180 px, so
		// the nine labels overflow and the strip scrolls.
		item_width = (int) (mScreenWidth / 6.0 + 0.5);
        mHorizontalScrollView=(HorizontalScrollView)view.findViewById(R.id.hsv_view);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mHorizontalScrollView
				.getLayoutParams();
		layout.width = mScreenWidth;
		// The strip is a ninth of the screen width high, 120 px for 1080 px.
		layout.height = mScreenWidth/9;
		mHorizontalScrollView.setLayoutParams(layout);
		mLinearLayout = (LinearLayout)view.findViewById(R.id.hsv_content);
        mImageView = (ImageView) view.findViewById(R.id.img1);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
		mImageView.getLayoutParams().width = item_width;
        txt_search = (TextView) view.findViewById(R.id.txt_search);
        txt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("pageType","news");
				startActivity(intent);
			}
		});

		for (int i = 0; i < navStr.length; i++) {
			RelativeLayout rl = new RelativeLayout(view.getContext());
			TextView text = new TextView(view.getContext());
			text.setText(navStr[i]);
			text.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
			text.setTextSize(15);
			text.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth/9+5);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(text, layoutParams);
			// Each label cell is about a sixth of the screen wide, 180 px on a 1080 px screen,
			// matching the indicator width, and 125 px high there.
			mLinearLayout.addView(rl, (int) (mScreenWidth / 6 + 0.5f),
					mScreenWidth/9+5);
			rl.setOnClickListener(this);
			rl.setTag(i);

		}
        // Page 0 is shown first, so its label starts in the theme color.
        RelativeLayout rl = (RelativeLayout) mLinearLayout.getChildAt(0);
        TextView tv = (TextView) rl.getChildAt(0);

        tv.setTextColor(getResources().getColorStateList(R.color.theme_color));
		initViewPager();
		return view;

    }

	@Override
	public void onClick(View v) {
		// The tag set in the loop above is the page index for this label.
		pager.setCurrentItem((Integer) v.getTag());
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < navStr.length; i++) {
			// The fragment order must match navStr, since label i selects page i.
			if(i==0) {
				Fragment_main_recommended f = new Fragment_main_recommended();
				fragments.add(f);
			}else if(i==1) {
				Fragment_main_article f = new Fragment_main_article();
				fragments.add(f);
			}else if(i==2) {
				Fragment_main_image f = new Fragment_main_image();
				fragments.add(f);
			}else if(i==3) {
				Fragment_main_video f = new Fragment_main_video();
				fragments.add(f);
			}else if(i==4) {
				Fragment_main_exhibition f = new Fragment_main_exhibition();
				fragments.add(f);
			}else if(i==5) {
				Fragment_main_camp f = new Fragment_main_camp();
				fragments.add(f);
			}else if(i==6) {
				Fragment_main_bigshot f = new Fragment_main_bigshot();
				fragments.add(f);
			}else if(i==7) {
				Fragment_main_route f = new Fragment_main_route();
				fragments.add(f);
			}else if(i==8) {
				Fragment_main_mall f = new Fragment_main_mall();
				fragments.add(f);
			}

		}

		FragmentTabAdapter mPagerAdapter = new FragmentTabAdapter(getChildFragmentManager(),
				fragments);
		pager.setAdapter(mPagerAdapter);
		mPagerAdapter.setFragments(fragments);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
	}

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageSelected(final int position) {
			// A zero-duration animation with fillAfter jumps the indicator to the selected slot
			// and keeps it there; selecting page 3 with 180 px slots moves it to x = 540.
			Animation animation = new TranslateAnimation(endPosition,
					position * item_width, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);

			// Scrolls so the selected label sits second from the left: for page 3 this is x = 360.
			// For page 0 the target is negative, and the scroll view stops at its start.
			mHorizontalScrollView.smoothScrollTo(
					(currentFragmentIndex - 1) * item_width, 0);
			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {

				RelativeLayout tempRoot = (RelativeLayout) mLinearLayout.getChildAt(i);
				TextView tempTv = (TextView) tempRoot.getChildAt(0);

				if (currentFragmentIndex == i) {
					tempTv.setTextColor(getResources().getColorStateList( R.color.theme_color));
				} else {
					tempTv.setTextColor(getResources().getColorStateList( R.color.txt_nav_uncheck));
				}
			}
		}


		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only while dragging does the indicator follow the finger. Swiping forward from page
			// 2 at offset 0.5 gives 360 + 90 = 450. Swiping back reports the previous page, so
			// from page 2 at offset 0.75 it gives 360 - 45 = 315.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex + (int) (item_width
							* positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex - (int) (item_width
							* (1 - positionOffset));
				}
				Animation animation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.invalidate();
				// The next frame's animation starts where this one ended.
				beginPosition = endPosition;
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// In ViewPager, 1 is SCROLL_STATE_DRAGGING and 2 is SCROLL_STATE_SETTLING. Settling
			// sets isEnd, which stops onPageScrolled from moving the indicator further.
			switch (state) {
				case 1:
					isEnd = false;
					break;
				case 2:// Called when a curPageIndex is completely scrolled.
					isEnd = true;
					beginPosition = currentFragmentIndex * item_width;

					// When the pager settles on the page already recorded as current, the
					// indicator is snapped exactly onto that page's slot, and endPosition is reset
					// to match.
					if (pager.getCurrentItem() == currentFragmentIndex) {
						mImageView.clearAnimation();
						Animation animation = new TranslateAnimation(endPosition,
								currentFragmentIndex * item_width, 0, 0);
						animation.setFillAfter(true);
						animation.setDuration(1);
						mImageView.startAnimation(animation);
						mHorizontalScrollView.invalidate();
						endPosition = currentFragmentIndex * item_width;
					}
					break;
			}
		}

	}


    @Override
    public void onResume() {
        super.onResume();
        // On each resume the strip is scrolled so the current page's label is again second from
        // the left.
        if (pager.getChildCount() >= 0) {
            mHorizontalScrollView.smoothScrollTo(
                    (pager.getCurrentItem() - 1) * item_width, 0);
        }
    }
}
