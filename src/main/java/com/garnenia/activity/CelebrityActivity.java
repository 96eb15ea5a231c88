/*
 * Shows a detail page for one celebrity profile: a collapsing header with avatar, counts, bio and
 * a follow button, above a tab strip and a ViewPager that holds a news list fragment. onCreate and
 * onResume read the logged-in user id from shared preferences and fetch the profile over HTTP. The
 * parsed result is stored in the detail field and handed to the main-thread Handler, which fills
 * the header views. The follow button flips its label locally and sends the new state to the
 * server, reloading the profile if that call fails. An AppBarLayout offset listener and a
 * page-change listener drive the header collapse effects and the tab indicator.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.garnenia.R;
import com.garnenia.fragment.bigshot.CelebrityNewsFragment;
import com.garnenia.model.CelebrityDetail;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.SpanUtil;
import com.garnenia.views.LoadingView;
import com.garnenia.views.RoundImageView;

import app.adapter.FragmentTabAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网红详情
 */
public class CelebrityActivity extends AppCompatActivity implements View.OnClickListener {
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView nicknameView, likeCountView, followCountView, fansCountView;
    private RoundImageView avatarView;
    private ImageView vipIcon;
    private TextView contentView;
    private Button followButton;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private ImageView indicatorView;
    private ViewPager viewPager;

    /**
     * tabWidth is a fifth of the screen width. indicatorX is the indicator's target x in pixels,
     * lastIndicatorX is where its last animation ended, and currentTab is the selected page index;
     * isSettling is true while the pager settles after a drag.
     */
    private int screenWidth, tabWidth, indicatorX, lastIndicatorX, currentTab;
    private boolean isSettling;
    private String celebrityId, followerId, loginState;
    private LoadingView stateLayout;
    private CelebrityDetail detail;
    private ArrayList<Fragment> fragments;
    /**
     * collapseOffset doubles as a "rates computed" flag for the offset listener. The Y and X
     * values are pixels moved per pixel of app bar offset.
     */
    private float collapseOffset = 0, nameTranslateY, followTranslateY, avatarTranslateY;
    private float nameTranslateX, followTranslateX, vipTranslateX;

    private String[] tabTitles = {"全部"};
    /**
     * Stays null when no valid login is stored; the follow button checks it before sending any
     * request.
     */
    private String userId=null;

