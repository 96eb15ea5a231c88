/*
 * Drives a form for publishing a new video or editing an existing one, chosen by whether a video
 * id extra is present. The form collects a category, title, province and city, a video file and a
 * cropped cover image. On submit, a background thread posts the metadata to a signing endpoint.
 * Its reply decides whether to finish at once (video and cover unchanged) or to start a file
 * upload through VideoUploader. Network callbacks hand work back to the UI thread by sending
 * numbered messages (0 to 4) to one Handler, sharing their results through fields such as
 * responseMessage, videoInfo and uploadedVideoId.
 */
package com.garnenia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.application.MyApplication;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.FilePathUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.PermissionDialog;
import com.garnenia.utils.ImageUtils;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.ToastUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.TitledConfirmDialog;

import app.adapter.CitySpinnerAdapter;
import app.resources.upload.VideoUploader;
import app.resources.upload.UploadListener;
import app.resources.upload.UploadRequest;
import app.resources.upload.UploadResult;
import app.resources.upload.impl.NetworkChangeReceiver;
import app.resources.upload.impl.UploadProgressNotifier;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own form views and as the upload listener that VideoUploader
 * reports completion to.
 */
public class VideoUploadActivity extends Activity implements OnClickListener,UploadListener {

    /**
     * Read from the "id" key of the stored login JSON in onCreate; stays null if that JSON cannot
     * be parsed, and is sent as "uid" and handed to VideoUploader.
     */
    private String userId = null;
    private String realNameStatus = null;
    private RelativeLayout typeLayout;
    /**
     * Target file for the camera capture, recreated in the app's pictures directory each time the
     * cover button is clicked.
     */
    private File coverPhotoFile;
    /**
     * Opens this screen in edit mode when id names an existing video; the id travels as the "vid"
     * extra read back in onCreate.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.putExtra("vid", id);
        context.startActivity(intent);
    }
    /**
     * URI handed to the camera app for its output, and later used as the crop source in the
     * REQUEST_PHOTO result.
     */
    private Uri cameraUri;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Crop output file on releases below Android 11; from Android 11 the crop writes to a
     * MediaStore entry instead.
     */
    private File croppedCoverFile;

    private Spinner typeSpinner;
    private TextView typeLabel;
    private List<String> categoryNames;
    private CitySpinnerAdapter categoryAdapter;
    /**
     * Category text that is sent to the server; set by the spinner listener and by the loaded
     * video info, and validateForm requires it to be non-empty.
     */
    private String categoryName;

    private EditText titleInput;
    private TextView titleLabel;

    private TextView areaLabel;
    private TextView areaTextView;
    private Intent provinceIntent;
    /**
     * Province and city come either from the area picker result (request 1003) or from the loaded
     * video info.
     */
    private String province;
    private String city;

    private TextView videoLabel;
    /**
     * Local path of the chosen video; in edit mode it starts equal to originalVideoPath, so
     * comparing the two tells whether the user replaced the video.
     */
    private String videoPath;
    private Button videoButton;
    private TextView videoUrlView;

