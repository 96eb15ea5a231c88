/*
 * Video detail screen that plays one on-demand video in a SuperPlayerView and shows its title,
 * author, source, time and description from a Bundle passed under the "data" extra. onCreate keeps
 * the screen on and requests camera and storage permissions. It then looks up the text views and
 * fills them, and filling starts playback with the "vuid" file id. The activity serves as the
 * player's callback, hiding the title bar in full screen and closing on the player's return or
 * float-close buttons. It forwards its lifecycle to the player, skipping pause and reset while the
 * player is in float mode.
 */
package com.garnenia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garnenia.R;
import com.garnenia.views.TitleLayout;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerVideoId;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperPlayerActivity extends Activity implements SuperPlayerView.OnSuperPlayerViewCallback {

    private TitleLayout titleLayout;
    private SuperPlayerView playerView;
    private RelativeLayout infoLayout;
    private Bundle dataBundle;
    private String videoType;
    private ScrollView scrollView;
    private TextView nameText, authorText, sourceText, timeText, contentText;

    /**
     * Entry point for callers: wraps the whole Bundle under "data", the key fillData reads back.
     */
    public static void actionStart(Context context, Bundle data) {
        Intent intent = new Intent(context, SuperPlayerActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervod_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestPermissions();

        // findViews must run before fillData, which writes into the looked-up text views.
        findViews();

        fillData();
    }

    private void requestPermissions() {
        // Before Android 6.0 permissions are granted at install time, so nothing is requested.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Only the missing permissions are requested, together, with request code 100; when none
        // are missing no request is made.
        if(permissions.size() != 0){
            ActivityCompat.requestPermissions(this,permissions.toArray(new String[0]),100);
        }
    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onStartFullScreenPlay() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStopFullScreenPlay() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void onClickFloatCloseBtn() {
        finish();
    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    private void fillData() {
        Intent intent = getIntent();
        if (null != intent) {
            dataBundle = intent.getBundleExtra("data");
            // Without a bundle a toast is shown and startPlayer never runs, leaving playerView
            // null; the lifecycle methods below check for that.
            if (null == dataBundle) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
                return;
            }
            String title = dataBundle.getString("title");
            nameText.setText(title);
            String author = dataBundle.getString("author");
            // The label prefix is passed through formatText too, so its full-width colon becomes
            // ":". A missing author still yields text, because concatenation turns null into
            // "null".
            authorText.setText(formatText("发布：" + author));
            String from = dataBundle.getString("from");
            sourceText.setText(formatText("来源：" + from));
            String time = dataBundle.getString("time");
            timeText.setText(formatText(time));
            String content = dataBundle.getString("content");
            contentText.setText(formatText(content));
            videoType = dataBundle.getString("type");
            startPlayer();

        }
    }

    private void findViews() {
        titleLayout = findViewById(R.id.title_player);
        infoLayout = findViewById(R.id.relay_info);
        scrollView = findViewById(R.id.scl_video);
        nameText = findViewById(R.id.txt_video_name);
        authorText = findViewById(R.id.txt_video_author);
        sourceText = findViewById(R.id.txt_video_from);
        timeText = findViewById(R.id.txt_video_time);
        contentText = findViewById(R.id.txt_video_content);
    }

    /**
     * Builds a model holding only the file id from "vuid" and hands it to the player. Float-window
     * play is then switched off in the shared global config, which affects every player that reads
     * it.
     */
    private void startPlayer() {
        playerView = findViewById(R.id.superVodPlayerView);
        playerView.setPlayerViewCallback(this);
        SuperPlayerModel model = new SuperPlayerModel();
        model.appId = 0; // application id at the VOD service
        model.videoId = new SuperPlayerVideoId();
        model.videoId.fileId = dataBundle.getString("vuid");
        playerView.playWithModelNeedLicence(model);
        SuperPlayerGlobalConfig.getInstance().enableFloatWindow = false; // 关闭浮窗播放
    }
    /**
     * Replaces full-width 【 】 ！ ： with ASCII [ ] ! :, deletes 『 and 』, then trims; e.g. "【A】：『B』！
     * " becomes "[A]:B!". str must not be null, because replaceAll is called on it directly.
     */
    public static String formatText(String str) {
        String regEx0 = "【";
        String regEx1 = "】";
        String regEx5 = "！";
        String regEx6 = "：";
        String regEx3 = "[『』]";
        String substr = str.replaceAll(regEx0, "[").replaceAll(regEx1, "]").replaceAll(regEx5, "!").replaceAll(regEx6, ":");
        Pattern p = Pattern.compile(regEx3);
        Matcher m = p.matcher(substr);
        return m.replaceAll("").trim();
    }

    /**
     * Scrolls the details back to the top on a message whose what is 0; other messages are
     * ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 0)
                scrollView.smoothScrollTo(0, 0); // scroll back to top
        };
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView == null)
            return;
        // Playback is resumed only if it was playing, so a paused video stays paused when the user
        // returns.
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            playerView.onResume();
        }
        // 如果在点播全屏的状态下，回到当前的Activity默认是全屏。
        if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (null == decorView)
                return;

            // Hides the system bars again; API 19 and later use sticky immersive flags that also
            // hide navigation.
            if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                decorView.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView == null)
            return;
        // 如果当期不是悬浮窗播放的状态
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            playerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView == null)
            return;
        // The player is released on every destroy, while the reset is skipped in float mode.
        playerView.release();
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            playerView.resetPlayer();
        }
    }

    @Override
    public void onShowCacheListClick() {

    }

}
