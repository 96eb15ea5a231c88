/*
 * Shows a profile page for the id passed as the "dk_id" extra. It wraps the layout in a
 * LoadingView and fetches the profile detail over HTTP. When the detail arrives, it posts message
 * 1 to a main-thread Handler, which fills the header and toolbar views. It builds a one-tab
 * ViewPager with two indicators bound to it. Pull-to-refresh drag and NestedScrollView scroll both
 * write the header image's translation and the toolbar's look through the shared headerOffset and
 * scrollOffset. Two follow buttons share one click listener, which updates both labels at once and
 * then sends a follow or unfollow request.
 */
package com.garnenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.bigshot.CelebrityNewsFragment;
import com.garnenia.model.CelebrityDetail;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DensityUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.SpanUtil;
import com.garnenia.views.ColorTransitionTitleView;
import com.garnenia.views.JudgeNestedScrollView;
import com.garnenia.views.RoundImageView;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.FragmentTabAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content view is a LoadingView, not the layout itself, so loading and failed states can cover
 * the whole page.
 */
public class CelebrityTestActivity extends BaseActivity{
    private ImageView headerImage;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private CelebrityDetail detail;
    private MagicIndicator titleIndicator;
    /**
     * Stays null unless onCreate finds a login JSON with an id. Null makes follow clicks open the
     * login dialog, and string concatenation puts the text null into the request URLs as uid.
     */
    private String userId = null;
    private String celebrityId;
    /**
     * Read from the "gz_id" extra. An empty string makes loadData leave the gz_id parameter out of
     * its URL.
     */
    private String followId;
    private JudgeNestedScrollView scrollView;
    private ImageView backImage;
    /**
     * Half of the refresh header's drag offset. The header image is moved by headerOffset -
     * scrollOffset, and both the refresh and scroll listeners recompute that difference from the
     * latest value of each field. For example, a drag offset of 120 with scrollOffset 0 moves the
     * header down 60 px.
     */
    private int headerOffset = 0;
    /**
     * The scroll position clamped to the 170dp threshold, so the header never moves up more than
     * that.
     */
    private int scrollOffset = 0;

    private RoundImageView toolbarIcon;
    private ImageView toolbarVip;
    private TextView toolbarUsername;
    private Button toolbarFollowButton;

    private ImageView vipImage;
    private TextView usernameText;
    private TextView likesText;
    private TextView followingText;
    private TextView fansText;
    private RoundImageView iconImage;
    private Button followButton;
    private TextView contentText;

    /**
     * Raw login JSON text read from SharedPrefsUtil under "loginState". userId is parsed from it.
     */
    private String loginState;