    private TextView coverLabel;
    private Button coverButton;
    private ImageView coverImage;
    /**
     * Where the cropped cover lives: a file URI, a MediaStore content URI on Android 11+, or, in
     * edit mode before any change, the parsed server cover URL.
     */
    private Uri coverUri;
    private Button submitButton;
    /**
     * Written by the network callbacks and read by message 1, which shows responseMessage as a
     * toast.
     */
    private String responseCode="";
    private String responseMessage ="";
    private File picturesDir;
    /**
     * Created lazily on the first message 0 and reused for later uploads.
     */
    private VideoUploader uploader=null;
    /**
     * The "data" value returned by the signing request; message 0 passes it to the upload as the
     * video id.
     */
    private String uploadedVideoId="";
    /**
     * Snapshots of the server's video and cover URLs taken in message 2; together they separate a
     * metadata-only edit from a re-upload.
     */
    private String originalVideoPath="";
    private String originalCoverUrl="";
    private NetworkChangeReceiver networkReceiver;
    /**
     * Null or empty for a new post; otherwise the form is pre-filled and the id is sent with the
     * submit request.
     */
    private String videoId;
    private JSONObject videoInfo;
    private String loginState;
    /**
     * Handler created without a Looper on the constructing thread, so these cases run on the UI
     * thread even when the message is sent from a network callback or the upload thread. Cases: 0
     * start the file upload, 1 dismiss progress and toast responseMessage, 2 fill the form from
     * videoInfo, 3 finish after a metadata-only update, 4 bind the category adapter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://开始上传视频
                    if (uploader == null) {
                        uploader = new VideoUploader(VideoUploadActivity.this, userId);
                        uploader.setListener(VideoUploadActivity.this);
                    }
                    // The request carries the id returned by the signing call, so the uploaded
                    // file is tied to that server record.
                    UploadRequest uploadRequest = new UploadRequest();
                    uploadRequest.videoId = uploadedVideoId;
                    uploadRequest.videoPath = videoPath;

                    // From Android 11 coverUri is a MediaStore content URI, so the file path is
                    // read from its DATA column; if the query finds no row, coverPath is left
                    // unset.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(coverUri, proj, null, null, null);
                        if(cursor!=null && cursor.moveToFirst()){
                            String picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            uploadRequest.coverPath = picturePath;
                            cursor.close();
                        }
                    }else{
                        // Below Android 11 coverUri is a file URI, so its path is the cover file's
                        // path.
                        uploadRequest.coverPath = coverUri.getPath();
                    }



                    uploadRequest.title = titleInput.getText().toString();
                    uploadRequest.progressNotifier = new UploadProgressNotifier(VideoUploadActivity.this);
                    // A non-zero return from startUpload is reported with a failure toast; the
                    // final outcome arrives later through onUploadResult.
                    int resultCode = uploader.startUpload(uploadRequest);
                    if (resultCode != 0) {
                        Toast.makeText(VideoUploadActivity.this, "发布失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Shared error and rejection path: both the submit and the load callbacks set
                // responseMessage before sending this message.
                case 1:
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(VideoUploadActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    break;
                // Fills the form from videoInfo loaded by loadVideoInfo; any missing JSON key
                // throws and stops the filling at that point, leaving the remaining fields
                // untouched.
                case 2:
                    ProgressDialogUtil.dismissProgress();
                    try {

                        categoryName = videoInfo.getString("catname");
                        // Maps the category text to a spinner index; the indexes follow the order
                        // loadCategories adds the names, so both lists must change together. An
                        // unknown name leaves the selection unchanged but is still kept in
                        // categoryName.
                        if (videoInfo.getString("catname").equals("新车推荐")) {
                            typeSpinner.setSelection(0);
                        }else if(videoInfo.getString("catname").equals("评测导购")){
                            typeSpinner.setSelection(1);
                        }else if(videoInfo.getString("catname").equals("自驾生活")){
                            typeSpinner.setSelection(2);
                        }else if(videoInfo.getString("catname").equals("房车课堂")){
                            typeSpinner.setSelection(3);
                        }else if(videoInfo.getString("catname").equals("人物访谈")){
                            typeSpinner.setSelection(4);
                        }
                        titleInput.setText(videoInfo.getString("title"));
                        province=videoInfo.getString("province");
                        city=videoInfo.getString("city");
                        // When both province and city are empty, a placeholder prompt is shown
                        // instead of the location.
                        if(province.equals("")&&city.equals("")) {
                            areaTextView.setText("  选择所属地区");
                        }else{
                            areaTextView.setText("   "+videoInfo.getString("province")+" "+videoInfo.getString("city"));
                        }
                        videoUrlView.setText(videoInfo.getString("videourl"));
                        // Disk caching is turned off for the server thumbnail, so each load
                        // fetches it from the network.
                        Glide.with(VideoUploadActivity.this)
                                .load("https://www.portal.example/"+videoInfo.getString("thumb"))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(coverImage);
                        // Setting videoPath and coverUri to these same originals makes an
                        // untouched form compare equal in validateForm and in the submit status
                        // check.
                        originalVideoPath = videoInfo.getString("videourl");
                        originalCoverUrl = videoInfo.getString("coverurl");
                        videoPath = originalVideoPath;
                        coverUri = Uri.parse(originalCoverUrl);



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Metadata-only edit accepted: returns result code 11 with a "key" extra to the
                // caller, the same as a successful upload in onUploadResult.
                case 3:
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(VideoUploadActivity.this, "信息更新成功",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("key","成功");
                    setResult(11,intent);
                    finish();
                    break;
                // Binds the five category names filled in by loadCategories and makes the spinner
                // clickable.
                case 4:
                    categoryAdapter=new CitySpinnerAdapter(VideoUploadActivity.this,categoryNames);
                    categoryAdapter.setDropDownViewResource(R.layout.listitem_city);
                    typeSpinner.setAdapter(categoryAdapter);
                    typeSpinner.setClickable(true);
                    break;
            }
        };
    };
   /**
    * Runs on a worker thread started from the submit click; it builds the JSON body and posts it,
    * leaving every UI change to messageHandler.
    */
   Runnable uploadRunnable = new Runnable() {
        @Override
       public void run() {


       JSONObject jsonObject = new JSONObject();

       try {
           jsonObject.put("uid", userId);
           jsonObject.put("catname", categoryName);
           jsonObject.put("title", titleInput.getText());
           jsonObject.put("province", province);
           jsonObject.put("city", city);
           jsonObject.put("id", videoId);
           // Status is "1" only when both the video path and the cover URI still equal the loaded
           // originals (no file upload needed); otherwise "0". In a new post the originals never
           // receive server values.
           jsonObject.put("status",videoPath.equals(originalVideoPath)&& coverUri.equals(Uri.parse(originalCoverUrl)) ? "1" : "0");
           HttpClient.getInstance().post("https://www.portal.example/?m=app&c=app_video&a=app_video_sign", jsonObject.toString(), new HttpClient.HttpCallback() {
               @Override
               public void onStart(Request request) {

               }

               @Override
               public void onSuccess(Response response) {
                   try {

                       String jsonResult = response.body().string();
                       JSONObject jsonobject = new JSONObject(jsonResult);
                       responseCode = jsonobject.getString("code");
                       responseMessage = jsonobject.getString("message");
                       // Any code other than "200" sends message 1 with the server's own message
                       // as the toast text.
                       if(responseCode.equals("200")){

                           // Repeats the status test: unchanged files go to message 3 and finish;
                           // changed files go to message 0 to upload using the returned id.
                           if(videoPath.equals(originalVideoPath)&& coverUri.equals(Uri.parse(originalCoverUrl))) {
                               uploadedVideoId = jsonobject.getString("data");
                               messageHandler.sendEmptyMessage(3);
                           }else {
                               uploadedVideoId = jsonobject.getString("data");
                               messageHandler.sendEmptyMessage(0);
                           }

                       }else{
                           messageHandler.sendEmptyMessage(1);
                       }
                   }catch (Exception e){
                       // Parse failures, including a missing "code", "message" or "data" key, go
                       // through onFailure, so the user sees the generic failure text.
                       onFailure(response.request(), e);
                   }


               }

               @Override
               public void onFailure(Request request, Exception exception) {
                   // Replaces any server message with a generic failure text before message 1
                   // shows it.
                   responseMessage = "发布失败,请稍后重试";
                   messageHandler.sendEmptyMessage(1);
               }

               @Override
               public void onError(Response response) {
                   // HTTP error responses are treated as failures, with no exception passed.
                   onFailure(response.request(), null);
               }
           });
       }catch (Exception e){
           e.printStackTrace();
       }
       }

 };
    /**
     * Activity request codes for the album, the camera and the crop; REQUEST_SDCARD serves both as
     * the video picker request code and as the storage permission request code.
     */
    private static final int REQUEST_PIC = 160;
    private static final int REQUEST_PHOTO = 161;
    private static final int REQUEST_CROP = 162;
    private static final int REQUEST_SDCARD = 1;
    /**
     * Requested together by checkWriteStoragePermission.
     */
    private static String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     *照相机拍摄
     */
    private void takePhoto() {
        // 启动系统相机前验证权限
        boolean hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Both the camera and write-storage permissions must be granted; otherwise an explanation
        // dialog appears and the method returns without opening the camera.
        if (!hasPermission) {
            // 权限被拒绝时，提示用户启用
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                    .setNoteText("摄像头：示例应用申请向您获取\"摄像头\"权限，以保证拍照上传照片头像、上传视频封面等功能正常使用。\n" +
                            "存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                    .setCancelButton("取消",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                    .setConfirmButton("确定",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(VideoUploadActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                    // The rationale flags are read right after the request is
                                    // issued; if either is false, PermissionDialog is shown as
                                    // well.
                                    boolean showCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(VideoUploadActivity.this, Manifest.permission.CAMERA);
                                    boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(VideoUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    // 权限被"永远拒绝"，提示用户手动启动
                                    if (!showCameraRationale || !showWriteRationale) {
                                        PermissionDialog.showPermissionDialog(VideoUploadActivity.this, "视频上传功能","摄像头权限和读写外部权限");
                                    }
                                }
                            })
                    .show();
            return;
        }

