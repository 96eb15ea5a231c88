/*
 * Hosts a WebView that loads the URL given to start(), usually with the stored user id appended as
 * lg_id, and turns many of the page's navigations into native screens, dialogs or new instances of
 * itself. onCreate reads the login JSON from shared preferences into userId, and both the first
 * load and the routing in shouldOverrideUrlLoading depend on that value. A page file input goes
 * through onShowFileChooser, a camera-or-album dialog, permission requests 3 or 4, camera or album
 * results 161 or 160, a crop returning 162, and ends at the stored filePathCallback. Downloads
 * pass a storage permission check (request 5) to DownloadManager, and a registered receiver opens
 * the finished file. A JavaScript object named android lets page buttons hide elements or close
 * the screen.
 */
package com.garnenia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.garnenia.R;
import com.garnenia.utils.ImageUtils;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.PermissionDialog;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.ToastUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.TitledConfirmDialog;
import com.garnenia.views.LoadingView;
import com.garnenia.views.TitleLayout;
import com.mob.MobSDK;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several callbacks share state through fields: filePathCallback lives from the file chooser until
 * a result or cancel answers it, and cameraUri and outputUri carry image locations between
 * separate onActivityResult calls.
 */
public class WebViewActivity extends Activity{

    private WebView webView;
    private FrameLayout videoContainer;
    private View customView;
    /**
     * Callback from onShowCustomView; onHideCustomView must call it so the WebView knows the
     * full-screen view has been detached.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TitleLayout titleLayout;
    /**
     * Pending file-chooser answer for the page. It is answered and cleared by the crop result, a
     * cancelled result, a denied permission or a dismissed explanation dialog, so each chooser
     * gets exactly one reply from these paths.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Starts as the launching intent and is returned with result 101 by the title bar's back
     * button; the likes route later replaces it with an outgoing intent.
     */
    private Intent intent;
    /**
     * Stays null until a stored login JSON with an id parses; null makes every load skip the lg_id
     * parameter.
     */
    private String userId = null;
    /**
     * Latest document title from onReceivedTitle, used as the title and text of shared content.
     */
    private String pageTitle;
    private String url;
    /**
     * Fourth start() argument; besides being the share image, its text is compared with the
     * agreement and policy titles and with a fixed site prefix to pick the URL suffix and whether
     * the share icon shows.
     */
    private String imgUrl;
    private String id;
    /**
     * Title extra shown in the title bar; onCreate also compares it with three title markers to
     * decide whether to append lg_id, so it must not be null.
     */
    private String pageTitleText = null;
    private String pendingTitle = null;
    private String pendingId = null;
    /**
     * Created in onCreate and emptied when the login screen returns; onActivityResult depends on
     * onCreate having run first.
     */
    private ArrayList<String> pendingUrls;
    private String pendingText = "";
    private LoadingView stateLayout;
    private String loginStateJson;
    /**
     * Becomes true when any camera, album or crop result comes back OK and is never reset here, so
     * from then on onResume skips resuming the WebView.
     */
    private Boolean resultOk = false;
    /**
     * A new receiver is created and registered on every download start; onDestroy unregisters the
     * one held here.
     */
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Kept so the permission result for request 5 can start the same download once storage access
     * is granted.
     */
    private String downloadUrl;
    private File imageDir;
    /**
     * Fixed-name camera target; each new photo overwrites the previous file.
     */
    private File cameraFile;
    private File cropFile;
    /**
     * Where the camera writes its photo; the camera result later passes this same URI to the crop
     * step as its source.
     */
    private Uri cameraUri;
    /**
     * Crop destination, which the crop result (162) hands to the page as the chosen file.
     */
    private Uri outputUri;
    private ProgressBar progressBar;

