/*
 * Shows and edits a user's real-name verification record: a name, a document type picked from five
 * fixed entries, a document number, and front and back document photos. onCreate reads the user
 * id, phone and nickname from shared preferences, builds the form in initViews, then
 * loadCertification fetches the stored record through an HttpClient callback and hands it to
 * uiHandler. uiHandler fills the form and shows the review state on the main thread. Tapping a
 * photo sets captureFile and cropFile for that side; a camera or album pick, after any permission
 * prompt, passes through a crop step whose output onActivityResult decodes into frontBitmap or
 * backBitmap. Confirm validates the form, then submitTask posts it as JSON on a new thread, and
 * the reply comes back as uiHandler message 1 or 2.
 */
package com.garnenia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.application.MyApplication;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ImageUtils;
import com.garnenia.utils.PermissionDialog;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.ToastUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.TitledConfirmDialog;
import app.adapter.CitySpinnerAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 实名认证
public class CertificationActivity extends Activity implements OnClickListener {

    /**
     * Starts this screen with a plain intent and no extras; everything it shows comes from shared
     * preferences and the server.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, CertificationActivity.class);
        context.startActivity(i);
    }

    /**
     * userId is parsed from the JSON held in loginState. phone and nickname only feed the nickname
     * line, which masks the phone number when the nickname is empty.
     */
    private String userId = null, phone = null, nickname = null, loginState;
    /**
     * Holds the "data" object from the load reply. It is written on the HTTP callback and read
     * only by uiHandler case 3.
     */
    private JSONObject certificationData;
    /**
     * Non-null only after a crop finishes in this session. When set, the bitmap replaces the
     * stored path at submit time.
     */
    private Bitmap frontBitmap = null, backBitmap = null;
    /**
     * Server-side photo paths from the loaded record. Empty means none is stored, and
     * validateInput counts a photo as missing only when the matching bitmap is also null.
     */
    private String frontPicUrl = "", backPicUrl = "";
    /**
     * Set by the submit callback before it posts message 1 or 2, so uiHandler can show
     * resultMessage as a toast. A resultCode of "200" selects message 1.
     */
    private String resultCode = "", resultMessage = "";