    /**
     * Puts the two ids under the "dk_id" and "gz_id" keys that onCreate reads back. The second id
     * may be an empty string to request the detail without gz_id.
     */
    public static void start(Context context, String celebrityId, String followId) {
        Intent starter = new Intent(context, CelebrityTestActivity.class);
        starter.putExtra("dk_id", celebrityId);
        starter.putExtra("gz_id", followId);
        context.startActivity(starter);
    }
    //Tab标题
    private String[] tabTitles = {
            "全部"
    };
    /**
     * Both indicator adapters take their count and labels from this list, while initViewPager
     * loops over tabTitles.length and only has a case for index 0. A new title therefore needs a
     * matching case there, so that the indicator count and the fragment count stay the same.
     */
    private List<String> tabTitleList = Arrays.asList(tabTitles);
    private ArrayList<Fragment> fragments;
    private LoadingView statusLayout;
    /**
     * Made during construction on the main thread, so it runs there. loadData sends message 1
     * after it assigns detail. Any other what value is ignored.
     */
    Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 1) {
                // Ends the pull-to-refresh animation as a success and removes the loading cover.
                // This runs for the first load as well as for refreshes.
                refreshLayout.finishRefresh();
                statusLayout.hideLoading();
                usernameText.setText(detail.getNickname());
                toolbarUsername.setText(detail.getNickname());
                // Each counter is joined with its label and styled by SpanUtil.styleTitle.
                likesText.setText(SpanUtil.styleTitle(detail.getDz_num()+" 获赞"));
                followingText.setText(SpanUtil.styleTitle(detail.getGz_num()+" 关注"));
                fansText.setText(SpanUtil.styleTitle(detail.getFs_num()+" 粉丝"));

                // 加载头像
                //头像
                Glide.with(CelebrityTestActivity.this)
                        .load("https://www.camper-site.example/" + detail.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
                        .placeholder(R.drawable.icon)
                        .into(iconImage);
                //头像
                Glide.with(CelebrityTestActivity.this)
                        .load("https://www.camper-site.example/" + detail.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
                        .placeholder(R.drawable.icon)
                        .into(toolbarIcon);

                // 检查VIP状态
                if (detail.getZh_type() != null && detail.getZh_type().equals("3")) {
                    // Shown only when zh_type equals "3". Nothing here hides the icons again.
                    vipImage.setVisibility(View.VISIBLE);
                    toolbarVip.setVisibility(View.VISIBLE);
                }

                // 处理关注状态
                if(detail.getGz_status() != null) {
                    // The status sets both buttons the same way. "0" gives "+ 关注" (activated), "1"
                    // gives "互相关注", "2" gives "已关注" (both not activated), and any other value
                    // gives "回关" (activated). A null status leaves the buttons as they were.
                    // followClickListener matches these exact strings, so the two places must
                    // change together.
                    if(!detail.getGz_status().equals("0")) {
                        if(detail.getGz_status().equals("1")) {
                            followButton.setText("互相关注");
                            followButton.setActivated(false);
                            toolbarFollowButton.setText("互相关注");
                            toolbarFollowButton.setActivated(false);
                        } else if(detail.getGz_status().equals("2")) {
                            followButton.setText("已关注");
                            followButton.setActivated(false);
                            toolbarFollowButton.setText("已关注");
                            toolbarFollowButton.setActivated(false);
                        } else {
                            followButton.setText("回关");
                            followButton.setActivated(true);
                            toolbarFollowButton.setText("回关");
                            toolbarFollowButton.setActivated(true);
                        }
                    } else {
                        followButton.setText("+ 关注");
                        followButton.setActivated(true);
                        toolbarFollowButton.setText("+ 关注");
                        toolbarFollowButton.setActivated(true);
                    }
                }

                // Shows the profile description below the counters.
                contentText.setText(detail.getContent());
            }
        }
    };
    int toolbarHeight = 0;

    /**
     * 让ViewPager高度填满工具栏和指示器以下的屏幕区域
     */
    private void adjustBannerHeight() {
        // Stored in a field because the scroll listener compares the indicator's screen y with it.
        // It stays 0 until this runs.
        toolbarHeight = toolbar.getHeight();
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Fills the area below the toolbar and indicator, plus 1 px. For example, a 2000 px screen
        // with a 150 px toolbar and a 100 px indicator gives a pager height of 1751 px.
        layoutParams.height = ScreenUtils.getScreenHeight(this) - toolbarHeight
                - indicator.getHeight() + 1;
        viewPager.setLayoutParams(layoutParams);
    }
    /**
     * Fetches the profile detail. It stores the result in detail and signals the handler, and all
     * failures go through one path that offers a reload.
     */
    private void loadData() {
        String url;
        // With no followId the gz_id parameter is left out. Otherwise it is added after uid.
        if(followId.equals("")) {
            url = "https://www.camper-site.example/?m=app&c=app_news_data&a=app_wanghong&id=" + celebrityId + "&uid=" + userId;
        } else {
            url = "https://www.camper-site.example/?m=app&c=app_news_data&a=app_wanghong&id=" + celebrityId + "&uid=" + userId + "&gz_id=" + followId;
        }

        // Every failure funnels into onFailure: a null parse, any exception while reading or
        // parsing, and onError.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // The body is read once into a string and handed to DataParser.
                    String html = response.body().string();
                    CelebrityDetail parsed = DataParser.parseCelebrityDetail(html);
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // detail is assigned before the message is sent, so the handler always reads
                    // the newly parsed value.
                    detail = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passing false ends the refresh animation in its failed state.
                        refreshLayout.finishRefresh(false);
                    }
                });
                // A retry reloads just the header data, not the pager.
                statusLayout.showLoadFailed();
                // A new reload listener is installed on each failure. Retrying shows the loading
                // state again and calls loadData.
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        loadData();
                    }
                });
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }
        });
    }

    /**
     * The first argument is sent as id and the second as flag. flag "1" asks to follow and "0"
     * to unfollow.
     */
    private void updateFollowStatus(String followId, String flag) {
        // The flag chooses follow ("1") or unfollow ("0"). uid and wh_id tell the server which two
        // accounts are involved.
        String url = "https://www.camper-site.example/?m=app&c=app_my_data&a=app_guanzhu_cancel&id=" + followId + "&flag=" + flag + "&uid=" + userId + "&wh_id=" + celebrityId;
        // The button labels were already changed by the click listener before this request.
        // onFailure and onError do nothing, so the labels are not rolled back if the request
        // fails.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // Expects a JSON body with a "data" object holding dz_num, gz_num and fs_num.
                    // Each value is trimmed and saved to SharedPrefsUtil, after removing the old
                    // key.
                    String data = response.body().string();
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        SharedPrefsUtil.remove(CelebrityTestActivity.this, "dz_num");
                        SharedPrefsUtil.put(CelebrityTestActivity.this, "dz_num", jsonData.get("dz_num").toString().trim());
                        SharedPrefsUtil.remove(CelebrityTestActivity.this, "gz_num");
                        SharedPrefsUtil.put(CelebrityTestActivity.this, "gz_num", jsonData.get("gz_num").toString().trim());
                        SharedPrefsUtil.remove(CelebrityTestActivity.this, "fs_num");
                        SharedPrefsUtil.put(CelebrityTestActivity.this, "fs_num", jsonData.get("fs_num").toString().trim());
                    } catch (JSONException e) {
                        // A missing "data" object or counter only logs the JSONException. Any
                        // other exception, such as a body that is not JSON, is caught below and
                        // ignored.
                        e.printStackTrace();
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onFailure(Request request, Exception e) {}

            @Override
            public void onError(Response response) {}
        });
    }

    /**
     * Shared by the header and toolbar follow buttons. The clicked button's current text picks the
     * next state. "互相关注" goes to "回关" and "已关注" goes to "+ 关注", both sending flag 0. "+ 关注" goes
     * to "已关注" and "回关" goes to "互相关注", both sending flag 1. The other button is changed to match,
     * so the two never show different states.
     */
    View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a userId nothing changes, and the login dialog opens instead.
            if(userId != null) {
                Button clickedButton = (Button) v;
                String flag;
                if(clickedButton.getText().equals("互相关注")){
                    clickedButton.setText("回关");
                    clickedButton.setActivated(true);
                    // btn_guanzhu is the header button, so a click there also updates the toolbar
                    // button, and a toolbar click updates the header one.
                    if(clickedButton.getId() == R.id.btn_guanzhu) {
                        toolbarFollowButton.setText("回关");
                        toolbarFollowButton.setActivated(true);
                    } else {
                        followButton.setText("回关");
                        followButton.setActivated(true);
                    }
                    flag = "0";
                } else if(clickedButton.getText().equals("已关注")) {
                    clickedButton.setText("+ 关注");
                    clickedButton.setActivated(true);
                    if(clickedButton.getId() == R.id.btn_guanzhu) {
                        toolbarFollowButton.setText("+ 关注");
                        toolbarFollowButton.setActivated(true);
                    } else {
                        followButton.setText("+ 关注");
                        followButton.setActivated(true);
                    }
                    flag = "0";
                } else if(clickedButton.getText().equals("+ 关注")) {
                    clickedButton.setText("已关注");
                    clickedButton.setActivated(false);
                    if(clickedButton.getId() == R.id.btn_guanzhu) {
                        toolbarFollowButton.setText("已关注");
                        toolbarFollowButton.setActivated(false);
                    } else {
                        followButton.setText("已关注");
                        followButton.setActivated(false);
                    }
                    flag = "1";
                } else if(clickedButton.getText().equals("回关")) {
                    clickedButton.setText("互相关注");
                    clickedButton.setActivated(false);
                    if(clickedButton.getId() == R.id.btn_guanzhu) {
                        toolbarFollowButton.setText("互相关注");
                        toolbarFollowButton.setActivated(false);
                    } else {
                        followButton.setText("互相关注");
                        followButton.setActivated(false);
                    }
                    flag = "1";
                } else {
                    // Any other label sends no request.
                    return;
                }
                // 当被关注的id,是否是1
                updateFollowStatus(detail.getGz_id(),flag);
            } else {
                new LoginPromptDialog(CelebrityTestActivity.this).showLoginDialog();
            }
        }
    };

    private void initViews() {
        // Assigned here, after loadData has already started in onCreate.
        refreshLayout = findViewById(R.id.refreshLayout);
        headerImage =  findViewById(R.id.iv_header);;
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.magic_indicator);
        titleIndicator= findViewById(R.id.magic_indicator_title);
        scrollView = findViewById(R.id.scrollView);
        backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });

        // 个人信息顶部
        toolbarIcon = findViewById(R.id.img_icon_toolbar); // 头像
        toolbarVip = findViewById(R.id.img_vip_toolbar); // 是否VIP
        toolbarUsername = findViewById(R.id.txt_username_toolbar); // 用户名
        toolbarFollowButton = findViewById(R.id.btn_guanzhu_toolbar); // 关注按钮
        toolbarFollowButton.setTag(100);
        // 刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();//加载数据
                initViewPager();//重新创建ViewPager页面
            }
        });
        // Only onHeaderMoving does anything here. It drives the header parallax and toolbar fade
        // while the refresh header is dragged.
        refreshLayout.setOnMultiListener(new OnMultiListener() {
            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // For example, dragging 200 px with scrollOffset 0 moves the header image down 100
                // px. The toolbar alpha is 1 minus the drag percent, capped at 1, so percent 0.4
                // gives alpha 0.6 and any percent of 1 or more hides the toolbar.
                headerOffset = offset / 2;
                headerImage.setTranslationY(headerOffset - scrollOffset);
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });

        //等工具栏测量完成后再计算ViewPager高度
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                adjustBannerHeight();
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // threshold is 170dp in pixels. themeColor is the theme color with its alpha byte
            // cleared, so the scroll code can OR in its own alpha.
            int threshold = DensityUtils.dp2px(170);
            int lastScrollY = 0;
            int temp = ContextCompat.getColor(getApplicationContext(), R.color.theme_color);
            int themeColor = temp & 0xFFFFFF;

            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //獲取indicator在y軸屏幕的偏移量
                int[] location = new int[2];
                // location[1] is the indicator's y position on screen. Once it passes above the
                // toolbar's bottom, the pinned title indicator appears and setNeedScroll(false) is
                // passed to the scroll view. Coming back below turns both back.
                indicator.getLocationOnScreen(location);
                //indicator滑到工具欄下方時顯示吸頂的標題indicator
                if (location[1] < toolbarHeight) {
                    CelebrityTestActivity.this.scrollView.setNeedScroll(false);
                    titleIndicator.setVisibility(View.VISIBLE);
                } else {
                    CelebrityTestActivity.this.scrollView.setNeedScroll(true);
                    titleIndicator.setVisibility(View.GONE);
                }
                // Runs only while the previous position was below the threshold. A jump from 300
                // px to 2000 px still applies the full values, because scrollY is clamped to the
                // threshold first. For example, with a 510 px threshold and scrollY 255, the
                // toolbar contents get alpha 0.5 and the background alpha is 255*255/510 = 127,
                // which is 0x7F over the theme color.
                if (lastScrollY < threshold) {
                    scrollY = Math.min(threshold, scrollY);
                    scrollOffset = scrollY > threshold ? threshold : scrollY;
                    toolbarIcon.setAlpha(scrollOffset * 1.0f / threshold);
                    toolbarVip.setAlpha(scrollOffset * 1.0f / threshold);
                    toolbarUsername.setAlpha(scrollOffset * 1.0f / threshold);
                    toolbarFollowButton.setAlpha(scrollOffset * 1.0f / threshold);
                    toolbar.setBackgroundColor((scrollOffset * 255 / threshold) << 24 | themeColor);
                    headerImage.setTranslationY(headerOffset - scrollOffset);
                }
                // Saved after clamping, so a jump that crossed the threshold records exactly the
                // threshold and the next event skips the block.
                lastScrollY = scrollY;
            }
        });
        // The toolbar starts clear, and its contents stay invisible until the scroll listener
        // fades them in.
        toolbarIcon.setAlpha(0);
        toolbarVip.setAlpha(0);
        toolbarUsername.setAlpha(0);
        toolbarFollowButton.setAlpha(0);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // 个人信息
        usernameText = findViewById(R.id.txt_username); // 用户名
        likesText = findViewById(R.id.txt_hz); // 获赞
        followingText = findViewById(R.id.txt_gz); // 关注
        fansText = findViewById(R.id.txt_fs); // 粉丝
        iconImage = findViewById(R.id.img_icon); // 头像
        vipImage = findViewById(R.id.img_vip); // VIP图标
        followButton = findViewById(R.id.btn_guanzhu); // 关注按钮
        contentText = findViewById(R.id.txt_content); // 用户描述

        // 关注实现
        followButton.setOnClickListener(followClickListener);
        toolbarFollowButton.setOnClickListener(followClickListener);

        // The pager gets its adapter before the two indicators are bound to it with
        // ViewPagerHelper.
        initViewPager();

        initTopIndicator();

        initTitleIndicator();
    }
    //内容区的指示器
    private void initTopIndicator() {
        // Indicator above the content. Adjust mode spreads the titles evenly across the width. The
        // normal and selected colors are both the theme color, and a tap switches pages without a
        // smooth scroll.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdjustMode(true);//使用平均分布
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitleList == null ? 0 : tabTitleList.size();
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                return indicator;

            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionTitleView titleView = new ColorTransitionTitleView(context);
                titleView.setText(tabTitleList.get(index));
                titleView.setNormalColor(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                titleView.setSelectedColor(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                titleView.setTextSize(16);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        // Binding makes the indicator follow the pager's page scroll and selection.
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
    //吸顶的标题指示器
    private void initTitleIndicator() {
        // Set up the same way as the content indicator and bound to the same pager, so the two
        // stay in sync. It is only visible while the scroll listener has it pinned under the
        // toolbar.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdjustMode(true);//使用平均分布
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitleList == null ? 0 : tabTitleList.size();
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                return indicator;
            }


            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionTitleView titleView = new ColorTransitionTitleView(context);
                titleView.setText(tabTitleList.get(index));
                titleView.setNormalColor(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                titleView.setSelectedColor(ContextCompat.getColor(CelebrityTestActivity.this, R.color.theme_color));
                titleView.setTextSize(16);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        titleIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(titleIndicator, viewPager);
    }

    private void initViewPager() {
        // A new list and a new adapter are built on each call, because refresh calls this again.
        // The fragment gets celebrityId under the "celebrityId" argument key.
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            switch (i) {
                case 0:
                    Fragment fragment = new CelebrityNewsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("celebrityId", celebrityId);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    break;
            }
        }

        // The adapter uses the activity's support FragmentManager.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        // findViewById later finds views inside this LoadingView, because it holds the
        // activity_celebrity layout.
        statusLayout = new LoadingView(this, R.layout.activity_celebrity);
        setContentView(statusLayout);
        // Reads back the ids that start() put in the Intent.
        celebrityId = getIntent().getStringExtra("dk_id");
        followId = getIntent().getStringExtra("gz_id");
        try {
            // If the stored value does not parse as a JSON object with an "id", the JSONException
            // is swallowed and userId stays null.
            loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject jsonData = new JSONObject(loginState);
            userId = jsonData.getString("id");
        } catch (JSONException e) {}
        // The request starts before initViews, but the handler's message can only run after
        // onCreate returns on the main thread. By then the views it fills have been found.
        loadData();
        initViews();
    }
    /**
     * Declared last but assigned in initViews. The handler and the load callbacks use it.
     */
    SmartRefreshLayout refreshLayout;
}
