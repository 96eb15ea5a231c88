/*
 * Builds the "mine" (profile) tab: a collapsing header with avatar, name, member level and
 * counters, a one-page strip of shortcut tiles, and a list of settings rows. User data comes from
 * SharedPrefsUtil keys, with the logged-in user record stored as a JSON string under "loginState".
 * onCreateView and then onResume each read those keys and call bindViews, which fills the header
 * for the logged-in or logged-out case and wires every click, and onResume then calls
 * fetchUserInfo to write fresh server data back into the same keys. Whether the user is logged in
 * is decided in two ways: bindViews checks the stored phone, while click handlers compare
 * usernameText against the logged-out label that bindViews and logout set.
 */
package com.garnenia.fragment.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.garnenia.R;
import com.garnenia.activity.AboutUsActivity;
import com.garnenia.activity.CollectionLikeActivity;
import com.garnenia.activity.FansActivity;
import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.MineActivity;
import com.garnenia.activity.OpinionFeedActivity;
import com.garnenia.activity.OrderActivity;
import com.garnenia.activity.ShowImage;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.utils.CacheUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.HotBrandViews;
import com.garnenia.views.RoundImageView;

import okhttp3.Request;
import okhttp3.Response;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

// 个人信息
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Pixels of translation per pixel of app-bar offset, computed once by the offset listener in
     * bindViews after the header views have been laid out.
     */
    private float nameTranslateFactor;
    private float avatarTranslateFactor;
    private float iconTranslateFactor;
    /**
     * Screen width in pixels, set in onCreateView before bindViews, because setupFunctions sizes
     * the ViewPager from it.
     */
    private int screenWidth;
    private View rootView;
    private AppBarLayout appBarLayout;
    private FrameLayout iconFrame;
    private ImageView vipImage;
    private RelativeLayout cleanLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout customerServiceLayout;
    private RelativeLayout opinionFeedLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout userAgreementLayout;
    private RelativeLayout exitLayout;
    private TextView cacheText;
    /**
     * One Intent field reused by every click handler; each branch assigns it before calling
     * startActivity.
     */
    private Intent intent;
    private TextView usernameText;
    private TextView memberText;
    private TextView likeText;
    private TextView followText;
    private TextView fansText;
    private RoundImageView iconImage;
    private ViewPager viewPager;
    private FlowLayout functionLayout;
    private View functionPageView;
    private List<View> pageViews;
    /**
     * Parallel to functionIcons by index, and setupFunctions dispatches clicks by comparing these
     * exact strings, so changing a title also changes which action its tile runs.
     */
    private String[] functionTitles = {"个人资料", "我的租赁", "我的作品", "我的订单", "我的收藏"};
    private int[] functionIcons = {R.drawable.set_personal, R.drawable.set_rent, R.drawable.set_works, R.drawable.set_order, R.drawable.set_collection};
    /**
     * Raw JSON of the stored user record; onCreateView and onResume parse "zh_type" into
     * memberType and "id" into userId from it.
     */
    private String loginState;
    /**
     * A non-empty stored phone is what makes bindViews draw the logged-in header.
     */
    private String phone = null;
    private String avatarUrl = null;
    private String username = null;
    private String nickname = null;
    private String memberType = null;
    private String likeCount = null;
    private String followCount = null;
    private String fansCount = null;
    private String userId = null;
    private String certStatus = null;
    /**
     * Zero means the header has not been measured yet; the offset listener computes the translate
     * factors once it holds a non-zero name height.
     */
    private float nameHeight = 0f;
    private boolean loaded = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the certification item is handled; it opens the server's certification page for
        // userId when logged in, or the login prompt dialog otherwise.
        if (item.getItemId() == R.id.renzheng) {

            // Login state is judged by the name label text, so this relies on bindViews or logout
            // having set it.
            if (!usernameText.getText().equals("立即登录")) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    WebViewActivity.start(getActivity(), "", "https://www.appsite.example/percenter.php?go=renzheng&id=" + userId, "我要认证", "我要认证");
                } else {
                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            } else {
                LoginPromptDialog loginPromptDialog = new LoginPromptDialog(getActivity());
                loginPromptDialog.showLoginDialog();
            }
        }
        // Returns true for every item, so the selection is consumed here even for ids not handled
        // above.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Colours the host window's status bar with the theme colour each time the view is
        // created.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // until the container attaches it.
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        setHasOptionsMenu(true);

        // When "loginState" is absent, the "" default makes the JSONObject constructor throw; the
        // empty catch then leaves the counters, memberType and userId with their previous values.
        try {
            loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
            JSONObject objJson = new JSONObject(loginState);
            likeCount = (String) SharedPrefsUtil.get(getActivity(), "dz_num", "");
            followCount = (String) SharedPrefsUtil.get(getActivity(), "gz_num", "");
            fansCount = (String) SharedPrefsUtil.get(getActivity(), "fs_num", "");
            certStatus = (String) SharedPrefsUtil.get(getActivity(), "rz_status", "");
            memberType = objJson.getString("zh_type");
            userId = objJson.getString("id");
        } catch (JSONException e) {
        }

        // bindViews runs here and again on every onResume, so the header is set up twice when the
        // fragment first appears.
        bindViews(rootView);

        return rootView;
    }


    /**
     * Reads the stored profile keys, finds every view, builds the shortcut strip, draws either the
     * logged-in or logged-out header, attaches this fragment as click listener and installs the
     * collapse animation.
     */
    private void bindViews(View view) {
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBar);
        // The toolbar becomes the host activity's action bar, so the cast requires the fragment to
        // be hosted by MainActivity; this is what lets onCreateOptionsMenu add the toolbar menu.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        phone = (String) SharedPrefsUtil.get(getActivity(), "phone", "");
        avatarUrl = (String) SharedPrefsUtil.get(getActivity(), "icon", "");
        username = (String) SharedPrefsUtil.get(getActivity(), "username", "");
        nickname = (String) SharedPrefsUtil.get(getActivity(), "nickname", "");

        usernameText = (TextView) view.findViewById(R.id.txt_username);
        memberText = (TextView) view.findViewById(R.id.txt_member);
        likeText = (TextView) view.findViewById(R.id.txt_hz);
        followText = (TextView) view.findViewById(R.id.txt_gz);
        fansText = (TextView) view.findViewById(R.id.txt_fs);
        iconFrame = (FrameLayout) view.findViewById(R.id.frame_icon);
        iconImage = (RoundImageView) view.findViewById(R.id.img_icon);
        vipImage = (ImageView) view.findViewById(R.id.img_vip);
        cleanLayout = (RelativeLayout) view.findViewById(R.id.relayout_clean);
        aboutUsLayout = (RelativeLayout) view.findViewById(R.id.relayout_aboutus);
        customerServiceLayout = (RelativeLayout) view.findViewById(R.id.relayout_customerservice);
        opinionFeedLayout = (RelativeLayout) view.findViewById(R.id.relayout_opinionfeed);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.relayout_private);
        userAgreementLayout = (RelativeLayout) view.findViewById(R.id.relayout_user);
        exitLayout = (RelativeLayout) view.findViewById(R.id.relayout_exit);
        // Hidden by default and shown only at the end of the logged-in branch below.
        exitLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_function);
        // Must come after viewPager is found on the previous line, since setupFunctions sizes and
        // fills it.
        setupFunctions();
        if (!TextUtils.isEmpty(phone)) {
            // A non-empty "iconData" value takes precedence over the stored "icon" path and is
            // loaded by Glide as given.
            String iconData = (String) SharedPrefsUtil.get(getActivity(), "iconData", "");
            if (!iconData.equals("")) {
                RequestBuilder request = Glide.with(getActivity()).load(iconData);
                request.into(iconImage);
            } else {
                // With neither stored value, the bundled default icon is shown; otherwise the
                // stored relative path is appended to the server's base address.
                if (avatarUrl.equals("")) {
                    iconImage.setImageResource(R.drawable.icon);
                } else {
                    RequestBuilder request = Glide.with(getActivity()).load("https://www.appsite.example/" + avatarUrl);
                    request.into(iconImage);
                }
            }

            if (!nickname.equals("")) {
                usernameText.setText(nickname);
            } else {
                // Masks the middle of the phone number by keeping characters 0–2 and 7 onward,
                // e.g. "12345678901" becomes "123****8901"; it expects at least 7 characters.
                usernameText.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
            }
            memberText.setVisibility(View.VISIBLE);
            likeText.setVisibility(View.VISIBLE);
            followText.setVisibility(View.VISIBLE);
            fansText.setVisibility(View.VISIBLE);

            // "1" shows the ordinary level and "2" the intermediate level; any other value,
            // including an empty one, falls through to the blue-V label and makes the VIP badge
            // visible.
            if (memberType.equals("1")) {
                memberText.setText("普通会员");
            } else if (memberType.equals("2")) {
                memberText.setText("中级会员");
            } else {
                vipImage.setVisibility(View.VISIBLE);
                memberText.setText("蓝V会员");
            }
            // The counters are shown as the stored strings with a suffix, so an empty stored count
            // shows just the suffix.
            likeText.setText(likeCount + "获赞");
            followText.setText(followCount + "关注");
            fansText.setText(fansCount + "粉丝");
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            // Logged-out header: default icon, the login label that click handlers test for, and
            // hidden level, counters and VIP badge.
            iconImage.setImageResource(R.drawable.icon);
            usernameText.setText("立即登录");
            memberText.setVisibility(View.GONE);
            likeText.setVisibility(View.GONE);
            followText.setVisibility(View.GONE);
            fansText.setVisibility(View.GONE);
            vipImage.setVisibility(View.GONE);
        }
        // Every one of these views routes to onClick, which switches on the view id.
        iconImage.setOnClickListener(this);
        usernameText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        followText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        opinionFeedLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        cacheText = (TextView) view.findViewById(R.id.txt_cache);
        // Shows the formatted size of the app cache directory; a failure while measuring is only
        // logged, leaving the label as it was.
        try {
            cacheText.setText(CacheUtils.getFormatSize(CacheUtils.getFolderSize(getActivity().getCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The collapse range used below is R = appBarMaxHeight - tabBarHeight, the height the
        // header loses before only toolbar height is left.
        final float tabBarHeight = getResources().getDimension(R.dimen.tool_bar_height);
        final float appBarMaxHeight = getResources().getDimension(R.dimen.mine_app_bar_height);
        // Shrink, fade and move the header views as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Runs at the first callback with a measured name; if the label still has zero
                // height the factors are recomputed on later callbacks.
                if (nameHeight == 0) {
                    nameHeight = usernameText.getHeight();
                    // Distance from the name's laid-out Y to the Y that would centre it in a
                    // toolbar-tall band; dividing by R gives a factor that moves it all the way
                    // there when the offset reaches -R.
                    final float nameTranslation = usernameText.getY() -
                            (tabBarHeight - usernameText.getHeight()) / 2;
                    final float iconTranslation = iconFrame.getY() -
                            (tabBarHeight - iconFrame.getHeight()) / 2;
                    final float avatarTranslation = 10 + iconImage.getWidth();
                    // The same division turns each translation into pixels per pixel of offset,
                    // e.g. a 150 px move over R = 200 gives 0.75.
                    nameTranslateFactor = nameTranslation / (appBarMaxHeight - tabBarHeight);
                    iconTranslateFactor = iconTranslation / (appBarMaxHeight - tabBarHeight);
                    avatarTranslateFactor = avatarTranslation / (appBarMaxHeight - tabBarHeight);
                }
                // verticalOffset is 0 when fully expanded and negative while collapsing, so with R
                // = 200 an offset of -100 gives 0.5 and -200 gives 0, fading and shrinking the
                // level and counters to nothing.
                final float influenceScale = 1.0f - (1.0f * -verticalOffset) / (appBarMaxHeight - tabBarHeight);
                // The halved and quartered offsets use integer division before the float divide,
                // so with R = 200 and offset -100 the icon scales to 1 - 50/200 = 0.75 and the
                // name to 1 - 25/200 = 0.875; an odd offset such as -101 is truncated to the same
                // 50 and 25.
                final float iconScale = 1.0f - (-verticalOffset / 2) / (appBarMaxHeight - tabBarHeight);
                final float nameScale = 1.0f - (-verticalOffset / 4) / (appBarMaxHeight - tabBarHeight);
                memberText.setScaleX(influenceScale);
                memberText.setScaleY(influenceScale);
                memberText.setAlpha(influenceScale);
                likeText.setScaleX(influenceScale);
                likeText.setScaleY(influenceScale);
                likeText.setAlpha(influenceScale);
                followText.setScaleX(influenceScale);
                followText.setScaleY(influenceScale);
                followText.setAlpha(influenceScale);
                fansText.setScaleX(influenceScale);
                fansText.setScaleY(influenceScale);
                fansText.setAlpha(influenceScale);
                iconFrame.setScaleX(iconScale);
                iconFrame.setScaleY(iconScale);
                // The icon moves up by the full factor and sideways by half, both toward negative
                // values as the offset grows negative.
                iconFrame.setTranslationX(iconTranslateFactor * (verticalOffset / 2));
                iconFrame.setTranslationY(iconTranslateFactor * verticalOffset);
                usernameText.setScaleX(nameScale);
                usernameText.setScaleY(nameScale);
                usernameText.setTranslationY(nameTranslateFactor * verticalOffset);
                // Horizontally the name moves 1.5 times as far as vertically, so at offset -R it
                // has shifted 1.5 times its vertical travel to the left.
                usernameText.setTranslationX(nameTranslateFactor * (verticalOffset * 1.5f));

            }
        });
    }

    /**
     * Inflates the tile page, adds one tile per title/icon pair, and shows that single page in the
     * ViewPager through a small adapter over pageViews.
     */
    private void setupFunctions() {
        functionPageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_function, null);
        functionLayout = (FlowLayout) functionPageView.findViewById(R.id.layout_function);
        // Loops over functionTitles, so functionIcons must be at least as long as the titles
        // array.
        for (int index = 0; index < functionTitles.length; ++index) {
            final String title = functionTitles[index];
            View view = HotBrandViews.createCompactBrandItem(getActivity(), functionIcons[index],
                    functionTitles[index]);
            // The tag holds the tile's index; the click handler itself uses the captured title
            // instead.
            view.setTag(index);
            view.setClickable(true);
            functionLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginPromptDialog loginPromptDialog;
                    // Each tile follows the same pattern: when the name label shows a logged-in
                    // user and the network is available it opens its page, with no network it
                    // shows a toast, and when logged out it shows the login prompt dialog.
                    if (!title.equals("个人资料")) {
                        if (title.equals("我的租赁")) {

                            if (!usernameText.getText().equals("立即登录")) {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    // The rental page and the works page below differ only in the
                                    // extra "go" parameter; both pass userId, which is null when
                                    // the stored login record did not parse.
                                    WebViewActivity.start(getActivity(), "", "https://www.appsite.example/percenter_fabu.php?id=" + userId + "&go=zulin", "我的租赁", "我的租赁");
                                } else {
                                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                loginPromptDialog = new LoginPromptDialog(getActivity());
                                loginPromptDialog.showLoginDialog();
                            }

                        } else if (title.equals("我的作品")) {

                            if (!usernameText.getText().equals("立即登录")) {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    WebViewActivity.start(getActivity(), "", "https://www.appsite.example/percenter_fabu.php?id=" + userId, "我的作品", "我的作品");
                                } else {
                                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                loginPromptDialog = new LoginPromptDialog(getActivity());
                                loginPromptDialog.showLoginDialog();
                            }

                        } else if (title.equals("我的订单")) {

                            if (!usernameText.getText().equals("立即登录")) {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    // Orders and favourites open native activities with a "type"
                                    // label and the "全部" topic.
                                    intent = new Intent(getActivity(), OrderActivity.class);
                                    intent.putExtra("type", "我的订单");
                                    intent.putExtra("topic", "全部");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                loginPromptDialog = new LoginPromptDialog(getActivity());
                                loginPromptDialog.showLoginDialog();
                                // This return and the one in the favourites branch end the handler
                                // exactly where it would end anyway.
                                return;
                            }
                        } else if (title.equals("我的收藏")) {

                            if (!usernameText.getText().equals("立即登录")) {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    intent = new Intent(getActivity(), CollectionLikeActivity.class);
                                    intent.putExtra("type", "我的收藏");
                                    intent.putExtra("topic", "全部");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                loginPromptDialog = new LoginPromptDialog(getActivity());
                                loginPromptDialog.showLoginDialog();
                                return;
                            }
                        }
                    } else {
                        if (!usernameText.getText().equals("立即登录")) {
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                intent = new Intent(getActivity(), MineActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            loginPromptDialog = new LoginPromptDialog(getActivity());
                            loginPromptDialog.showLoginDialog();
                        }
                    }
                }
            });
        }
        // The cast requires the ViewPager's parent to be a LinearLayout; the height is one fifth
        // of the width, e.g. 1080 px wide gives 216 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = screenWidth;
        params.height = params.width / 5;
        pageViews = new ArrayList<>();
        pageViews.add(functionPageView);
        // The adapter serves views straight from pageViews: instantiateItem adds the page to the
        // container and returns the view itself as the page key, which is why isViewFromObject
        // compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view instantiateItem added, so it can be added again when the
                // page is recreated.
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The listener's three callbacks are empty, so page changes trigger no work here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the fragment; fetchUserInfo sends message 1 to it after a successful response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when userId is null; otherwise it requests the user's data and overwrites the
     * stored profile keys that bindViews reads.
     */
    private void fetchUserInfo() {
        if (userId != null) {
            // The user id is appended unencoded as the uid query parameter.
            String url = "https://www.appsite.example/?m=app&c=app_my_data&a=app_user_data&uid=" + userId;
            HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        // Reading the body as a string or parsing it as JSON can throw; the outer
                        // catch swallows that, so neither the stored keys nor the handler are
                        // touched.
                        String member = response.body().string();
                        JSONObject memberJson = new JSONObject(member);
                        try {
                            // Keys are written in order, so if "data" or one of its fields is
                            // missing, the JSONException stops the sequence and the keys written
                            // before it keep their new values.
                            JSONObject memberObj = memberJson.getJSONObject("data");
                            // The new "loginState" is the whole "data" object, so it must carry
                            // the "zh_type" and "id" fields that onResume parses.
                            SharedPrefsUtil.remove(getActivity(), "loginState");
                            SharedPrefsUtil.put(getActivity(), "loginState", memberObj.toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "dz_num");
                            SharedPrefsUtil.put(getActivity(), "dz_num", memberObj.get("dz_num").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "gz_num");
                            SharedPrefsUtil.put(getActivity(), "gz_num", memberObj.get("gz_num").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "fs_num");
                            SharedPrefsUtil.put(getActivity(), "fs_num", memberObj.get("fs_num").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "nickname");
                            SharedPrefsUtil.put(getActivity(), "nickname", memberObj.get("nickname").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "icon");
                            SharedPrefsUtil.put(getActivity(), "icon", memberObj.get("image").toString().trim());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent even when the inner JSONException was caught, as long as the body
                        // itself parsed.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {

                }

                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onError(Response response) {

                }
            });
        }

    }

    /**
     * Dispatches clicks from the views wired in bindViews by id; only the avatar, name and
     * profile-related rows check login state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_icon:
                // Logged in with network opens the image viewer; logged out opens the login
                // screen; no network shows a toast and returns before the shared intent is
                // started.
                if (!usernameText.getText().equals("立即登录")) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // Uses the same precedence as bindViews: the stored "iconData" value
                        // first, otherwise the base address plus the stored "icon" path.
                        String iconData = (String) SharedPrefsUtil.get(getActivity(), "iconData", "");
                        intent = new Intent(getActivity(), ShowImage.class);
                        if (!iconData.equals("")) {
                            intent.putExtra("iconurl", iconData);
                        } else {
                            intent.putExtra("iconurl", "https://www.appsite.example/" + avatarUrl);
                        }
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Falls through to the shared startActivity call below.
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(intent);
                break;

            case R.id.txt_hz:
                intent = new Intent(getActivity(), CollectionLikeActivity.class);
                intent.putExtra("type", "我的获赞");
                intent.putExtra("topic", "全部");
                startActivity(intent);
                break;
            case R.id.txt_gz:
                // The followed list and the fans list open the same activity, told apart by "1"
                // and "2" together with the current userId.
                FansActivity.start(getActivity(), "1", userId);

                break;
            case R.id.txt_fs:
                FansActivity.start(getActivity(), "2", userId);

                break;
            case R.id.txt_username:
                if (usernameText.getText().equals("立即登录")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    // Started for a result with request code 100, and only while the label shows
                    // the logged-out text; clicking a logged-in name does nothing.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.relayout_aboutus:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);

                break;
            case R.id.relayout_opinionfeed:
                OpinionFeedActivity.start(getActivity());

                break;
            case R.id.relayout_clean:
                // Clearing the cache is confirmed through a ConfirmDialog; each button dismisses
                // the dialog before doing its work.
                final ConfirmDialog cleanDialog = new ConfirmDialog(getActivity());
                cleanDialog.setTitleText("确定要清除缓存吗?").setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanDialog.dismiss();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanDialog.dismiss();
                        try {
                            // The order matters: the cache is cleared, then the label is refreshed
                            // from a new measurement, then the LitePal database named
                            // "garnenia" is deleted. If an earlier step throws, the later ones
                            // are skipped.
                            CacheUtils.clearAllCache(getActivity());
                            cacheText.setText(CacheUtils.getTotalCacheSize(getActivity()));
                            LitePal.deleteDatabase("garnenia");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();

                break;
            case R.id.relayout_customerservice:
                final ConfirmDialog serviceDialog = new ConfirmDialog(getActivity());
                serviceDialog.setTitleText("确定拨打客服热线?").setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.dismiss();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.dismiss();
                        try {
                            // Opens the dialer pre-filled with the hotline number rather than
                            // placing the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01012345678"));
                            // Starts the dialer in a new task; any exception while starting it is
                            // only logged.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();

                break;
            case R.id.relayout_private:
                WebViewActivity.start(getActivity(), "", "https://www.appsite.example/appfalv.php", "隐私政策", "隐私政策");

                break;
            case R.id.relayout_user:
                WebViewActivity.start(getActivity(), "", "https://www.appsite.example/apptreaty.php", "用户协议", "用户协议");

                break;
            case R.id.relayout_exit:
                final ConfirmDialog exitDialog = new ConfirmDialog(getActivity());
                exitDialog.setTitleText("确定退出?").setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();

                        // The SharedPrefsUtil calls declare these checked reflection exceptions;
                        // whichever is thrown stops the removals, but the header reset below still
                        // runs.
                        try {
                            // Removing "loginState" and "phone" is what makes the next onResume
                            // leave userId null and bindViews draw the logged-out header.
                            SharedPrefsUtil.remove(getActivity(), "loginState");
                            SharedPrefsUtil.remove(getActivity(), "iconString");
                            SharedPrefsUtil.remove(getActivity(), "phone");
                            SharedPrefsUtil.remove(getActivity(), "password");
                            SharedPrefsUtil.remove(getActivity(), "icon");
                            SharedPrefsUtil.remove(getActivity(), "nickname");
                            SharedPrefsUtil.remove(getActivity(), "username");
                            SharedPrefsUtil.remove(getActivity(), "iconData");
                            SharedPrefsUtil.remove(getActivity(), "dz_num");
                            SharedPrefsUtil.remove(getActivity(), "gz_num");
                            SharedPrefsUtil.remove(getActivity(), "fs_num");
                            String content = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // Puts the header into the same logged-out state as bindViews' logged-out
                        // branch, so the label-based login checks now see a logged-out user.
                        usernameText.setText("立即登录");
                        memberText.setVisibility(View.GONE);
                        likeText.setVisibility(View.GONE);
                        followText.setVisibility(View.GONE);
                        fansText.setVisibility(View.GONE);
                        iconImage.setImageResource(R.drawable.icon);
                        vipImage.setVisibility(View.GONE);
                        exitLayout.setVisibility(View.GONE);
                    }
                }).show();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, so when the stored record is missing or unparsable userId stays null
        // instead of keeping the id from an earlier session.
        userId = null;
        try {
            // Same parse as in onCreateView, repeated so that data written by fetchUserInfo or by
            // other screens is picked up each time the tab returns.
            loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
            JSONObject objJson = new JSONObject(loginState);
            likeCount = (String) SharedPrefsUtil.get(getActivity(), "dz_num", "");
            followCount = (String) SharedPrefsUtil.get(getActivity(), "gz_num", "");
            fansCount = (String) SharedPrefsUtil.get(getActivity(), "fs_num", "");
            certStatus = (String) SharedPrefsUtil.get(getActivity(), "rz_status", "");
            memberType = objJson.getString("zh_type");
            userId = objJson.getString("id");
        } catch (JSONException e) {
        }
        // The views are rebound on every resume, so a logged-out page shows the logged-out state.
        bindViews(rootView);
        // userId is set only when the stored loginState parses, so after a logout no profile fetch
        // runs (it would store the user again).
        if (userId != null) {
            fetchUserInfo();
        }
    }
}