    /**
     * Stores the four strings as extras that initViews reads back. initViews and onCreate call
     * methods on img_url, title and url, so callers must pass non-null values for them.
     */
    public static void start(Context mContext, String id, String mUrl,String imgUrl,String title){
        Intent intent = new Intent(mContext,WebViewActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("url",mUrl);
        intent.putExtra("img_url",imgUrl);
        intent.putExtra("title",title);
        mContext.startActivity(intent);
    }

    /**
     * Requires both camera and write-storage permission. When both are granted it prepares a fixed
     * file in external storage and starts the camera with request code 161; otherwise it shows an
     * explanation dialog whose confirm button requests both permissions with code 3 and whose
     * cancel button gives up the chooser.
     */
    private void checkCameraPermission(){
        if ((ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 说明权限都已经通过，可以做你想做的事情去
            if(isSdCardMounted()){
                // A folder under the external storage root; it is created on demand because the
                // camera cannot write into a missing directory.
                imageDir = new File(Environment.getExternalStorageDirectory()+"/sampleappImages");
                if(!imageDir.exists()){
                    imageDir.mkdirs();
                }
                cameraFile = new File(imageDir,"renzheng_photo"+".jpg");
                cameraUri = Uri.fromFile(cameraFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    cameraUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", cameraFile);
                }
                ImageUtils.openCamera(this,cameraUri,161);
            }else{
                ToastUtil.show(this,"设备没有SD卡！");
            }
        } else {
            // Rationale is true only after an earlier denial without "don't ask again"; here it
            // only adds a toast before the same dialog is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this, Manifest.permission.CAMERA)) {
                ToastUtil.show(this,"您已经拒绝过一次");
            }
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明").setNoteText("摄像头：示例应用申请向您获取\"摄像头\"权限，以保证拍照上传照片头像等功能正常使用。\n存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cancelling has to answer the pending chooser with null, otherwise
                            // the page's file input keeps waiting for a result.
                            cancelFileChooser();
                        }
                    }).setConfirmButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Request code 3 sends the answer to the camera branch of
                    // onRequestPermissionsResult, which repeats the camera setup above.
                    ActivityCompat.requestPermissions(WebViewActivity.this,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                }
            }).show();
        }
    }

    /**
     * Needs read and write storage permission. When granted it downloads straight away; otherwise
     * the dialog's confirm requests both with code 5, whose handler downloads downloadUrl. Cancel
     * calls cancelFileChooser, which does nothing when no chooser is pending.
     */
    private void checkDownloadPermission(String uri) {
        if ((ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 说明权限都已经通过，可以做你想做的事情去
            downloadFile(uri,"","");
        } else {
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明").setNoteText("存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            cancelFileChooser();
                        }
                    }).setConfirmButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(WebViewActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            5);
                }
            }).show();
        }
    }

    /**
     * Needs only read-storage permission. When granted it opens the album with request code 160;
     * otherwise the dialog requests permission with code 4, whose handler opens the album or gives
     * up the chooser.
     */
    private void checkAlbumPermission(){
        if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 说明权限都已经通过，可以做你想做的事情去
            ImageUtils.openAlbum(this,160);
        } else {
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明").setNoteText("存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            cancelFileChooser();
                        }
                    }).setConfirmButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(WebViewActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            4);
                }
            }).show();
        }
    }

    /**
     * Enqueues a DownloadManager request limited to Wi-Fi. Callers pass empty content-disposition
     * and MIME strings, so URLUtil.guessFileName works mainly from the URL, e.g. a link ending in
     * /files/report.pdf is saved as report.pdf.
     */
    private void downloadFile(String uri,String content,String mediaType){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        //允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        //设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        //该记录在下载管理界面不可见
        request.setVisibleInDownloadsUi(false);
        //允许漫游时下载
        request.setAllowedOverRoaming(true);
        //允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //设置下载文件保存的路径和文件名
        String fileName  = URLUtil.guessFileName(uri, content, mediaType);
        // Saves into the public Downloads directory; the completion receiver finds the file later
        // by download id, not by this name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The id returned by enqueue is not kept; DownloadCompleteReceiver reads the id from the
        // completion broadcast.
        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //添加一个下载任务
        downloadManager.enqueue(request);
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or removed storage counts as not
     * mounted.
     */
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Must run after setContentView, because findViewById searches the LoadingView content. It
     * also loads the launch extras into fields that later loads and routing read.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        videoContainer = (FrameLayout) findViewById(R.id.video_fullView);
        titleLayout = (TitleLayout) findViewById(R.id.title_webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_WebView);

        intent = getIntent();
        url = intent.getStringExtra("url");
        imgUrl = intent.getStringExtra("img_url");
        id = intent.getStringExtra("id");
        pageTitleText = intent.getStringExtra("title");
        titleLayout.setTitle(pageTitleText);
        titleLayout.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the current page so its scripts and media stop before the activity
                // closes.
                webView.loadUrl("about:blank");
                    // Result code 101 carries the original launch intent back to whoever started
                    // this screen for a result.
                    setResult(101,intent);
                    WebViewActivity.this.finish();
            }
        });

        // The share icon stays only when imgUrl contains the site prefix; internal routes pass
        // title words such as a detail or certification title as imgUrl, which hides the icon in
        // those child screens.
        if(!imgUrl.contains("https://www.garnenia.com/")){
            titleLayout.hideRightImage();
        }

        titleLayout.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             showShareDialog();
            }
        });
    }

    /**
     * Answering with null tells the WebView the selection was cancelled, so the file input can be
     * used again; clearing the field prevents a second answer to the same callback.
     */
    public void cancelFileChooser(){
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Registered under the name android, so page scripts call these methods as window.android.*.
     * Bridge methods run on a WebView background thread, which is why the methods that touch
     * webView post their work to the UI thread.
     */
    class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            super();
            this.context = context;
        }

        @JavascriptInterface

        public void readImageUrl(String msg) {

        }

        /**
         * Attached to the page's img_close element by onPageFinished; it sets imageNum to 1, hides
         * cd-nav and shows marginclearfix.
         */
        @JavascriptInterface

        public void closeFunc() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each javascript: load runs in the current page; every script redefines the
                    // same global setTop and calls it at once, so the definitions do not clash.
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"imageNum\").value=1;}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"cd-nav\").style.display=\"none\";}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"marginclearfix\").style.display=\"block\";}setTop();");
                }
            });
        }

        @JavascriptInterface

        public void getGzNum(String msg) {

        }

        /**
         * Attached to the page's submit_btn element; besides the changes closeFunc makes, it also
         * hides fanhui, location and footer_bottom.
         */
        @JavascriptInterface

        public void submitFunc() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:function setTop(){var image = new Image();image.src = result.toDataURL(\"image/png\");");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"imageNum\").value=1;}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"cd-nav\").style.display=\"none\";}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"marginclearfix\").style.display=\"block\";}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"fanhui\").style.display=\"none\";}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"location\").style.display=\"none\";}setTop();");
                    webView.loadUrl("javascript:function setTop(){document.getElementById(\"footer_bottom\").style.display=\"none\";}setTop();");
                }
            });
        }

        /**
         * Acts only when the clicked image is one exact URL on the site's host, then applies the
         * same element changes as closeFunc; any other image URL is ignored.
         */
        @JavascriptInterface

        public void openImage(String imgUrl) {
            if(imgUrl.equals("http://www.sampleapp.example/i/web/images/mobile/quxiao2.png")){
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:function setTop(){document.getElementById(\"imageNum\").value=1;}setTop();");
                        webView.loadUrl("javascript:function setTop(){document.getElementById(\"cd-nav\").style.display=\"none\";}setTop();");
                        webView.loadUrl("javascript:function setTop(){document.getElementById(\"marginclearfix\").style.display=\"block\";}setTop();");
                    }
                });
            }
        }

        /**
         * Attached to the page's back_btn element; closes the screen without setting a result,
         * unlike the title-bar back button.
         */
        @JavascriptInterface
        public void finishFunc() {
            WebViewActivity.this.finish();
        }
    }

    public void setPortrait(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * True while a full-screen view from onShowCustomView is attached; onHideCustomView sets it
     * back to null.
     */
    public boolean isCustomViewShown(){
        return customView != null;
    }

    /**
     * Shows a non-cancelable choice between camera and album, so the user must pick one. Each
     * button dismisses the dialog and goes through its permission check, which either starts a
     * picker or answers the pending chooser with null.
     */
    public void showPickImageDialog(Activity activity){
        //自定义布局
        LayoutInflater layoutInflater;
        LinearLayout dialog_Layout;
        layoutInflater = LayoutInflater.from(this);
        dialog_Layout = (LinearLayout) layoutInflater.inflate(R.layout.ispickimg, null);
        //获得dialog
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        // A transparent window background lets the custom layout's own shape and margins show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击对话框外不消失
        dialog.setCancelable(false);
        //显示dialog
        dialog.show();

        //显示自定义布局
        dialog.setContentView(dialog_Layout);
        // The views are looked up after setContentView, which runs after show() because
        // AlertDialog installs its own content when first shown and would replace a layout set
        // earlier.
        TextView title = (TextView) dialog_Layout.findViewById(R.id.txt_title);
        title.setText("选择获取图片方式");
        Button btn_photograph = (Button) dialog_Layout
                .findViewById(R.id.btn_photograph);

        Button btn_album = (Button) dialog_Layout
                .findViewById(R.id.btn_album);

        btn_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkCameraPermission();
            }
        });
        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkAlbumPermission();
            }
        });
    }

    /**
     * Builds a share panel with the page title, the page URL and imgUrl. The customize callback
     * fills the parameters for each platform just before sending, and the listener reports
     * success, failure or cancel with a toast.
     */
    public void showShareDialog(){
        PlatformActionListener actionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(WebViewActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(WebViewActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(WebViewActivity.this,"分享取消",Toast.LENGTH_SHORT).show();
              }
        };


        OnekeyShare oks = new OnekeyShare();


        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {	//新浪微博分享
                    paramsToShare.setText(pageTitle+url);
                    paramsToShare.setImageUrl(imgUrl);
                }
                // These two platform names share one setup: a web-page card with title, text,
                // image and link.
                if ("Wechat".equals(platform.getName())||"WechatFavorite".equals(platform.getName())) {	//微信好友
                    paramsToShare.setTitle(pageTitle);
                    paramsToShare.setText(pageTitle);
                    paramsToShare.setImageUrl(imgUrl);
                    paramsToShare.setUrl(url);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
                if ("WechatMoments".equals(platform.getName())) {	//朋友圈
                    paramsToShare.setTitle(pageTitle);
                    paramsToShare.setText(pageTitle);
                    paramsToShare.setImageUrl(imgUrl);
                    paramsToShare.setUrl(url);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
                // Here the link goes through setTitleUrl instead of setUrl, and no share type is
                // set.
                if ("QQ".equals(platform.getName())) {	//QQ好友
                    paramsToShare.setTitle(pageTitle);
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setText(pageTitle);
                    paramsToShare.setImageUrl(imgUrl);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
                if ("QZone".equals(platform.getName())) {	//QQ空间
                    paramsToShare.setTitle(pageTitle);
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setText(pageTitle);
                    paramsToShare.setImageUrl(imgUrl);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
            }
        });
        // 设置平台分享回调监听，不设置将无监听
        oks.setCallback(actionListener);
                //启动分享
        oks.show(MobSDK.getContext());
    }

    /**
     * Routes by result code first. Login's code 100 reloads with the new user id; any other code
     * goes through the image pipeline (requests 161, 160, 162, or a null answer when not OK).
     * Requests 11 and 22 then reload the page when their result codes match; those codes are not
     * RESULT_OK, so they also pass the null-answer branch, which does nothing without a pending
     * chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取拍照和相册回调信息

        if(resultCode == 100){ //当登录界面返回code为100时重新加载页面登录参数
            // The branch depends only on resultCode, so it needs pendingUrls from onCreate and a
            // login screen that returns 100.
            pendingUrls.clear();
            try {
                // Reread because login has just stored new state; if parsing fails, the old userId
                // stays.
                loginStateJson = (String) SharedPrefsUtil.get(WebViewActivity.this,"loginState","");
                JSONObject loginJson = new JSONObject(loginStateJson);
                userId = loginJson.getString("id");
            } catch (JSONException e) {
                // 登录信息无法解析时保留原来的用户id
            }
            if(imgUrl.equals("用户协议") || imgUrl.equals("隐私政策") || userId==null){
                webView.loadUrl(url);
            }else{
                webView.loadUrl(url+"&lg_id="+userId);
            }
        }else {
            // Runs for every non-login result, so each camera or album result gets a new
            // timestamped crop file name; only the File object is made here, and nothing is
            // written until the crop runs.
            imageDir = new File(Environment.getExternalStorageDirectory()+"/sampleappImages");
            if(!imageDir.exists()){
                imageDir.mkdirs();
            }
            cropFile = new File(imageDir, System.currentTimeMillis() + "_crop_renzheng_photo.jpg");
            if (resultCode == Activity.RESULT_OK) {
                resultOk = true;
                switch (requestCode) {
                    case 161: {
                        // 拍照返回
                        String fileName = System.currentTimeMillis() + ".jpg";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+"/sampleapp");
                            outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                        } else {
                            outputUri = Uri.fromFile(cropFile);
                        }
                        // The crop reads the camera photo and writes to outputUri; its result
                        // comes back as request 162.
                        ImageUtils.cropImage(this,cameraUri,outputUri, 1, 1, 240, 320, 162);
                        break;
                    }
                    // Album result. The picked content URI is turned into a file path by
                    // ImageUtils and, from API 24, wrapped again in a FileProvider URI so the crop
                    // app may read it. This needs data to be non-null.
                    case 160:
                        // 相册返回
                        if(isSdCardMounted()){
                            // Below Android 11 the crop file URI remains the output; from Android
                            // 11 the MediaStore insert below replaces it.
                            outputUri = Uri.fromFile(cropFile);
                            Uri uri =Uri.parse(ImageUtils.getImagePath(this, data.getData()));

                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", new File(uri.getPath()));
                            }
                            String fileName = System.currentTimeMillis() + ".jpg";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+"/sampleapp");
                                outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                            }
                            ImageUtils.cropImage(this,uri,outputUri, 1, 1, 240, 320, 162);
                        }else{
                            ToastUtil.show(this,"设备没有SD卡！");
                        }
                        break;
                    // Crop done. The page receives a one-element array holding outputUri;
                    // filePathCallback must still be set here, because the crop is only started
                    // from a chooser.
                    case 162:
                        // 裁剪完成，把结果交给网页
                        Uri[] results = new Uri[]{outputUri};
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                        break;
                    default:
                        break;
                }
            } else {
                // Any result other than OK, such as a back press in the camera, album or crop
                // screen, cancels the chooser.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        // Request 11 is the video upload screen; only a "key" extra equal to the success word
        // reloads the page, and a missing extra would throw.
        if(requestCode==11&&resultCode==11){
            String result = data.getStringExtra("key");
            if(result.equals("成功")){
                webView.reload();
            }
        }
        // Request 22 is a child editor started by this screen; when the child finishes with
        // setResult(22), this page reloads to show the change.
        if(requestCode==22&&resultCode==22){
            webView.reload();
        }
    }

    /**
     * When a download completes, it looks up the file's MIME type and URI by the broadcast's
     * download id and opens the file with any app that can view it.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is the fallback when the broadcast has no id; DownloadManager then finds no
                // file and the URI check below stops.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*";
                }
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                if (uri != null) {
                    Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                    handlerIntent.setDataAndType(uri,mimeType);
                    // Starting an intent with no handler would throw ActivityNotFoundException, so
                    // nothing is started when no app resolves it.
                    if (handlerIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(handlerIntent);
                    }
                }
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadingView wraps the WebView layout so that onReceivedTitle can switch between the
        // loading, failed and normal states.
        stateLayout = new LoadingView(this,R.layout.activity_webview);
        setContentView(stateLayout);


        // With no stored login the default "" is not valid JSON, so JSONObject throws and userId
        // stays null; a JSON without "id" is treated the same way.
        try {
            loginStateJson = (String) SharedPrefsUtil.get(this,"loginState","");
            JSONObject loginJson = new JSONObject(loginStateJson);
            userId = loginJson.getString("id");
        } catch (JSONException e) {
            // 未登录时没有可解析的登录信息
        }
        initViews();
        pendingUrls = new ArrayList<>();

        // JavaScript is needed both for the bridge and for the many javascript: scripts injected
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        //设置webview加载的页面的模式
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置默认文本编码名称
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        //设置缓存模式：不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置允许访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //混合内容按兼容模式加载
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //不阻止加载网络图片
        webView.getSettings().setBlockNetworkImage(false);
        // The name passed here must match the window.android calls in the scripts injected by
        // onPageFinished.
        JsBridge control = new JsBridge(this);
        webView.addJavascriptInterface(control, "android");


      //WebViewClient帮助WebView处理各种通知、请求事件
      webView.setWebViewClient(new WebViewClient() {
            // Attaches click handlers to the img_close, submit_btn and back_btn elements. A page
            // without one of those ids makes only that script throw; each script is a separate
            // load, so the others still run.
            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                view.loadUrl("javascript:(function(){ document.getElementById(\"img_close\").onclick=function()   {   window.android.closeFunc();    }  })()");
                view.loadUrl("javascript:(function(){ document.getElementById(\"submit_btn\").onclick=function()   {   window.android.submitFunc();    }  })()");
                view.loadUrl("javascript:(function(){ document.getElementById(\"back_btn\").onclick=function()   {   window.android.finishFunc();    }  })()");

                //隐藏页面中的 .fanhui 元素
                view.loadUrl("javascript:function setTop(){document.querySelector('.fanhui').style.display=\"none\";}setTop();");

                //隐藏页面中的 .location 元素
                view.loadUrl("javascript:function setTop(){document.querySelector('.location').style.display=\"none\";}setTop();");
                //隐藏页面中的 .footer_bottom 元素
                view.loadUrl("javascript:function setTop(){document.querySelector('.footer_bottom').style.display=\"none\";}setTop();");

                // The same hiding scripts also run from onProgressChanged, so the elements are
                // hidden during loading and again after it.
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view,errorCode, description, failingUrl);
            }

            @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
              // 证书有误时按默认方式取消加载
              super.onReceivedSslError(view, handler, error);
          }


            // Checks run top to bottom and the first match wins. Returning true means the WebView
            // will not load the URL itself, so branches that should stay in this view call
            // view.loadUrl themselves.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The login page opens LoginActivity natively; onActivityResult reloads with the
                // new user id when that screen returns code 100.
                if(url.contains("/login.php")){
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(  WebViewActivity.this,LoginActivity.class);
                    startActivityForResult(loginIntent,100);
                    return true;
                }

                // Logout asks for confirmation, then removes the stored account keys and reloads
                // the start URL.
                if(url.contains("/index.php?exit=ok")){
                    final ConfirmDialog dialog = new ConfirmDialog(WebViewActivity.this);
                    dialog.setTitleText("确定退出?").setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).setConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // SharedPrefsUtil.remove declares these reflection exceptions; if one
                            // is thrown, the stack trace is printed and the keys after it are not
                            // removed.
                            try {
                                SharedPrefsUtil.remove(WebViewActivity.this,"loginState");
                                SharedPrefsUtil.remove(WebViewActivity.this,"iconString");
                                SharedPrefsUtil.remove(WebViewActivity.this,"phone");
                                SharedPrefsUtil.remove(WebViewActivity.this,"password");
                                SharedPrefsUtil.remove(WebViewActivity.this,"icon");
                                SharedPrefsUtil.remove(WebViewActivity.this,"nickname");
                                SharedPrefsUtil.remove(WebViewActivity.this,"username");
                                SharedPrefsUtil.remove(WebViewActivity.this,"iconData");
                                SharedPrefsUtil.remove(WebViewActivity.this,"dz_num");
                                SharedPrefsUtil.remove(WebViewActivity.this,"gz_num");
                                SharedPrefsUtil.remove(WebViewActivity.this,"fs_num");
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                            // WebViewActivity.this.url is the start URL; the plain name url in
                            // this method is the parameter, which hides the field.
                            webView.loadUrl(WebViewActivity.this.url);
                        }
                    }).show();
                    return true;
                }
                // Everything after dk_id= becomes the id, including any later parameters:
                // "wanghong.php?dk_id=7&x=1" passes "7&x=1".
                if(url.contains("/wanghong.php") && url.contains("dk_id=")) {
                    String celebrityId = url.split("dk_id=")[1];
                    CelebrityActivity.start(WebViewActivity.this,celebrityId,"");
                    return true;
                }
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                if(url.startsWith("tel:")) {
                   Intent telIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   startActivity(telIntent);
                    return true;
                 }
                //实名认证状态回调
                if(url.startsWith("http://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=geren")||url.startsWith("https://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=geren")) {
                    WebViewActivity.start(WebViewActivity.this,"",url,"个人认证","个人认证");
                    return true;
                }else if(url.startsWith("http://www.sampleapp.example/percenter.php?go=renzheng&id="+userId)||url.startsWith("http://www.sampleapp.example/percenter_fabu.php?go=zulin&id="+userId)||url.startsWith("http://www.sampleapp.example/percenter_fabu.php?go=neirong&id="+userId)||
                        url.startsWith("https://www.sampleapp.example/percenter.php?go=renzheng&id="+userId)||url.startsWith("https://www.sampleapp.example/percenter_fabu.php?go=zulin&id="+userId)||url.startsWith("https://www.sampleapp.example/percenter_fabu.php?go=neirong&id="+userId)) {
                    // Result 22 makes the parent, started with request 22, reload when this screen
                    // closes.
                    setResult(22);
                    WebViewActivity.this.finish();
                    return true;
                }else if(url.startsWith("http://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=xieyi")||url.startsWith("https://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=xieyi")) {
                    WebViewActivity.start(WebViewActivity.this,"",url,"平台服务协议","平台服务协议");
                    return true;
                }else if(url.startsWith("http://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=jigou")||url.startsWith("https://www.sampleapp.example/percenter.php?id="+userId+"&go=renzheng&g=jigou")) {
                    WebViewActivity.start(WebViewActivity.this,"",url,"机构认证","机构认证");
                    return true;
                }
                //监听地图模式
                if(url.startsWith("http://uri.amap.com/marker?position=")){
                    view.loadUrl(url);
                    view.stopLoading();
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(mapIntent);
                    return false;
                }
                //发布或编辑租赁
                if(url.startsWith("http://www.sampleapp.example/percenter_fabu.php?id="+userId+"&go=edit_zulin")||url.startsWith("https://www.sampleapp.example/percenter_fabu.php?id="+userId+"&go=edit_zulin")){
                    Intent rentalIntent = new Intent(WebViewActivity.this,WebViewActivity.class);
                    rentalIntent.putExtra("id","");
                    rentalIntent.putExtra("url",url);
                    if(url.contains("&zl_id=")){
                        rentalIntent.putExtra("img_url","编辑租赁");
                        rentalIntent.putExtra("title","编辑租赁");
                    }else {
                        rentalIntent.putExtra("img_url","发布租赁");
                        rentalIntent.putExtra("title","发布租赁");
                    }
                    startActivityForResult(rentalIntent,22);
                    return true;
                }

                // The likes list replaces the intent field with an intent for
                // CollectionLikeActivity.
                if(url.contains("/percenter_fabu.php?id="+userId+"&go=dianzan")){
                    //我的获赞信息回调（webview内响应）
                    intent = new Intent(WebViewActivity.this,CollectionLikeActivity.class);
                    intent.putExtra("type","我的获赞");
                    intent.putExtra("topic","全部");
                    startActivity(intent);
                    return true;
                }else if(url.contains("/percenter.php?id="+userId+"&go=guanzhu")){
                    //我的粉丝信息回调（webview内响应）
                    if(url.contains("/percenter.php?id="+userId+"&go=guanzhu&g=1")){
                        FansActivity.start(WebViewActivity.this,"2",userId);
                    }else{
                        FansActivity.start(WebViewActivity.this,"1",userId);
                    }
                    return true;
                }
                //编辑或发布文章
                if(url.contains("/percenter_fabu.php?id="+userId+"&go=edit")){
                    Intent articleIntent = new Intent(WebViewActivity.this,WebViewActivity.class);
                    articleIntent.putExtra("id","");
                    articleIntent.putExtra("url",url);
                    if(url.contains("&wz_id=")){
                        articleIntent.putExtra("img_url","编辑文章");
                        articleIntent.putExtra("title","编辑文章");
                    }else{
                        articleIntent.putExtra("img_url","发布文章");
                        articleIntent.putExtra("title","发布文章");
                    }
                    startActivityForResult(articleIntent,22);
                    return true;
                }else if(url.contains("/percenter_fabu.php?id="+userId)){ //实名认证发布视频
                    if(url.contains("http://www.sampleapp.example/percenter_fabu.php?id="+userId+"&g=shiming")){
                        VideoUploadActivity.start(WebViewActivity.this,"");
                        return true;
                    }

                    url = url+"&lg_id="+userId;
                    view.loadUrl(url);
                    return true;
                }

                // Opens the video upload screen for result 11; with an id parameter, everything
                // after the first "id=" becomes vid, e.g. "...upload_video_m.php?id=15" gives
                // "15".
                if(url.contains("/code1509/modules/api/tengxunyun/upload_video_m.php")){
                    Intent uploadIntent;
                    if(url.contains("/code1509/modules/api/tengxunyun/upload_video_m.php?id=")){
                        uploadIntent=new Intent(WebViewActivity.this,VideoUploadActivity.class);
                        uploadIntent.putExtra("vid",url.substring(url.indexOf("id=")+3));
                    }else {
                        uploadIntent=new Intent(WebViewActivity.this,VideoUploadActivity.class);//视频发布
                    }
                    WebViewActivity.this.startActivityForResult(uploadIntent,11);

                    return true;
                }else if(url.contains("http://www.sampleapp.example/")||url.contains("https://www.sampleapp.example/")){
                    if(url.contains("http://www.sampleapp.example/i/download/")||url.contains("https://www.sampleapp.example/i/download/")){
                        view.loadUrl(url);
                    }else {
                        String title = "";
                        if (url.contains("/news.php")) {
                            title = "资讯详情";
                        } else if (url.contains("/video.php")) {
                            title = "视频详情";
                        }else if (url.contains("/luyingdi.php")) {
                            title = "营地详情";
                        }else if (url.contains("/zhanhui.php")) {
                            title = "展会详情";
                        }else if (url.contains("/dakaxiu.php?a=dk_wz_list")) {
                            title = "人物详情";
                        }else if (url.contains("/zijiaxianlu.php")) {
                            title = "文章详情";
                        }
                        WebViewActivity.start(WebViewActivity.this,"",url,title,title);
                    }
                    return true;
                }else if(url.contains("cheshizh.com")) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(viewIntent);
                        return true;
                }else {
                    if (!url.contains("https")) {
                        url = url.replace("http", "https");
                    }
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        // Saves the URL for the permission callback, starts the download now or after the grant,
        // and registers a completion receiver for each download started.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String uri, String contentDisposition, String mimetype, String mediaType, long contentLength) {

                downloadUrl = uri;
                checkDownloadPermission(downloadUrl);
                downloadReceiver = new DownloadCompleteReceiver();
                IntentFilter completeFilter = new IntentFilter();
                completeFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                registerReceiver(downloadReceiver, completeFilter);
            }
        });
// extends WebChromeClient -WebView的工具类辅助WebView处理Javascript的对话框、网站图标、网站title、加载进度等
        webView.setWebChromeClient(new WebChromeClient() {
            // At 100 the bar is hidden. Below that it is shown and updated, and the hiding scripts
            // run again, because the page may redraw those elements while it loads.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    //隐藏页面中的 .fanhui 元素
                    view.loadUrl("javascript:function setTop(){document.querySelector('.fanhui').style.display=\"none\";}setTop();");

                    //隐藏页面中的 .location 元素
                    view.loadUrl("javascript:function setTop(){document.querySelector('.location').style.display=\"none\";}setTop();");
                    //隐藏页面中的 .footer_bottom 元素
                    view.loadUrl("javascript:function setTop(){document.querySelector('.footer_bottom').style.display=\"none\";}setTop();");
                }
            }

            // Page alerts become toasts. The result is confirmed at once so the page's script
            // continues, and a message containing the success word reloads the page.
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                Toast.makeText(  WebViewActivity.this,message,Toast.LENGTH_SHORT).show();
                result.confirm();
                if(message.contains("成功")){
                    webView.reload();
                }
                return true;
            }

            // Returning true makes the page's confirm() wait until one button calls confirm or
            // cancel on the result.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                final ConfirmDialog dialog = new ConfirmDialog(WebViewActivity.this);
                dialog.setTitleText(message).setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        result.cancel();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).show();
                return true;
            }


            // A title counts as an error only when it is not about:blank, is not part of the start
            // URL (the WebView may show the URL as the title), and contains "error" or "Err";
            // "Server Error" matches through "Err".
            @Override
            public void onReceivedTitle(WebView view, final String baseTitle) {
                super.onReceivedTitle(view, baseTitle);
                pageTitle = baseTitle;
                // 标题表明加载出错时显示失败页
                if (!baseTitle.equals("about:blank") && !url.contains(baseTitle)
                        && (baseTitle.contains("error") || baseTitle.contains("Err"))) {
                    // The reload listener shows the loading state and reloads; the next title
                    // received decides again between the failed page and normal content.
                    view.setVisibility(View.GONE);
                    stateLayout.showLoadFailed();
                    stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                        @Override
                        public void onReload() {
                            stateLayout.showLoading();
                            webView.reload();
                        }
                    });
                } else {
                    view.setVisibility(View.VISIBLE);
                    stateLayout.hideLoading();
                }

            }

            // Full-screen video hides the page and title bar, moves the provided view into
            // videoContainer and switches to landscape. A second request while one is already
            // showing is refused through its own callback.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                if(customView != null){
                    callback.onCustomViewHidden();
                    return;
                }
                WebViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                customView = view;
                videoContainer.addView(customView);
                customViewCallback = callback;
                videoContainer.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                super.onShowCustomView(view, callback);
            }

            // Undoes onShowCustomView: it goes back to portrait, detaches the view, tells the
            // WebView through the stored callback, restores the page and title bar, and clears
            // full screen. It returns early when nothing is shown.
            @Override
            public void onHideCustomView() {
                if(customView == null){
                    return;
                }
                setPortrait();
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                WebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.onHideCustomView();
            }


            // Any earlier pending chooser is answered with null before the new callback is stored.
            // Returning true tells the WebView this code will answer later, through the crop
            // result or cancelFileChooser.
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                showPickImageDialog(WebViewActivity.this);
                return true;
            }
        });
        // Without a network nothing is loaded and only a progress dialog with a message is shown.
        if(NetworkUtils.isNetworkAvailable(this)){  //WebView加载web资源
            if(url.startsWith("http://uri.amap.com/marker?position=")){
                // Map marker URLs load as given, with the WebView stretched to fill its parent.
                ViewGroup.LayoutParams p = webView.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(p);
                webView.loadUrl(url);
            }else {

                if (!url.contains("https")) {
                    url = url.replace("http", "https");
                }
                // Three title markers or a missing user load the URL without lg_id; otherwise
                // lg_id is appended with &, the same way as after login.
                if(pageTitleText.equals("用户协议") ||pageTitleText.equals("隐私政策") || pageTitleText.equals("活动详情") || userId==null){
                    webView.loadUrl(url);
                }else{
                    webView.loadUrl(url+"&lg_id="+userId);
                }
            }

        }else{
            ProgressDialogUtil.showProgressWithCancelable(this,"网络走丢了,请查看网络设置......",true);
        }


    }

    /**
     * onDestroy unregisters the held receiver, blanks the page, clears history, detaches the
     * WebView from its parent and only then destroys it, then clears the field.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            videoContainer.removeAllViews();
            if (null != downloadReceiver) {
                unregisterReceiver(downloadReceiver);
            }
            // 先从父容器移除WebView，再销毁
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView  = null;
        }
        super.onDestroy();
    }

    /**
     * Back during full-screen video only switches to portrait and consumes the key. Otherwise the
     * page is blanked and the screen closes without going back through WebView history and without
     * a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (isCustomViewShown()) {
                setPortrait();
                return true;
            }
            webView.loadUrl("about:blank");
            WebViewActivity.this.finish();
            return true;
        }

        // 其他按键执行默认操作
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request codes 3, 5 and 4 match the camera, download and album requests. Only grantResults[0]
     * is checked, which is CAMERA for code 3 and READ_EXTERNAL_STORAGE for codes 5 and 4.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 说明权限都已经通过，可以做你想做的事情去
                    if(isSdCardMounted()){
                        imageDir = new File(Environment.getExternalStorageDirectory()+"/sampleappImages");
                        if(!imageDir.exists()){
                            imageDir.mkdirs();
                        }
                        cameraFile = new File(imageDir,"renzheng_photo"+".jpg");
                        cameraUri = Uri.fromFile(cameraFile);
                        if (Build.VERSION.SDK_INT >= 24) {
                            cameraUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", cameraFile);
                        }
                        ImageUtils.openCamera(this,cameraUri,161);
                    }else{
                        ToastUtil.show(this,"设备没有SD卡！");
                    }
                } else {
                    // Denied: the chooser is released first. If both rationales would still show,
                    // the user can be asked again, so nothing more is shown; otherwise
                    // PermissionDialog explains what the feature needs.
                    cancelFileChooser();
                    // 用户拒绝了权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this, Manifest.permission.CAMERA)&&ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }
                    PermissionDialog.showPermissionDialog(this,"图片上传功能","摄像头权限和读写外部权限");
                }
                return;
            case 5:
                // Downloads use downloadUrl, saved by the DownloadListener before the permission
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 说明权限都已经通过，可以做你想做的事情去
                    downloadFile(downloadUrl,"","");
                } else {
                    // 用户拒绝了权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }
                    PermissionDialog.showPermissionDialog(this,"文件下载功能","读写外部权限");
                }
                return;
            case 4:
                // On a grant the album opens with request 160, the same as the direct path in
                // checkAlbumPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 说明权限都已经通过，可以做你想做的事情去
                    ImageUtils.openAlbum(this,160);
                } else {
                    // 用户拒绝了权限
                    cancelFileChooser();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }
                    PermissionDialog.showPermissionDialog(this,"图片上传功能","读写外部权限");
                }
                return;
            default:
                break;
        }
    }

    /**
     * While resultOk is false it resumes the WebView and its JavaScript timers, and it forces
     * portrait unless landscape was requested for full-screen video.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(resultOk){
            //设置了拍照和相册，onResume()不要操作
        }else{
            webView.onResume();// 设置WebView进入前台状态
            webView.resumeTimers();// 激活WebView为活跃状态，能正常执行网页的响应,激活包括JavaScript定时器停止
            if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
    }

}
