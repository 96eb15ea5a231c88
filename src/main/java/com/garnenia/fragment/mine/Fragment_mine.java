/*
 * Shows the signed-in user's profile header and a menu of account and app actions, rebuilding its
 * views from values cached in SharedPreferences. initView reads those values, loads the avatar on
 * a background thread, and binds the click handlers and a collapsing-header animation. onResume
 * reruns initView and, when a user id was parsed, calls refreshMineData. That method fetches fresh
 * profile data, rewrites the cache and posts message 1 so the handler reruns initView. The handler
 * is how worker threads hand results back to the views, with message 2 carrying a decoded avatar
 * bitmap. Sign-in is judged from the stored phone number, and in two click cases from whether the
 * name label reads 立即登录.
 */
package com.garnenia.fragment.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.garnenia.R;
import com.garnenia.activity.AboutUsActivity;
import com.garnenia.activity.CollectionLikeActivity;
import com.garnenia.activity.FansActivity;
import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.MineActivity;
import com.garnenia.activity.ShowImage;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.utils.CacheUtils;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Fragment that is also the single click listener for every tappable view in its layout; onClick
 * dispatches on the view id.
 */
public class Fragment_mine extends Fragment implements View.OnClickListener {
    private static final String TAG = "Fragment_set";
    private Intent intent1;
    private RelativeLayout relayout_mine;//我的
    private RelativeLayout relayout_collection;//我的收藏
    private RelativeLayout relayout_works;//我的作品
    private RelativeLayout relayout_clean;//清除缓存
    private RelativeLayout relayout_aboutus;//关于我们
    private RelativeLayout relayout_customerservice;//客服热线
    private RelativeLayout relayout_private;//隐私政策
    private RelativeLayout relayout_user;//用户协议
    private RelativeLayout relayout_exit;//退出登录
    private TextView txt_cache;//缓存容量显示
    private TextView txt_username;//用户名
    private TextView txt_member;//会员等级
    private TextView txt_hz;//获赞
    private TextView txt_gz;//关注
    private TextView txt_fs;//粉丝
    private RoundImageView img_icon;//头像
    private ImageView img_vip;//vip标识
    private String userphone = null;//手机号
    private String usericon = null;//头像
    private String username = null;//用户名
    private String nickname = null;//昵称
    private String zh_type = null;//会员级别
    private String hz_num = null;//获赞数目
    private String gz_num = null;//关注数目
    private String fs_num = null;//粉丝数目
    /**
     * Raw JSON text stored under loginState; initView parses it for the membership level and the
     * user id.
     */
    private String loginState;
    /**
     * Stays null until a loginState JSON is parsed, and is set back to null on logout;
     * refreshMineData and onResume only fetch while it is non-null.
     */
    private String userId = null;//登录后返回用户Id
    private Intent intent;
    private String url;
    /**
     * Root view kept in a field so the handler and onResume can rerun initView on it.
     */
    private View view;
    private static String path = "/sdcard/myHead/";

    private AppBarLayout mAppBar;
    private String mode;
    /**
     * Doubles as a flag: while it is 0 the offset listener measures the header views and computes
     * the ratios below, and after that the measurement is skipped.
     */
    private float mSelfHeight = 0;
    /**
     * Each ratio is a view's travel distance divided by the app bar's collapsible range, so
     * multiplying it by verticalOffset gives a translation that grows linearly as the bar
     * collapses.
     */
    private float mTitleScaleX;
    private float mHeadImgScale;
    private float mTitleScale;
    private float mVipImgScaleX;
    private boolean isBindService = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the status bar to the theme colour before the layout is inflated; getActivity()
        // must be non-null at this point.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        view = inflater.inflate(R.layout.fragment_mine_old, null);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    private void initView(View view) {
        try {
            // With the empty default, new JSONObject throws, the empty catch swallows it, and
            // zh_type and userId keep their previous values.
            loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
            JSONObject object = new JSONObject(loginState);
            // The like count is read from the dz_num key, the same key refreshMineData writes.
            hz_num = (String) SharedPrefsUtil.get(getActivity(), "dz_num", "");
            gz_num = (String) SharedPrefsUtil.get(getActivity(), "gz_num", "");
            fs_num = (String) SharedPrefsUtil.get(getActivity(), "fs_num", "");
            zh_type = object.getString("zh_type");
            userId = object.getString("id");
        } catch (JSONException e) {

        }
        mAppBar = view.findViewById(R.id.appBar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);