    /**
     * 打开网红详情页
     */
    public static void start(Context ctx, String celebrityId, String followerId) {
        // The extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(ctx, CelebrityActivity.class);
        intent.putExtra("dk_id", celebrityId);
        intent.putExtra("gz_id", followerId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        // LoadingView wraps the real layout so it can switch between loading, failed and content
        // states; findViewById calls below still find views inside that layout.
        stateLayout = new LoadingView(this, R.layout.activity_celebrity_test);
        setContentView(stateLayout);
        celebrityId = getIntent().getStringExtra("dk_id");
        followerId = getIntent().getStringExtra("gz_id");
        // A missing login value, non-JSON text or JSON without an "id" ends in the empty catch,
        // leaving userId null so the follow button shows the login dialog instead.
        try {
            loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject json = new JSONObject(loginState);
            userId=json.getString("id");
        } catch (JSONException e) {
        }

        loadCelebrity();
        initViews();
    }

    private void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.img_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nicknameView = (TextView) findViewById(R.id.txt_username);
        likeCountView = (TextView) findViewById(R.id.txt_hz);
        followCountView = (TextView) findViewById(R.id.txt_gz);
        fansCountView = (TextView) findViewById(R.id.txt_fs);
        avatarView = (RoundImageView) findViewById(R.id.img_icon);
        vipIcon = (ImageView) findViewById(R.id.img_vip);
        followButton = (Button) findViewById(R.id.btn_guanzhu);
        contentView = (TextView) findViewById(R.id.txt_content);

        // The button's current label is the only follow state kept on the client. Each click moves
        // it to its paired label and sends flag 1 (follow) or 0 (unfollow). Activated is true for
        // the labels that offer to follow.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userId!=null)
                {
                    String state="0";
                    Button button=(Button)v;

                    if(button.getText().equals("互相关注"))
                    {
                        button.setText("回关");
                        button.setActivated(true);
                        state="0";
                    }else if(button.getText().equals("已关注"))
                    {
                        button.setText("+ 关注");
                        button.setActivated(true);
                        state="0";
                    }else if(button.getText().equals("+ 关注"))
                    {
                        button.setText("已关注");
                        button.setActivated(false);
                        state="1";
                    }else if(button.getText().equals("回关"))
                    {
                        button.setText("互相关注");
                        button.setActivated(false);
                        state="1";
                    }else {
                        // An unknown label returns early, so no request is sent and nothing
                        // changes.
                        return;
                    }
                    // The label has already changed before the request. updateFollow reloads the
                    // profile on any failure, and that redraws the button from the server's
                    // gz_status.
                    updateFollow(detail.getGz_id(),state);
                }
                else {
                    LoginPromptDialog dialog=new LoginPromptDialog(CelebrityActivity.this);
                    dialog.showLoginDialog();
                }
            }
        });

        // Pixels the follow button shifts right when the header is fully collapsed.
        final int distance = 50;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        final float toolbarHeight = getResources().getDimension(R.dimen.tool_bar_height);
        final float appBarHeight = getResources().getDimension(R.dimen.app_bar_height);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The per-pixel rates need laid-out view positions, so they are computed on the
                // first offset callback where the nickname has a nonzero height. Each rate is the
                // travel at full collapse divided by the scroll range appBarHeight -
                // toolbarHeight.
                if (collapseOffset == 0) {
                    collapseOffset = nicknameView.getHeight();
                    // Travel that puts the view's top at (toolbarHeight - height) / 2, so the view
                    // is vertically centred in a toolbar-high band at the top.
                    float nameEndTranslateY = nicknameView.getY() - (toolbarHeight - nicknameView.getHeight()) / 2;
                    float followEndTranslateY = followButton.getY() - (toolbarHeight - followButton.getHeight()) / 2;
                    float avatarEndTranslateY = avatarView.getY() - (toolbarHeight - avatarView.getHeight()) / 2;
                    float nameEndTranslateX = backButton.getWidth() + avatarView.getWidth() / 2;
                    float vipEndTranslateX = -avatarView.getWidth() / 4;

                    nameTranslateY = nameEndTranslateY / (appBarHeight - toolbarHeight);
                    followTranslateY = followEndTranslateY / (appBarHeight - toolbarHeight);
                    avatarTranslateY = avatarEndTranslateY / (appBarHeight - toolbarHeight);
                    followTranslateX = distance / (appBarHeight - toolbarHeight);
                    nameTranslateX = nameEndTranslateX / (appBarHeight - toolbarHeight);
                    vipTranslateX = vipEndTranslateX / (appBarHeight - toolbarHeight);
                }
                // scale and alpha use the scrolled distance, translations use the raw (negative) offset
                int scrolled = -verticalOffset;

                // Example with appBarHeight 600 and toolbarHeight 168 (range 432) and scrolled
                // 216: textAlpha = 1 - 216/432 = 0.5. scrolled/2 and scrolled/4 are integer
                // divisions, giving avatarScale 1 - 108/432 = 0.75 and nicknameScale 1 - 54/432 =
                // 0.875.
                float textAlpha = 1 - scrolled / (appBarHeight - toolbarHeight);
                float avatarScale = 1 - (scrolled / 2) / (appBarHeight - toolbarHeight);
                float nicknameScale = 1 - (scrolled / 4) / (appBarHeight - toolbarHeight);

                // textAlpha is used for scale as well as alpha, so the counts and bio shrink and
                // fade together and reach zero at full collapse.
                likeCountView.setScaleX(textAlpha);
                likeCountView.setScaleY(textAlpha);
                likeCountView.setAlpha(textAlpha);
                followCountView.setScaleX(textAlpha);
                followCountView.setScaleY(textAlpha);
                followCountView.setAlpha(textAlpha);
                fansCountView.setScaleX(textAlpha);
                fansCountView.setScaleY(textAlpha);
                fansCountView.setAlpha(textAlpha);
                contentView.setScaleX(textAlpha);
                contentView.setScaleY(textAlpha);
                contentView.setAlpha(textAlpha);

                avatarView.setScaleX(avatarScale);
                avatarView.setScaleY(avatarScale);
                // verticalOffset is zero when expanded and negative when collapsing. Rate times
                // offset therefore moves the view up, reaching -avatarEndTranslateY when the
                // offset equals -(appBarHeight - toolbarHeight).
                avatarView.setTranslationY(avatarTranslateY * verticalOffset);
                vipIcon.setScaleX(avatarScale);
                vipIcon.setScaleY(avatarScale);
                // The badge moves up 1.15 times as fast as the avatar. Its X rate is negative and
                // so is the offset, so the negated product moves it left, by a quarter of the
                // avatar width at full collapse.
                vipIcon.setTranslationY(avatarTranslateY * 1.15f * verticalOffset);
                vipIcon.setTranslationX(-vipTranslateX * verticalOffset);

                nicknameView.setScaleX(nicknameScale);
                nicknameView.setScaleY(nicknameScale);
                nicknameView.setTranslationY(nameTranslateY * verticalOffset);
                // Negating the product of a positive rate and a negative offset moves the nickname
                // right, clearing the back button and half the avatar at full collapse.
                nicknameView.setTranslationX(-nameTranslateX * verticalOffset);
                followButton.setTranslationY(followTranslateY * verticalOffset);
                followButton.setTranslationX(-followTranslateX * verticalOffset);
                followButton.setScaleX(nicknameScale);
                followButton.setScaleY(nicknameScale);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Rounds to the nearest pixel, e.g. 1080 px gives 216.
        tabWidth = (int) (screenWidth / 5.0 + 0.5);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        RelativeLayout.LayoutParams params_hsv = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
        params_hsv.width = screenWidth;
        // The strip is one eighth of the screen width tall, e.g. 135 px on a 1080 px screen.
        params_hsv.height = params_hsv.width / 8;
        tabScrollView.setLayoutParams(params_hsv);
        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        indicatorView = (ImageView) findViewById(R.id.img1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The indicator spans exactly one tab, so tab index times tabWidth gives its x position.
        indicatorView.getLayoutParams().width = tabWidth;


        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            TextView textView = new TextView(this);
            textView.setText(tabTitles[i]);
            textView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 9 + 5);
            params_txt.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(textView, params_txt);
            // screenWidth / 5 is integer division, so adding 0.5f and truncating leaves that same
            // quotient as the cell width.
            tabContainer.addView(rl, (int) (screenWidth / 5 + 0.5f), screenWidth / 9 + 5);
            rl.setOnClickListener(this);
            // The tag holds the tab index that onClick passes to the ViewPager.
            rl.setTag(i);
        }
        // Highlights the first tab up front, because onPageSelected does not fire for the initial
        // item 0.
        RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(0);
        TextView textView = (TextView) rl.getChildAt(0);
        textView.setTextColor(getResources().getColorStateList(R.color.theme_color));
        initViewPager();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Only index 0 gets a fragment, so the fragment list stays aligned with tabTitles only
            // while there is a single title.
            if (i == 0) {
                Fragment fragment =  new CelebrityNewsFragment();
                Bundle args= new Bundle();
                // The fragment reads this argument to know whose news to list.
                args.putString("celebrityId", celebrityId);
                fragment.setArguments(args);
                fragments.add(fragment);
            }

        }
        tabScrollView.setSmoothScrollingEnabled(true);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        adapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private void loadCelebrity() {
        String url="";
        // The gz_id parameter is added only when a follower id was passed in; the uid is appended
        // even when no user is logged in.
        if(followerId.equals(""))
        {
            url = "https://www.rv-portal.example/?m=app&c=app_news_data&a=app_wanghong&id=" + celebrityId + "&uid="+ userId;
        }else {
            url = "https://www.rv-portal.example/?m=app&c=app_news_data&a=app_wanghong&id=" + celebrityId + "&uid="+ userId+"&gz_id="+followerId;
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String content = response.body().string();
                    // A null parse result is handled like a network failure, so the page shows its
                    // failed state rather than drawing with no data.
                    CelebrityDetail parsed = DataParser.parseCelebrityDetail(content);
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    detail = parsed;
                    // detail is assigned before the message is sent, so handleMessage always reads
                    // the newly parsed profile.
                    handler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    onFailure(response.request(), ex);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Shows the failed state with a retry hook; the retry switches back to the loading
                // state and repeats the whole request.
                stateLayout.showLoadFailed();
                stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateLayout.showLoading();
                        loadCelebrity();
                    }
                });
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * header views are updated on the UI thread whatever thread the HTTP callback used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stateLayout.hideLoading();
                nicknameView.setText(detail.getNickname());
                likeCountView.setText(SpanUtil.styleTitle(detail.getDz_num() + " 获赞"));
                followCountView.setText(SpanUtil.styleTitle(detail.getGz_num() + " 关注"));
                fansCountView.setText(SpanUtil.styleTitle(detail.getFs_num() + " 粉丝"));

                Glide.with(CelebrityActivity.this)
                        .load("https://www.rv-portal.example/" + detail.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.icon)
                        .into(avatarView);
                // Only type "3" shows the badge; no branch hides it again on a later reload.
                if (detail.getZh_type().equals("3")) {
                    vipIcon.setVisibility(View.VISIBLE);
                }

                // Maps the server's gz_status to a button label: 0 "+ 关注", 1 "互相关注", 2 "已关注", any
                // other value "回关". These are the same labels the click handler cycles through.
                if (detail.getGz_status().equals("0")) {
                    followButton.setText("+ 关注");
                    followButton.setActivated(true);
                } else if (detail.getGz_status().equals("1")) {
                    followButton.setText("互相关注");
                    followButton.setActivated(false);
                } else if (detail.getGz_status().equals("2")) {
                    followButton.setText("已关注");
                    followButton.setActivated(false);
                } else {
                    followButton.setText("回关");
                    followButton.setActivated(true);
                }
                contentView.setText(detail.getContent());
            }
        }
    };

    private void updateFollow(String id,String flag)
    {
        // flag 1 follows and flag 0 unfollows, matching the state values built in the follow
        // button's click handler.
        String url = "https://www.rv-portal.example/?m=app&c=app_my_data&a=app_guanzhu_cancel&id=" + id + "&flag=" + flag + "&uid=" + userId;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {

                try {
                    String content = response.body().string();
                    JSONObject jsonObject = new JSONObject(content);
                    // On success, the like, follow and fan counts returned in "data" are cached in
                    // shared preferences as trimmed strings, each key removed before it is
                    // written. The on-screen counts are left unchanged.
                    try {
                        JSONObject js_1 = jsonObject.getJSONObject("data");
                        SharedPrefsUtil.remove(CelebrityActivity.this, "dz_num");
                        SharedPrefsUtil.put(CelebrityActivity.this, "dz_num", js_1.get("dz_num").toString().trim());
                        SharedPrefsUtil.remove(CelebrityActivity.this, "gz_num");
                        SharedPrefsUtil.put(CelebrityActivity.this, "gz_num", js_1.get("gz_num").toString().trim());
                        SharedPrefsUtil.remove(CelebrityActivity.this, "fs_num");
                        SharedPrefsUtil.put(CelebrityActivity.this, "fs_num", js_1.get("fs_num").toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response without the expected fields is treated as a failure and
                        // reloads the profile, so the button falls back to the server's follow
                        // state.
                        loadCelebrity();
                    }

                } catch (Exception ex) {
                    loadCelebrity();
                }
            }

            @Override
            public void onError(Response response) {
                loadCelebrity();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                loadCelebrity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag set when the tab was built is the page index.
        int i = (int) v.getTag();
        viewPager.setCurrentItem(i);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // 1 and 2 are ViewPager's dragging and settling states. Dragging re-enables the offset
            // tracking in onPageScrolled.
            if (arg0 == 1) {
                isSettling = false;
            } else if (arg0 == 2) {
                isSettling = true;
                // Resets the animation start point to the selected tab's slot so later moves start
                // from a known x.
                lastIndicatorX = currentTab * tabWidth;
                // If the drag ends without changing pages, onPageSelected will not fire, so the
                // indicator is snapped back to the current tab with a 1 ms animation.
                if (viewPager.getCurrentItem() == currentTab) {
                    indicatorView.clearAnimation();

                    TranslateAnimation rightAnim = new TranslateAnimation(indicatorX, tabWidth * currentTab, 0, 0);
                    rightAnim.setFillAfter(true);
                    rightAnim.setDuration(1);
                    indicatorView.startAnimation(rightAnim);
                    tabScrollView.invalidate();
                    indicatorX = tabWidth * currentTab;
                }
            }
        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {
            // Moves the indicator with the finger during a drag. Example with tabWidth 216,
            // currentTab 1, index 1 and offset 0.25: x = 216 + 54 = 270. Going back with
            // currentTab 2, index 1 and offset 0.75: x = 432 - 216 * 0.25 = 378.
            if (!isSettling) {
                if (currentTab == index) {
                    indicatorX = currentTab * tabWidth + (int) (tabWidth * arg1);
                }
                if (currentTab == index + 1) {
                    indicatorX = currentTab * tabWidth - (int) (tabWidth * (1 - arg1));
                }
                // A zero-length animation with fillAfter keeps the indicator drawn at the new x
                // without changing its layout position.
                TranslateAnimation rightAnim = new TranslateAnimation(lastIndicatorX, indicatorX, 0, 0);
                rightAnim.setFillAfter(true);
                rightAnim.setDuration(0);
                indicatorView.startAnimation(rightAnim);
                tabScrollView.invalidate();
                lastIndicatorX = indicatorX;
            }
        }

        @Override
        public void onPageSelected(int arg) {
            // Jumps the indicator to the chosen tab's slot and records that slot as the start
            // point for later animations.
            TranslateAnimation indicator = new TranslateAnimation(indicatorX, tabWidth * arg, 0, 0);
            lastIndicatorX = tabWidth * arg;
            currentTab = arg;
            indicator.setFillAfter(true);
            indicator.setDuration(0);
            indicatorView.startAnimation(indicator);
            // Scrolls the strip so the selected tab sits one slot from the left edge, keeping its
            // left neighbour in view.
            tabScrollView.smoothScrollTo((currentTab - 1) * tabWidth, 0);
            // Recolours every tab so only the selected one uses the theme colour.
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(i);
                TextView tv = (TextView) rl.getChildAt(0);
                if (currentTab == i) {
                    tv.setTextColor(getResources().getColorStateList(R.color.theme_color));
                } else {
                    tv.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        int childCount = viewPager.getChildCount();
        if(childCount>=0){
            // Re-applies the tab strip scroll for the current page when the activity returns to
            // the foreground.
            tabScrollView.smoothScrollTo((viewPager.getCurrentItem()-1)*tabWidth,0);
        }

        try {
            loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject json = new JSONObject(loginState);
            userId=json.getString("id");
        } catch (JSONException e) {
            // Unlike onCreate, a failed parse here clears userId, so a logout while away takes
            // effect.
            userId=null;
        }

        // Refetches on every resume, so the follow state reflects a login or follow change made on
        // another screen.
        loadCelebrity();
    }
}