    private LinearLayout certificationContainer, certificationView;
    private TextView nickLabel, nameLabel, typeLabel, numberLabel, frontPhotoLabel, backPhotoLabel;
    private TextView nickView, opinionView;
    private EditText nameInput;
    private TextView numberInput;
    private ImageView frontPhotoView, backPhotoView;
    private Spinner typeSpinner;
    private CitySpinnerAdapter typeAdapter;
    private Button cancelButton, confirmButton;
    /**
     * Text of the spinner's selected entry, refreshed on every selection and sent as "idtype".
     */
    private String idType;
    private List<String> typeList;
    /**
     * App-specific external pictures directory, used as the parent of captureFile and cropFile.
     */
    private File pictureDir;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread creating the
     * activity, the main thread. Network callbacks post here so that views are only touched on
     * that thread. Message codes: 0 spinner ready, 1 submit accepted, 2 submit failed or rejected,
     * 3 record loaded.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0: //加载证件类型
                    // The adapter wraps typeList in fillTypeList order, so spinner positions 0 to
                    // 4 match the indices chosen in case 3.
                    typeAdapter = new CitySpinnerAdapter(CertificationActivity.this, typeList);
                    typeAdapter.setDropDownViewResource(R.layout.listitem_city);
                    typeSpinner.setAdapter(typeAdapter);
                    typeSpinner.setClickable(true);
                    break;
                // Accepted submit: the progress dialog is dismissed, the server message is shown
                // and the screen closes.
                case 1:
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(CertificationActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                    CertificationActivity.this.finish();
                    break;
                // Rejected or failed submit: the screen stays open so the user can correct the
                // fields and submit again.
                case 2:
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(CertificationActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //加载身份认证详情
                    try {
                        nameInput.setText(certificationData.getString("name"));
                        // Maps the stored idtype text to a spinner position by comparing it with
                        // the same five strings fillTypeList adds, in the same order. A type
                        // matching none of them leaves the current selection as it is. Message 0
                        // is queued during onCreate, before any network reply can post 3, so the
                        // adapter is already attached here.
                        if (certificationData.getString("idtype").equals("身份证"))
                            typeSpinner.setSelection(0);
                        else if (certificationData.getString("idtype").equals("港澳居民来往内地通行证"))
                            typeSpinner.setSelection(1);
                        else if (certificationData.getString("idtype").equals("台湾居民来往内地通行证"))
                            typeSpinner.setSelection(2);
                        else if (certificationData.getString("idtype").equals("外国人永久居留身份证"))
                            typeSpinner.setSelection(3);
                        else if (certificationData.getString("idtype").equals("护照"))
                            typeSpinner.setSelection(4);
                        numberInput.setText(certificationData.getString("idcard"));
                        // The stored relative path is appended to the server base to build the
                        // image address. DiskCacheStrategy.NONE skips Glide's disk cache, so a
                        // photo re-uploaded under the same path is fetched again instead of read
                        // from disk.
                        Glide.with(CertificationActivity.this)
                                .load("https://www.app-server.example/" + certificationData.getString("idcard_pic1"))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(frontPhotoView);
                        Glide.with(CertificationActivity.this)
                                .load("https://www.app-server.example/" + certificationData.getString("idcard_pic2"))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(backPhotoView);
                        // The stored paths are kept so that a resubmit without new photos sends
                        // them back unchanged and passes validateInput.
                        frontPicUrl = certificationData.getString("idcard_pic1");
                        backPicUrl = certificationData.getString("idcard_pic2");
                        // Status "0" shows a pending label, "1" lists the review log, and "2"
                        // shows the approved label, stores the status and offers to leave. Any
                        // other value leaves opinionView empty.
                        if (certificationData.getString("check_status").equals("0"))
                            opinionView.setText("待审核");
                        else if (certificationData.getString("check_status").equals("1")) {  //显示未通过原因
                            // Each check_log entry becomes one line made of the time, name, tip,
                            // reason and reviewer, ending in a newline; for example, two entries
                            // give two lines. An empty array shows nothing.
                            String temp = "";
                            JSONArray jsonArray = certificationData.getJSONArray("check_log");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                temp += jsonObject.getString("check_time") + "  " + jsonObject.getString("name") + "," +
                                        jsonObject.getString("check_tip") + ";  " + "原因：" + jsonObject.getString("check_content") + ";  " +
                                        "审核人：" + jsonObject.getString("check_name") + "\n";
                            }
                            opinionView.setText(temp);
                        } else if (certificationData.getString("check_status").equals("2")) {
                            opinionView.setText("审核通过");
                            // Replaces rz_status with the trimmed status "2", so code that reads
                            // this preference sees the approval.
                            SharedPrefsUtil.remove(CertificationActivity.this, "rz_status");
                            SharedPrefsUtil.put(CertificationActivity.this, "rz_status", certificationData.getString("check_status").trim());
                            // Both buttons dismiss the dialog and finish the screen, because an
                            // approved record offers nothing further to edit here.
                            final ConfirmDialog dialog = new ConfirmDialog(CertificationActivity.this);
                            dialog.setTitleText("恭喜您已通过实名认证，接下来您可以正常发布作品")
                                    .setCancelButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            CertificationActivity.this.finish();
                                        }
                                    })
                                    .setConfirmButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            CertificationActivity.this.finish();
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        // A missing key throws JSONException. Fields filled before the failing key
                        // keep their values, and later ones are skipped.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread started in onClick. It builds the request from the current field
     * values, and its outcome reaches the screen only through uiHandler messages.
     */
    Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", userId);
                jsonObject.put("name", nameInput.getText().toString());
                jsonObject.put("idtype", idType);
                jsonObject.put("idcard", numberInput.getText().toString());
                // A newly cropped bitmap replaces the stored path. It is compressed as PNG, where
                // the quality argument of 100 has no effect, then Base64-encoded with DEFAULT
                // flags, which add line breaks. If compression throws, the "idcard_pic1" key is
                // left out.
                if (frontBitmap == null) jsonObject.put("idcard_pic1", frontPicUrl);
                else {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        frontBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        jsonObject.put("idcard_pic1", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    } catch (Exception e) {
                    }
                }
                // Same choice for the back photo: the stored path when no new bitmap exists,
                // otherwise the Base64 PNG. If compression throws, the "idcard_pic2" key is left
                // out.
                if (backBitmap == null) jsonObject.put("idcard_pic2", backPicUrl);
                else {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        backBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        jsonObject.put("idcard_pic2", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    } catch (Exception e) {
                    }
                }
                String url = "https://www.app-server.example/?m=app&c=app_renzheng_data&a=app_update_identity";
                HttpClient.getInstance().post(url, jsonObject.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // The reply must contain string fields "code" and "message"; if either
                            // is missing, parsing throws and control passes to onFailure.
                            String res = response.body().string();
                            JSONObject jsonObject = new JSONObject(res);
                            resultCode = jsonObject.getString("code");
                            resultMessage = jsonObject.getString("message");
                            if (resultCode.equals("200"))
                                uiHandler.sendEmptyMessage(1);
                            else
                                uiHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            // Parse errors reuse onFailure, so the user sees the
                            // network-unavailable text rather than a server message.
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        // Sets a generic retry message and keeps the screen open through message
                        // 2.
                        resultMessage = "提交失败,请重试";
                        uiHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        resultMessage = "当前网络不可用,请检查网络设置";
                        uiHandler.sendEmptyMessage(2);
                    }
                });
            } catch (Exception e) {
                // A failure while building the JSON is only logged, and no handler message is sent
                // from this path.
                e.printStackTrace();
            }
        }
    };

    // 初始化组件
    private void initViews() {
        // Inflates the certification form and adds it to the container from the activity layout.
        // Every form view is looked up inside certificationView.
        certificationContainer = (LinearLayout) findViewById(R.id.linear_certification);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        certificationView = (LinearLayout) inflater.inflate(R.layout.certification, null);
        nickLabel = (TextView) certificationView.findViewById(R.id.txt_nick);
        // Colours only the first character of each label red (span 0 to 1). The same pattern is
        // repeated for the name, type, number and both photo labels.
        SpannableString colorNick = new SpannableString(nickLabel.getText());
        colorNick.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nickLabel.setText(colorNick);
        nickView = (TextView) certificationView.findViewById(R.id.txt_nick_detail);
        // Shows the nickname if it is non-empty. Otherwise it shows the phone with characters 3 to
        // 6 masked; for example, 13812345678 becomes 138****5678. This branch needs a phone number
        // of at least 7 characters.
        nickView.setText(!nickname.equals("") ? nickname : phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        nameLabel = (TextView) certificationView.findViewById(R.id.txt_name);
        SpannableString colorName = new SpannableString(nameLabel.getText());
        colorName.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameLabel.setText(colorName);
        nameInput = (EditText) certificationView.findViewById(R.id.edit_name);
        typeLabel = (TextView) certificationView.findViewById(R.id.txt_type);
        SpannableString colorType = new SpannableString(typeLabel.getText());
        colorType.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeLabel.setText(colorType);
        typeSpinner = (Spinner) certificationView.findViewById(R.id.spin_type);
        typeList = new ArrayList<>();
        // fillTypeList posts message 0, so the adapter is attached only once the main looper
        // handles that message, after onCreate returns.
        fillTypeList();
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                TextView tv = (TextView) view;
                // The value is read from the spinner rather than from pos. idType stays null until
                // the spinner reports its first selection.
                idType = typeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        numberLabel = (TextView) certificationView.findViewById(R.id.txt_number);
        SpannableString colorNumber = new SpannableString(numberLabel.getText());
        colorNumber.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberLabel.setText(colorNumber);
        // numberInput is declared as a TextView but holds this EditText, so its text is read the
        // same way in validateInput and submitTask.
        numberInput = (EditText) certificationView.findViewById(R.id.edit_number);
        frontPhotoLabel = (TextView) certificationView.findViewById(R.id.txt_photo_front);
        SpannableString colorFrontPhoto = new SpannableString(frontPhotoLabel.getText());
        colorFrontPhoto.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        frontPhotoLabel.setText(colorFrontPhoto);
        frontPhotoView = (ImageView) certificationView.findViewById(R.id.img_photo_front);
        frontPhotoView.setOnClickListener(this);
        backPhotoLabel = (TextView) certificationView.findViewById(R.id.txt_photo_back);
        SpannableString colorBackPhoto = new SpannableString(backPhotoLabel.getText());
        colorBackPhoto.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backPhotoLabel.setText(colorBackPhoto);
        backPhotoView = (ImageView) certificationView.findViewById(R.id.img_photo_back);
        backPhotoView.setOnClickListener(this);
        certificationContainer.addView(certificationView);
        cancelButton = (Button) certificationView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) certificationView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        opinionView = (TextView) certificationView.findViewById(R.id.txt_opinion_detail);
    }

    //校验输入
    private boolean validateInput() {
        // The checks run in order and only the first failure is reported; for example, an empty
        // name and an empty number show just the name message.
        boolean result = false;
        String tipText = "";
        String nameData = nameInput.getText().toString();
        String numberData = numberInput.getText().toString();
        if (TextUtils.isEmpty(nameData))
            tipText = "真实姓名不能为空";
        else if (TextUtils.isEmpty(numberData))
            tipText = "证件号码不能为空";
        else if (frontBitmap == null && frontPicUrl.equals(""))
            tipText = "认证照（正面）不能为空";
        else if (backBitmap == null && backPicUrl.equals(""))
            tipText = "认证照（反面）不能为空";
        else
            result = true;
        if (tipText.length() > 0)
            DelayedToast.show(this, tipText, 2000);
        // true only when every check passed, in which case no toast is shown.
        return result;
    }

    private void fillTypeList() {
        // This insertion order fixes the spinner positions 0 to 4 that uiHandler case 3 relies on.
        for (int i = 0; i < 5; i++) {
            if (i == 0) typeList.add("身份证");
            else if (i == 1) typeList.add("港澳居民来往内地通行证");
            else if (i == 2) typeList.add("台湾居民来往内地通行证");
            else if (i == 3) typeList.add("外国人永久居留身份证");
            else if (i == 4) typeList.add("护照");
        }
        // The adapter is built on the handler rather than inline, so the spinner is populated on a
        // later turn of the main looper.
        uiHandler.sendEmptyMessage(0);
    }

    //弹出选择图片dialog
    public void showPickImageDialog(final Activity activity) {
        // The content view is set after show(). Each button dismisses the dialog before starting
        // its capture path. The activity argument is not read.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ispickimg, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setContentView(layout);
        TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_title.setText("选择获取图片方式");
        Button photograph = (Button) layout.findViewById(R.id.btn_photograph);
        photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();
            }
        });
        Button album = (Button) layout.findViewById(R.id.btn_album);
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickFromAlbum();
            }
        });
    }

    //拍照
    private File captureFile, cropFile;
    /**
     * captureUri is where the camera writes its image; photoUri is where the crop writes its
     * output and what case 162 decodes.
     */
    private Uri captureUri, photoUri;

    /**
     * Needs both camera and write-storage permission. Without them it explains why, and on
     * confirmation requests both under code 3, which onRequestPermissionsResult resumes. The
     * camera result returns under code 161.
     */
    private void takePhoto() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionStorage != PackageManager.PERMISSION_GRANTED) {
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                    .setNoteText("摄像头：示例应用申请向您获取\"摄像头\"权限，以保证拍照上传照片头像等功能正常使用。\n" +
                            "存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(CertificationActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    })
                    .show();
            return;
        }
        if (isSdCardMounted()) {
            // Older versions pass a file Uri. From Android 7 onward a FileProvider content Uri is
            // used, because file Uris handed to other apps throw FileUriExposedException there.
            // The authority string must match the provider entry in the manifest.
            captureUri = Uri.fromFile(captureFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", captureFile); //通过FileProvider创建一个content类型的Uri
            }
            ImageUtils.openCamera(this, captureUri, 161);
        } else
            ToastUtil.show(this, "设备没有SD卡！");
    }

    //从相册添加
    private void pickFromAlbum() {
        // The album needs only read-storage permission, requested under code 4. The album result
        // returns under code 160.
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                    .setNoteText("存储：示例应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(CertificationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                        }
                    })
                    .show();
            return;
        }
        ImageUtils.openAlbum(this, 160);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 looks only at grantResults[0], the first permission requested (camera). On a
        // grant it repeats the camera launch from takePhoto.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isSdCardMounted()) {
                    captureUri = Uri.fromFile(captureFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        captureUri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", captureFile); //通过FileProvider创建一个content类型的Uri
                    }
                    ImageUtils.openCamera(this, captureUri, 161);
                } else
                    ToastUtil.show(this, "设备没有SD卡！");
            } else {  //选择禁止
                // After a denial, shouldShowRequestPermissionRationale returns false once the user
                // has blocked further prompts, so PermissionDialog is shown when either permission
                // is in that state.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionDialog.showPermissionDialog(this, "图片上传功能", "摄像头权限和读写外部权限");
                }
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageUtils.openAlbum(this, 160);
            } else {  //选择禁止
                // Same handling for the album, checking only read-storage permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionDialog.showPermissionDialog(this, "图片上传功能", "读写外部权限");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the camera, the album or the
        // crop leaves the current photos unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = null, outUri = null;
            String filename = "";
            switch (requestCode) {
                case 161: //拍照返回，进入裁剪
                    // On API 30 and above, the crop output goes to a new MediaStore image under
                    // Pictures/example_app, named with the current millisecond time. Below that it
                    // goes to cropFile. The crop uses a 1:1 aspect ratio, a 240x240 output, and
                    // result code 162.
                    filename = System.currentTimeMillis() + ".jpg";
                    if (Build.VERSION.SDK_INT >= 30) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/example_app");
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        photoUri = Uri.fromFile(cropFile);
                    }
                    uri = captureUri;
                    outUri = photoUri;
                    ImageUtils.cropImage(this, uri, outUri, 1, 1,
                            240, 240, 162);
                    break;
                case 162: //裁剪返回，显示图片
                    // The side is chosen from cropFile's name as set in onClick: only the back
                    // file name contains this substring. The bitmap is decoded from photoUri,
                    // where the crop wrote its output.
                    if (cropFile.toString().contains("crop_certification_photo_back")) {
                        backBitmap = ImageUtils.decodeUriAsBitmap(photoUri, this);
                        // Clearing Glide on the view cancels any pending load of the stored image,
                        // so that load cannot overwrite the new bitmap. The same is done for the
                        // front view.
                        Glide.with(this).clear(backPhotoView);
                        backPhotoView.setImageBitmap(backBitmap);
                    } else {
                        frontBitmap = ImageUtils.decodeUriAsBitmap(photoUri, this);
                        Glide.with(this).clear(frontPhotoView);
                        frontPhotoView.setImageBitmap(frontBitmap);
                    }
                    break;
                case 160: //相册返回，进入裁剪
                    if (isSdCardMounted()) {
                        // photoUri first points at cropFile and is replaced by a MediaStore entry
                        // on API 30 and above. The picked content Uri is turned into a file path
                        // through ImageUtils.getImagePath, then rewrapped with FileProvider on
                        // Android 7 and above before being passed to the crop.
                        photoUri = Uri.fromFile(cropFile);
                        uri = Uri.parse(ImageUtils.getImagePath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, "com.garnenia.fileprovider", new File(uri.getPath()));
                        }
                        filename = System.currentTimeMillis() + ".jpg";
                        if (Build.VERSION.SDK_INT >= 30) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/example_app");
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        outUri = photoUri;
                        ImageUtils.cropImage(this, uri, outUri, 1, 1,
                                240, 240, 162);
                    } else
                        ToastUtil.show(this, "设备没有SD卡！");
                    break;
            }
        }
    }

    /**
     * 判断sd卡是否被挂载
     *
     * @return true:sd卡已挂载, false:sd卡未挂载
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts as mounted; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                CertificationActivity.this.finish();
                break;
            case R.id.btn_confirm:
                // ClickThrottle rejects taps that come too close together, so one submit cannot
                // start two upload threads.
                if (!ClickThrottle.isRapidClick()) {
                    if (validateInput()) {
                        // The progress dialog stays up until uiHandler message 1 or 2 dismisses
                        // it.
                        ProgressDialogUtil.showProgressWithCancelable(this, " 提交信息中……", true);
                        try {
                            new Thread(submitTask).start();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                } else
                    Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_photo_front:
                // Sets the front file names before the dialog opens. These names are what case 162
                // later checks to tell the two sides apart.
                captureFile = new File(pictureDir.getPath() + "/certification_photo.jpg");
                cropFile = new File(pictureDir.getPath() + "/crop_certification_photo.jpg");
                showPickImageDialog(this);
                break;
            case R.id.img_photo_back:
                // The back names contain "crop_certification_photo_back", the substring case 162
                // tests for.
                captureFile = new File(pictureDir, "certification_photo_back.jpg");
                cropFile = new File(pictureDir, "crop_certification_photo_back.jpg");
                showPickImageDialog(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        try {
            // loginState must be JSON with an "id" field. If it is absent or not valid JSON,
            // userId stays null and string concatenation puts "null" into the load and submit
            // data.
            loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject obj = new JSONObject(loginState);
            userId = obj.getString("id");
        } catch (JSONException e) {
        }
        phone = (String) SharedPrefsUtil.get(this, "phone", "");
        nickname = (String) SharedPrefsUtil.get(this, "nickname", "");
        // Resolves the app-specific external pictures directory through the application context.
        pictureDir = new File(MyApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
        // initViews must run before loadCertification, because the handler cases write to views
        // that initViews looks up.
        initViews();
        loadCertification();
    }

    // 加载身份认证详情
    private void loadCertification() {
        // The user id is passed as a query parameter, appended without encoding.
        String url = "https://www.app-server.example/?m=app&c=app_renzheng_data&a=app_identity&uid=" + userId;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    // The record is read from the reply's "data" object. Any failure is swallowed
                    // and the form stays empty.
                    certificationData = jsonObject.getJSONObject("data");
                    uiHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                }
            }

            // Error and failure replies to the load are ignored, leaving an empty form for a first
            // submission.
            @Override
            public void onError(Response response) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Nothing extra is saved, so new bitmaps, loaded paths and the file choices for the
        // current side are not kept across recreation.
        super.onSaveInstanceState(outState);
    }
}