        userphone = (String) SharedPrefsUtil.get(getActivity(), "phone", "");
        usericon = (String) SharedPrefsUtil.get(getActivity(), "icon", "");
        username = (String) SharedPrefsUtil.get(getActivity(), "username", "");
        nickname = (String) SharedPrefsUtil.get(getActivity(), "nickname", "");
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_member = (TextView) view.findViewById(R.id.txt_member);
        txt_hz = (TextView) view.findViewById(R.id.txt_hz);
        txt_gz = (TextView) view.findViewById(R.id.txt_gz);
        txt_fs = (TextView) view.findViewById(R.id.txt_fs);
        img_icon = (RoundImageView) view.findViewById(R.id.img_icon);
        img_vip = (ImageView) view.findViewById(R.id.img_vip);

        relayout_mine = (RelativeLayout) view.findViewById(R.id.relayout_mine);
        relayout_works = (RelativeLayout) view.findViewById(R.id.relayout_works);
        relayout_collection = (RelativeLayout) view.findViewById(R.id.relayout_collection);
        relayout_clean = (RelativeLayout) view.findViewById(R.id.relayout_clean);
        relayout_aboutus = (RelativeLayout) view.findViewById(R.id.relayout_aboutus);
        relayout_customerservice = (RelativeLayout) view.findViewById(R.id.relayout_customerservice);
        relayout_private = (RelativeLayout) view.findViewById(R.id.relayout_private);
        relayout_user = (RelativeLayout) view.findViewById(R.id.relayout_user);
        relayout_exit = (RelativeLayout) view.findViewById(R.id.relayout_exit);
        // The logout row is hidden by default and shown again only in the signed-in branch below.
        relayout_exit.setVisibility(View.GONE);
        // A non-empty stored phone number counts as signed in; otherwise the guest branch shows
        // the default icon and the 立即登录 prompt.
        if (!(TextUtils.isEmpty(userphone))) {
            // Avatar sources are tried in order: a full URL stored under iconData, then the
            // relative icon path appended to the server root, then the bundled drawable.
            final String imageString = (String) SharedPrefsUtil.get(getActivity(), "iconData", "");

            if (!(imageString.equals(""))) {
                // The download runs off the main thread, and the bitmap goes to the handler as
                // message 2 because views may only be changed on the main thread.
                new Thread() {
                    public void run() {
                        try {
                            URL picUrl = new URL(imageString);
                            HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                            // A connect timeout of 0 means the connection waits with no time
                            // limit.
                            conn.setConnectTimeout(0);
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            // 将输入流转换成BitMap
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            is.close();
                            Message msg = new Message();
                            msg.obj = bm;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else if (!(usericon.equals(""))) {
                new Thread() {
                    public void run() {
                        try {
                            // usericon holds a path relative to the server root.
                            String newURL = "http://www.app-host.example/" + usericon;
                            URL picUrl = new URL(newURL);
                            HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                            conn.setConnectTimeout(0);
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            // 将输入流转换成BitMap
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            is.close();
                            Message msg = new Message();
                            msg.obj = bm;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                img_icon.setImageResource(R.drawable.icon);
            }
            if (!(nickname.equals(""))) {
                txt_username.setText(nickname);
            } else {
                // Without a nickname the phone number is masked. Characters 0–2 are kept, four
                // asterisks stand in for characters 3–6, and everything from index 7 is kept, so
                // 13812345678 becomes 138****5678.
                txt_username.setText(userphone.substring(0, 3) + "****" + userphone.substring(7, userphone.length()));
            }

            txt_member.setVisibility(View.VISIBLE);
            txt_hz.setVisibility(View.VISIBLE);
            txt_gz.setVisibility(View.VISIBLE);
            txt_fs.setVisibility(View.VISIBLE);
            // Codes 1 and 2 map to the two lower tiers; any other value is shown as the top tier
            // and also reveals the VIP badge.
            if (zh_type.equals("1")) {
                //普通会员
                txt_member.setText("普通会员");
            } else if (zh_type.equals("2")) {
                //中级会员
                txt_member.setText("中级会员");
            } else {
                img_vip.setVisibility(View.VISIBLE);
                txt_member.setText("高级会员");
            }

            // Each count is the cached string followed by its label, so an empty cached value
            // shows only the label.
            txt_hz.setText(hz_num + "获赞");
            txt_gz.setText(gz_num + "关注");
            txt_fs.setText(fs_num + "粉丝");
            relayout_exit.setVisibility(View.VISIBLE);//显示退出登录
        } else {
            img_icon.setImageResource(R.drawable.icon);
            txt_username.setText("立即登录");

        }

        // Listeners are bound in both branches; onClick itself decides what a guest may do.
        img_icon.setOnClickListener(this);
        txt_username.setOnClickListener(this);
        txt_hz.setOnClickListener(this);
        txt_gz.setOnClickListener(this);
        txt_fs.setOnClickListener(this);
        relayout_mine.setOnClickListener(this);
        relayout_works.setOnClickListener(this);
        relayout_collection.setOnClickListener(this);
        relayout_clean.setOnClickListener(this);
        relayout_aboutus.setOnClickListener(this);
        relayout_customerservice.setOnClickListener(this);
        relayout_private.setOnClickListener(this);
        relayout_user.setOnClickListener(this);
        relayout_exit.setOnClickListener(this);

        //显示总的缓存
        txt_cache = (TextView) view.findViewById(R.id.txt_cache);
        // Shows the formatted total size of the app cache directory; if this fails, the label
        // keeps its previous text.
        try {
            txt_cache.setText(CacheUtils.getFormatSize(CacheUtils.
                    getFolderSize(getActivity().getCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both dimensions are read once and captured by the listener. Their difference is the
        // collapsible range that every ratio below is divided by.
        float toolbarHeight = getResources().getDimension(R.dimen.tool_bar_height);//标题栏高度
        float initHeight = getResources().getDimension(R.dimen.mine_app_bar_height);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Views have zero size before layout, so measuring waits for the first offset
                // callback. If txt_username still has zero height then, the measurement repeats on
                // the next callback.
                if (mSelfHeight == 0) {
                    mSelfHeight = txt_username.getHeight();
                    // The distance the name label must move up for its vertical centre to line up
                    // with the toolbar's centre.
                    float mTitleDy = txt_username.getY() - (toolbarHeight - txt_username.getHeight()) / 2;//标题到标题栏中心需要移动的距离
                    float mHeadImgDy = img_icon.getY() - (toolbarHeight - img_icon.getHeight()) / 2;
                    float mTitleDx = 10 + img_icon.getWidth();
                    // A negative quarter of the avatar width; through its ratio it drives the
                    // badge's horizontal shift below.
                    float mVipImgDx = -img_icon.getWidth() / 4;
                    mTitleScale = mTitleDy / (initHeight - toolbarHeight);
                    mHeadImgScale = mHeadImgDy / (initHeight - toolbarHeight);
                    mTitleScaleX = mTitleDx / (initHeight - toolbarHeight);
                    mVipImgScaleX = mVipImgDx / (initHeight - toolbarHeight);

                }

                // verticalOffset is 0 when the bar is expanded and negative while it collapses.
                // With a range of 200 px and an offset of -100, this gives 1 - 100/200 = 0.5, the
                // avatar gets 1 - 50/200 = 0.75 and the name 1 - 25/200 = 0.875. The divisions by
                // 2 and 4 are integer divisions done before the float cast, so -101/2 gives -50.
                float mCollapseScale = 1 - ((float) -verticalOffset / (initHeight - toolbarHeight));
                float mCollapseAvatarScale = 1 - ((float) (-verticalOffset / 2) / (initHeight - toolbarHeight));
                float mCollapseTitleScale = 1 - ((float) (-verticalOffset / 4) / (initHeight - toolbarHeight));

                // The member level and the three count labels shrink and fade together, reaching
                // scale and alpha 0 when the offset equals the full range.
                txt_member.setScaleX(mCollapseScale);
                txt_member.setScaleY(mCollapseScale);
                txt_member.setAlpha(mCollapseScale);
                txt_hz.setScaleX(mCollapseScale);
                txt_hz.setScaleY(mCollapseScale);
                txt_hz.setAlpha(mCollapseScale);
                txt_gz.setScaleX(mCollapseScale);
                txt_gz.setScaleY(mCollapseScale);
                txt_gz.setAlpha(mCollapseScale);
                txt_fs.setScaleX(mCollapseScale);
                txt_fs.setScaleY(mCollapseScale);
                txt_fs.setAlpha(mCollapseScale);

                img_icon.setScaleX(mCollapseAvatarScale);
                img_icon.setScaleY(mCollapseAvatarScale);
                // The avatar moves up by mHeadImgScale times the offset, so at an offset of minus
                // the range it has risen exactly mHeadImgDy and sits centred in the toolbar. The
                // horizontal shift applies the same ratio to half the offset.
                img_icon.setTranslationX(mHeadImgScale * (verticalOffset / 2));
                img_icon.setTranslationY(mHeadImgScale * (verticalOffset));
                img_vip.setScaleX(mCollapseAvatarScale);
                img_vip.setScaleY(mCollapseAvatarScale);
                // The badge rises 1.25 times as fast as the avatar. For the x shift, the negative
                // ratio times -2 times a negative offset is negative, so the badge moves left. At
                // full collapse that is twice mVipImgDx: for an 80 px avatar, 40 px left.
                img_vip.setTranslationY(mHeadImgScale * 1.25f * (verticalOffset));
                img_vip.setTranslationX(mVipImgScaleX * -2f * (verticalOffset));
                txt_username.setScaleX(mCollapseTitleScale);
                txt_username.setScaleY(mCollapseTitleScale);
                // The name reuses the vertical ratio on both axes; its x shift is 1.5 times its y
                // shift, so it moves up and left together as the bar collapses.
                txt_username.setTranslationY(mTitleScale * verticalOffset);
                txt_username.setTranslationX(mTitleScale * (verticalOffset * 1.5f));

            }
        });



    }

    /**
     * Does nothing while userId is null.
     */
    private void refreshMineData() {
        if (userId != null) {
            //更新用户资料
            String url = "http://www.app-host.example/?m=app&c=app_my_data&a=app_user_data&uid=" + userId ;

            // Only onSuccess acts. onError, onFailure and onStart do nothing, so the cached values
            // stay on screen.
            HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        String jsonresponse = response.body().string();
                        JSONObject object = new JSONObject(jsonresponse);
                        try {
                            //获取用户数据
                            JSONObject loginObject = object.getJSONObject("data");
                            // The whole data object replaces loginState, so initView rereads
                            // zh_type and id from the server's copy.
                            SharedPrefsUtil.remove(getActivity(), "loginState");
                            SharedPrefsUtil.put(getActivity(), "loginState", loginObject.toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "dz_num");//点赞数目
                            SharedPrefsUtil.put(getActivity(), "dz_num", loginObject.get("dz_num").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "gz_num");
                            SharedPrefsUtil.put(getActivity(), "gz_num", loginObject.get("gz_num").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "fs_num");
                            SharedPrefsUtil.put(getActivity(), "fs_num", loginObject.get("fs_num").toString().trim());

                            SharedPrefsUtil.remove(getActivity(), "nickname");//昵称
                            SharedPrefsUtil.put(getActivity(), "nickname", loginObject.get("nickname").toString().trim());
                            SharedPrefsUtil.remove(getActivity(), "icon");//头像
                            // Only the relative path under icon is updated; iconData is left as it
                            // is, so a stored full URL still takes priority in initView.
                            SharedPrefsUtil.put(getActivity(), "icon", loginObject.get("image").toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Response response) {

                }

                @Override
                public void onFailure(Request request, Exception e) {

                }

                @Override
                public void onStart(Request request) {

                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the toolbar menu; its renzheng item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.toolbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Account verification needs a stored phone number, otherwise the login dialog appears. It
        // also needs an available network, otherwise a toast appears. Then it opens the
        // verification web page for userId.
        if (item.getItemId() == R.id.renzheng) {//账户认证
            if(userphone!=null && !userphone.equals("")){
                if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                    // 网络可用
                    WebViewActivity.start(getActivity(), "","http://www.app-host.example/percenter.php?go=renzheng&id="+userId,"我要认证","我要认证");
                } else {
                    Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }else{
                new LoginPromptDialog(getActivity()).showLoginDialog();
            }

        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }
    /**
     * Returns a new ARGB_8888 bitmap the size of the input in which only pixels inside a circle
     * are kept. The anti-aliased circle is drawn first as the destination, and SRC_IN then draws
     * the source only where that circle is opaque. The source is scaled into a min(width, height)
     * square at the top left. For a 100×100 input the circle has centre (50,50) and radius 50, and
     * the corners become transparent.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width < height ? width : height;

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final RectF rectF = new RectF(0, 0, size, size);

        // 先画圆形遮罩，再以SRC_IN方式绘制原图
        float roundPx = width / 2;
        canvas.drawCircle(roundPx, height / 2, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return output;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages from the avatar threads and from refreshMineData are handled on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Rebuilds every view from the cache that refreshMineData has just rewritten.
                    initView(view);
                    break;
                case 2:
                    // msg.obj is the Bitmap decoded by one of the avatar loader threads.
                    img_icon.setImageBitmap((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_fs://点击粉丝数量字样
                // The followers label opens FansActivity with type 2 and the following label with
                // type 1, both for userId.
                FansActivity.start(getActivity(), "2", userId);
                break;
            case R.id.txt_gz://点击关注数量字样
                FansActivity.start(getActivity(), "1", userId);
                break;
            case R.id.txt_hz://点击获赞数量字样
                // Unlike the collection row, the likes screen opens with no sign-in or network
                // check.
                intent = new Intent(getActivity(), CollectionLikeActivity.class);
                intent.putExtra("type", "我的获赞");
                intent.putExtra("topic", "全部");
                startActivity(intent);
                break;
            case R.id.img_icon://点击头像处，查看头像
                // Here sign-in is judged from the label text. The guest label leads to
                // LoginActivity; otherwise the avatar viewer opens with the same URL order as
                // initView.
                if (!(txt_username.getText().equals("立即登录"))) {
                    if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                        // 网络可用
                        String iconData = (String) SharedPrefsUtil.get(getActivity(), "iconData", "");
                        intent = new Intent(getActivity(), ShowImage.class);
                        if(!iconData.equals("")) {
                            intent.putExtra("iconurl", iconData);
                        }else{
                            intent.putExtra("iconurl", "http://www.app-host.example/" + usericon);
                        }
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.txt_username://点击用户名字处，如果是未登录状态则跳转登录
                // Only the guest label reacts; a tap on a signed-in name does nothing.
                if (txt_username.getText().equals("立即登录")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.relayout_mine://我的
                // The same two-step gate as the other member rows: no stored phone number shows
                // the login dialog, and no network shows a toast.
                if(userphone!=null && !userphone.equals("")){
                    if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                        // 网络可用
                        intent = new Intent(getActivity(), MineActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    new LoginPromptDialog(getActivity()).showLoginDialog();
                }
                break;
            case R.id.relayout_works://显示我的作品
                if(userphone!=null && !userphone.equals("")){
                    if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                        // 网络可用
                        WebViewActivity.start(getActivity(), "","http://www.app-host.example/percenter.php?go=zuopin&id="+userId,"我的作品","我的作品");
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    new LoginPromptDialog(getActivity()).showLoginDialog();
                }

                break;                
            case R.id.relayout_collection://显示我的收藏

                if(userphone!=null && !userphone.equals("")){
                    if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                        // 网络可用
                        intent = new Intent(getActivity(), CollectionLikeActivity.class);
                        intent.putExtra("type", "我的收藏");
                        intent.putExtra("topic", "全部");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    new LoginPromptDialog(getActivity()).showLoginDialog();
                }


                break;
            case R.id.relayout_clean://清除缓存
                // On confirm, the cache files are cleared, the size label is refreshed and the
                // LitePal database is deleted, in that order. An exception at any step is printed
                // and the remaining steps are skipped.
                final ConfirmDialog customDialog = new ConfirmDialog(getActivity());
                customDialog.setTitleText("确定要清除缓存吗?")
                        .setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        })
                        .setConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                try {
                                    CacheUtils.clearAllCache(getActivity());
                                    txt_cache.setText(CacheUtils.getTotalCacheSize(getActivity()));
                                    LitePal.deleteDatabase("garnenia");//删除数据库
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.relayout_aboutus: //关于我们
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.relayout_customerservice: //客服热线
                final ConfirmDialog customDialogForDial = new ConfirmDialog(getActivity());
                customDialogForDial.setTitleText("确定拨打客服热线?")
                        .setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialogForDial.dismiss();
                            }
                        })
                        .setConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialogForDial.dismiss();
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and places no call, so no CALL_PHONE permission is needed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000000000000"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.relayout_private:
                // The privacy and agreement pages open with no sign-in or network check.
                WebViewActivity.start(getActivity(), "","http://www.app-host.example/appfalv.php","隐私政策","隐私政策");
                break;
            case R.id.relayout_user:
                WebViewActivity.start(getActivity(), "","http://www.app-host.example/apptreaty.php","用户协议","用户协议");
                break;
            case R.id.relayout_exit: //退出登录对话框显示
                // Logout runs only after the user confirms in this dialog.
                final ConfirmDialog customDialogForExit = new ConfirmDialog(getActivity());
                customDialogForExit.setTitleText("确定退出?")
                        .setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialogForExit.dismiss();
                            }
                        })
                        .setConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //退出登录按钮点击处理
                                customDialogForExit.dismiss();
                                try {
                                    // Catching these checked reflection exceptions compiles only
                                    // because SharedPrefsUtil.remove declares them. A failure
                                    // stops the later removals, but the views below are still
                                    // reset.
                                    SharedPrefsUtil.remove(getActivity(), "loginState");
                                    SharedPrefsUtil.remove(getActivity(), "iconString");
                                    SharedPrefsUtil.remove(getActivity(), "phone");
                                    SharedPrefsUtil.remove(getActivity(), "password");
                                    SharedPrefsUtil.remove(getActivity(), "icon");
                                    SharedPrefsUtil.remove(getActivity(), "nickname");
                                    SharedPrefsUtil.remove(getActivity(), "username");
                                    SharedPrefsUtil.remove(getActivity(), "iconData");
                                    SharedPrefsUtil.remove(getActivity(), "dz_num");//删除点赞数目
                                    SharedPrefsUtil.remove(getActivity(), "gz_num");//关注数目
                                    SharedPrefsUtil.remove(getActivity(), "fs_num");//粉丝数目
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                                // The views are reset to the guest state directly rather than by
                                // rerunning initView.
                                txt_username.setText("立即登录");
                                txt_member.setVisibility(View.GONE);
                                txt_hz.setVisibility(View.GONE);
                                txt_gz.setVisibility(View.GONE);
                                txt_fs.setVisibility(View.GONE);
                                img_icon.setImageResource(R.drawable.icon);
                                img_vip.setVisibility(View.GONE);
                                relayout_exit.setVisibility(View.GONE);
                                // Clearing userphone makes the gated rows and the menu show the
                                // login dialog. Clearing userId stops the refresh in onResume.
                                userphone = null;
                                userId = null;
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds from the cache, so values saved by the login or profile screens
        // show on return. The network refresh follows only when a user id was parsed.
        initView(view);//登录页面返回时更新用户资料
        if(userId!=null){
            refreshMineData();
        }

    }
}