        // The capture target needs mounted external storage; otherwise a toast is shown and the
        // camera is not opened.
        if (isSdCardMounted()) {
            cameraUri = Uri.fromFile(coverPhotoFile);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                cameraUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider",coverPhotoFile);
            }
            ImageUtils.openCamera(this, cameraUri, REQUEST_PHOTO);
        } else {
            ToastUtil.show(this,"设备没有SD卡！");
        }
    }
    /**
     * 从相册获得图片
     */
    private void pickImageFromAlbum() {
        // 启动系统相册前验证权限
        boolean hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Only read-storage permission is checked before opening the album; without it, the
        // explanation dialog is shown instead.
        if (!hasPermission) {
            // 权限被拒绝时，提示用户启用
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                    .setNoteText("存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                    .setCancelButton("取消",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                    .setConfirmButton("确定",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Uses request code 4, which differs from the camera's code 3.
                                    ActivityCompat.requestPermissions(VideoUploadActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                                    boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(VideoUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    // 权限被"永远拒绝"，提示用户手动启动
                                    if (!showWriteRationale) {
                                        PermissionDialog.showPermissionDialog(VideoUploadActivity.this,"视频上传功能", "读写外部权限");
                                    }
                                }
                            })
                    .show();
            return;
        }

        ImageUtils.openAlbum(this, REQUEST_PIC );
    }
    /**
     * 打开系统视频选择器
     */
    private void pickVideo(){
        // ACTION_GET_CONTENT with a video MIME type and CATEGORY_OPENABLE limits the choice to
        // video content that can be opened as a stream; the result returns under REQUEST_SDCARD.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //设置类型为视频
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_SDCARD);
    }
    private void loadVideoInfo(){
        ProgressDialogUtil.showProgressWithCancelable(this, " 加载中……", true );
        // The result is handled on message 2. Failures and parse errors go to message 1, which
        // dismisses the progress dialog with a message.
        String url = "https://www.portal.example/?m=app&c=app_video&a=app_video_info&id="+videoId;
        // The URL is built by appending videoId directly to the query string.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // The reply's "data" object is stored as videoInfo and read later by message 2
                    // on the UI thread.
                    String jsonResult = response.body().string();
                    JSONObject jsonobject = new JSONObject(jsonResult);
                    videoInfo = jsonobject.getJSONObject("data");
                    messageHandler.sendEmptyMessage(2);

                } catch (Exception e) {
                    onFailure(response.request(), e);
                }

            }

            @Override
            public void onFailure(Request request, Exception exception) {
                // Load failures show a network error text rather than the submit failure text.
                responseMessage = "网络走丢了，请检查网络设置";
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }
        });
    }
    /**
     * 判断手机是否含有SD卡
     */
    public static boolean isSdCardMounted() {
        // True only when the external storage state equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Inflates the form layout, wires listeners, and attaches the form to rootLayout as the last
     * step.
     */
    private void initViews(){
        rootLayout=findViewById(R.id.linear_videoupload);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (LinearLayout) inflater.inflate(R.layout.videoupload, null);
        typeLayout=contentLayout.findViewById(R.id.relayout_type);
        typeLabel=contentLayout.findViewById(R.id.txt_type);
        // Colours the first character of each required label red; the area label's first character
        // is made white instead.
        SpannableString spannableString= new SpannableString(typeLabel.getText());
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeLabel.setText(spannableString);
        typeSpinner=contentLayout.findViewById(R.id.spin_type);
        categoryNames=new ArrayList<>();
        // Fills the category list; the adapter is bound later, when message 4 is handled.
        loadCategories();
        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv_provice = (TextView) view;
                // Keeps categoryName in sync with the spinner, including the selection made
                // programmatically in message 2.
                categoryName = typeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        titleLabel=contentLayout.findViewById(R.id.txt_title);
        SpannableString spannableString2= new SpannableString(titleLabel.getText());
        ForegroundColorSpan foregroundColorSpan2=new ForegroundColorSpan(Color.RED);
        spannableString2.setSpan(foregroundColorSpan2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleLabel.setText(spannableString2);
        titleInput=contentLayout.findViewById(R.id.edit_title);
        areaLabel=contentLayout.findViewById(R.id.txt_area);
        SpannableString spannableString3= new SpannableString(areaLabel.getText());
        ForegroundColorSpan foregroundColorSpan3=new ForegroundColorSpan(Color.WHITE);
        spannableString3.setSpan(foregroundColorSpan3, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        areaLabel.setText(spannableString3);
        areaTextView=contentLayout.findViewById(R.id.txt_area1);
        areaTextView.setOnClickListener(this);
        videoLabel=contentLayout.findViewById(R.id.txt_video);
        SpannableString spannableString5= new SpannableString(videoLabel.getText());
        ForegroundColorSpan foregroundColorSpan5=new ForegroundColorSpan(Color.RED);
        spannableString5.setSpan(foregroundColorSpan5, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        videoLabel.setText(spannableString5);
        videoButton=contentLayout.findViewById(R.id.btn_video);
        videoButton.setOnClickListener(this);
        videoUrlView=contentLayout.findViewById(R.id.txt_video_detail);
        coverLabel=contentLayout.findViewById(R.id.txt_cover);
        SpannableString spannableString6= new SpannableString(coverLabel.getText());
        ForegroundColorSpan foregroundColorSpan6=new ForegroundColorSpan(Color.RED);
        spannableString6.setSpan(foregroundColorSpan6, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coverLabel.setText(spannableString6);
        coverButton=contentLayout.findViewById(R.id.btn_cover);
        coverButton.setOnClickListener(this);
        coverImage=contentLayout.findViewById(R.id.img_cover);
        submitButton=contentLayout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        rootLayout.addView(contentLayout);

    }
    /**
     * Registers the connectivity receiver only once; onDestroy unregisters it.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
    }
    /**
     * Checks fields in order and reports only the first problem, as a toast held for 2000 ms;
     * returns true when nothing is wrong.
     */
    private boolean validateForm(){
        String msg = null;
        if (TextUtils.isEmpty(categoryName)) {
            msg = "视频分类不能为空";
        }else if (TextUtils.isEmpty(titleInput.getText().toString())) {
            msg = "视频标题不能为空";
        }else if (videoPath == null || videoPath.equals("")) {
            msg = "请添加需要上传的视频";
        }else if (coverUri == null || coverUri.toString().trim().isEmpty()) {
            msg = "请添加视频封面";
        }else if (!videoPath.equals(originalVideoPath)&& coverUri.equals(Uri.parse(originalCoverUrl))){
            msg = "由于更换了视频，请重新添加视频封面";
        }else if (videoPath.equals(originalVideoPath)&& !coverUri.equals(Uri.parse(originalCoverUrl))){
            msg = "由于更换了视频封面，请重新添加视频";
        }

        if (msg != null) {
            DelayedToast.show(this, msg, 2000);
            return false;
        }
        return true;
    }

    // 更新分类信息的方法
    private void loadCategories() {
        // 根据分类ID为分类名称赋值
        for (int j = 0; j < 5; j++) {
            // Adds the five names at indexes 0 to 4; message 2 depends on this order when it
            // selects the spinner item.
            if (j == 0) {
                categoryNames.add("新车推荐");
            }else if(j == 1){
                categoryNames.add("评测导购");
            }else if(j == 2){
                categoryNames.add("自驾生活");
            }else if(j == 3){
                categoryNames.add("房车课堂");
            }else if(j == 4){
                categoryNames.add("人物访谈");
            }
        }
        // Posting message 4, instead of binding directly, moves the adapter setup onto the
        // Handler's queue so it runs after initViews returns.
        messageHandler.sendEmptyMessage(4);
    }
    /**
     * Safe to call when registration never happened, since it checks for a receiver first.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    // 显示图片来源选择对话框
    public void showImageSourceDialog(Activity activity) {
        // Lets the user choose between the camera and the album; each button dismisses the dialog
        // before starting its flow.
        LinearLayout imagechooselayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ispickimg, null);
        final Dialog imagechoosedialog = new AlertDialog.Builder(this).create();
        // A transparent window background makes only the inflated layout visible.
        imagechoosedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imagechoosedialog.show();
        // The content is set after show(), so it replaces the layout AlertDialog installs when it
        // is first shown.
        imagechoosedialog.setContentView(imagechooselayout);

        TextView title = (TextView) imagechooselayout.findViewById(R.id.txt_title);
        title.setText("选择获取图片方式");

        Button photograph = (Button) imagechooselayout.findViewById(R.id.btn_photograph);
        Button album = (Button) imagechooselayout.findViewById(R.id.btn_album);
        photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagechoosedialog.dismiss();
                takePhoto();
            }
        });
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagechoosedialog.dismiss();
                pickImageFromAlbum();
            }
        });
    }

    @Override
    public void onUploadProgress(long uploaded, long total) {
    }

    @Override
    public void onUploadResult(UploadResult result) {
        ProgressDialogUtil.dismissProgress();
        // Result code 0 means success: returns result 11 with the "key" extra and finishes; any
        // other code shows the uploader's message.
        if (result.code==0) {
            Toast.makeText(VideoUploadActivity.this,"视频上传成功",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("key","成功");
            setResult(11,intent);
            finish();
        }else{
            Toast.makeText(VideoUploadActivity.this,result.message,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true when write-storage is granted; otherwise it shows the explanation dialog and
     * returns false, so the user has to tap again after granting. If the check throws, the
     * exception is printed and true is returned.
     */
    public boolean checkWriteStoragePermission() {
        try {
            // 检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                if(permission == PackageManager.PERMISSION_DENIED) {
                    final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
                    dialog.setTitleText("权限使用说明")
                            .setNoteText("存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                            .setCancelButton("取消",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setConfirmButton("确定",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            ActivityCompat.requestPermissions(VideoUploadActivity.this, storagePermissions, REQUEST_SDCARD);
                                            boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(VideoUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            // 权限被"永远拒绝"，提示用户手动启动
                                            if (!showWriteRationale) {
                                                PermissionDialog.showPermissionDialog(VideoUploadActivity.this,"视频上传功能", "读写外部权限");
                                            }
                                        }
                                    })
                            .show();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        // Area picker result: request 1003 answered with result code 1003 carrying "province" and
        // "city" extras.
        if (requestCode == 1003 && resultCode == 1003) {
            province= data.getStringExtra("province");
            city= data.getStringExtra("city");
            areaTextView.setText( "   "+province+ " "+ city);
        }
        // Video picker result: the content URI is turned into a file path, which becomes the new
        // videoPath and is shown in the form.
        if (requestCode == REQUEST_SDCARD && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            videoPath = FilePathUtils.getPath(this, uri);
            videoUrlView.setText(videoPath);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PIC:
                    if (isSdCardMounted()) {
                        // Below Android 11 the crop writes to croppedCoverFile; from Android 11
                        // coverUri is replaced by a new MediaStore entry further down.
                        coverUri = Uri.fromFile(croppedCoverFile);
                        //从选取照片中返回文件地址
                        Uri imageUri = Uri.parse(ImageUtils.getImagePath(this,data.getData()));
                        //Android 7.0以上转换为本地Content provider路径
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            // From Android 7 the album file is passed to the crop app as a
                            // FileProvider content URI.
                            imageUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider",new File(imageUri.getPath()));
                        }
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        String fileName = timeStamp + ".jpg";
                        // The display name uses the current millisecond timestamp, e.g.
                        // 1700000000000.jpg, saved as image/jpeg in a subfolder of Pictures.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/portalapp");
                            coverUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        // Passes aspect 1:1 and output size 600 x 368 to cropImage, together with
                        // REQUEST_CROP. The REQUEST_CROP case then loads the result from coverUri.
                        ImageUtils.cropImage(this, imageUri, coverUri, 1, 1, 600,368, REQUEST_CROP);
                    } else {
                        ToastUtil.show(this,"设备没有SD卡！");
                    }
                    break;
                case REQUEST_PHOTO:
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    String fileName = timeStamp + ".jpg";
                    // The camera path picks the crop output the same way as the album path: a new
                    // MediaStore entry from Android 11, croppedCoverFile otherwise.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/portalapp");
                        coverUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    else{
                        coverUri = Uri.fromFile(croppedCoverFile);
                    }
                    // The crop reads the camera's capture from cameraUri, with the same aspect
                    // ratio and output size as the album case.
                    ImageUtils.cropImage(this, cameraUri, coverUri, 1, 1, 600, 368, REQUEST_CROP);
                    break;
                case REQUEST_CROP:
                    // Decodes the cropped image from coverUri. Clearing Glide first cancels any
                    // pending thumbnail load, so it cannot overwrite the new bitmap.
                    Bitmap bmp = ImageUtils.decodeUriAsBitmap(coverUri, this);
                    Glide.with(this).clear(coverImage);
                    coverImage.setImageBitmap(bmp);
                    break;
            }
        }
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video:
                // Opens the video picker only when write-storage is already granted.
                if (checkWriteStoragePermission()) {
                    pickVideo();
                }
                break;
            case R.id.btn_cover:
                // Both cover files are rebuilt under the app's pictures directory before the
                // source dialog opens, so the camera and crop paths always refer to the current
                // files.
                coverPhotoFile = new File(picturesDir.getPath() + "/cover_photo.jpg");
                croppedCoverFile = new File(picturesDir.getPath() + "/crop_cover_photo.jpg");
                showImageSourceDialog(this);
                break;
            case R.id.btn_submit:
                // Rapid repeat taps are rejected with a toast, so a second sign request is not
                // started.
                if (ClickThrottle.isRapidClick()){
                    Toast.makeText(VideoUploadActivity.this,"请勿重复点击",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (validateForm()) {
                    ProgressDialogUtil.showProgressWithCancelable(this, " 视频上传中……", true );
                    try {
                        // The network call runs on a new thread; its outcome comes back through
                        // messageHandler, which also dismisses the progress dialog.
                        Thread t = new Thread(uploadRunnable);
                        t.start();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
                break;
            case R.id.txt_area1:
                // Opens the area picker with request code 1003, which onActivityResult matches
                // against the returned result code.
                provinceIntent = new Intent(this, ProvinceSelectActivity.class);
                provinceIntent.putExtra("requestCode", 1003);
                startActivityForResult(provinceIntent, 1003);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId=getIntent().getStringExtra("vid");
        try {
            // The stored login state is a JSON string; if it cannot be parsed, userId stays null.
            loginState = (String) SharedPrefsUtil.get(VideoUploadActivity.this, "loginState", "");
            JSONObject jsonObject = new JSONObject(loginState);
            userId = jsonObject.getString("id");
        } catch (JSONException e) {

        }
        setContentView(R.layout.activity_videoupload);
        // Base directory for the camera and crop files, taken from the application's external
        // pictures directory.
        picturesDir = new File(MyApplication.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
        realNameStatus = (String) SharedPrefsUtil.get(this, "rz_status", "");
        // Any real-name status other than "2" shows a dialog; both of its buttons finish this
        // screen, and confirming also opens CertificationActivity.
        if(!realNameStatus.equals("2")) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitleText("应网络实名制要求，第一次发布内容需进行实名认证。")
                    .setCancelButton("取消",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setConfirmButton("前往认证",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                    CertificationActivity.launch(VideoUploadActivity.this);
                                }
                            })
                    .show();
        }
        // The form is still built and the receiver registered while the real-name dialog is
        // showing, because the dialog does not block onCreate.
        initViews();
        registerNetworkReceiver(); // 注册网络监听广播
        // A non-empty id switches to edit mode by loading the existing record.
        if(!TextUtils.isEmpty(videoId)) {
            // 加载视频信息
            loadVideoInfo();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerNetworkReceiver from onCreate.
        unregisterNetworkReceiver(); // 取消注册网络监听广播
    }



}
