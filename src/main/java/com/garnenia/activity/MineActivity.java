/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, region, phone, mailing
 * region, detailed address and introduction, plus account cancellation. On start it reads phone
 * and password from shared preferences and fetches a login code. It then loads the profile and
 * hands the result to a main-thread Handler, which fills the views and attaches the profile rows.
 * Sex, region, mailing-region and avatar edits set updateType and rerun loginCodeRunnable, which
 * then routes to updatePersonRunnable instead of loading. Avatar changes go through a permission
 * check, then camera or album, then a crop step, keyed by request codes 161, 160 and 162. The
 * fields updateType, loginToken, password, userInfo and resultMessage are shared between the UI
 * thread and the network threads.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garnenia.R;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.PermissionDialog;
import com.garnenia.utils.ImageUtils;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.ToastUtil;
import com.garnenia.views.RoundImageView;
import com.garnenia.views.TitledConfirmDialog;

import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the avatar and every clickable profile row, and onClick tells
 * them apart by view id.
 */
public class MineActivity extends Activity implements View.OnClickListener {

    /**
     * mineView is inflated on its own and only added to mineLayout when the profile has loaded
     * (handler case 0), so the rows stay hidden until then.
     */
    private LinearLayout mineLayout,mineView;   //个人信息LinearLayout
    private LinearLayout iconLayout; //头像LinearLayout
    /**
     * sexLayout gets no click listener; sex is changed through sexSpinner instead.
     */
    private RelativeLayout nicknameLayout, sexLayout, regionLayout, phoneLayout, mailRegionLayout, detailAddressLayout,
        introduceLayout, logoutLayout;  //各信息RelativeLayout
    private RoundImageView iconImage; //头像
    private TextView nicknameText, regionText, phoneText, mailRegionText, detailAddressText, introduceText;//各信息文本
    private Spinner sexSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private List<String> sexList;
    private Spinner provinceSpinner, citySpinner;
    private ArrayAdapter<String> sexAdapter;
    //手机号、用户名、密码
    private String phone = null,username = null,password = null;

    /**
     * cameraUri is set before the camera opens and is read again as the crop source when result
     * 161 arrives; cropUri is the crop output that result 162 decodes, so both must keep their
     * values between results.
     */
    private Uri cameraUri,cropUri; //拍照、裁剪uri
    /**
     * All three live under the app-specific external files directory; userIconFile receives the
     * camera photo and photoFile receives the crop before Android R.
     */
    private File imageDir,userIconFile,photoFile; //图片存储文件夹及头像文件
    /**
     * Written by the network callbacks on background threads and read by handler cases 1 and 5 on
     * the main thread.
     */
    private String resultCode = "";
    private String resultMessage = "";
    HashMap<String, String> extraParams = new HashMap<String, String>(),
        extraHeaders = new HashMap<String, String>();
    /**
     * Filled by the loadDataRunnable and cancelRunnable callbacks; the handler and the phone-row
     * click read it, so it is null until the first load succeeds.
     */
    private JSONObject userInfo; //用户信息
    /**
     * Hold the values picked in the selection screens or the spinner; updatePersonRunnable reads
     * the ones that match updateType.
     */
    private String  province, city, mailProvince, mailCity, sex;
    private Intent changeIntent;
    /**
     * updateType "all" makes loginCodeRunnable load the profile; "icon", "sex", "address" or
     * "mail_region" makes it run updatePersonRunnable, which sends only the matching fields.
     */
    private String loginToken = "", updateType;
    private Boolean iconChanged = false;
    /**
     * Both are decoded from the same crop output and uploaded as hd_image and hd_image2.
     */
    private Bitmap iconBitmap, iconBitmapSecond;
    private List<String> provinceList, cityList;
    /**
     * sexInitial and cityInitial let the first selection callback pass without an upload, because
     * that callback comes from setting up the spinner, not from the user.
     */
    private Boolean sexInitial = true, cityInitial = true, initFlag = true;
    //拍照、相册
    private void requestCameraPermission() {
        //检查权限 无权限请求权限回调
        if ((ContextCompat.checkSelfPermission(
            MineActivity.this,
            android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED )||(ContextCompat. checkSelfPermission(
            MineActivity.this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED )
            ){
            // Shown when either the camera or the write-storage permission is missing; confirming
            // asks for both at once.
            TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                .setNoteText("摄像头：云途出行申请向您获取\"摄像头\"权限，以保证拍照上传照片头像等功能正常使用。\n" +
                    "存储：云途出行申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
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
                        // Request code 3 must match case 3 in onRequestPermissionsResult, which
                        // opens the camera once the grant arrives.
                        ActivityCompat.requestPermissions(
                            MineActivity.this,
                            new String[]{
                                android.Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            3);
                    }
                })
                .show();
        }
        else{
            //判定sd卡是否存在并打开相机
            if (isSdCardMounted()){
                //通过文件获取URI
                cameraUri = Uri.fromFile(userIconFile);
                //Android7.0需要使用FileProvider来获取共享URI
                if (android.os.Build.VERSION.SDK_INT >= 24){
                    cameraUri = FileProvider.getUriForFile(MineActivity.this,"com.garnenia.fileprovider",userIconFile);
                }
                // The camera writes its photo to userIconFile; the result returns with 161, and
                // onActivityResult then starts the crop.
                ImageUtils.openCamera(this,cameraUri,161);
            }else {
                ToastUtil.show(this,"设备没有SD卡！");
            }
        }
    }
    /**
     * Album access needs only read storage; when it is missing an explanation dialog leads to
     * request code 4, otherwise the album opens at once and returns with 160.
     */
    private void requestStoragePermission() {
        //检查读写外部存储卡权限
        if (ContextCompat.checkSelfPermission(MineActivity.this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            //无权限时弹框提示
            TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明")
                .setNoteText( "存储：云途出行申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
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
                        // Request code 4 pairs with case 4 in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(
                            MineActivity.this,
                            new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            4);
                    }
                })
                .show();
        } else {
            //有权限开始操作
            ImageUtils.openAlbum( this,160);
        }

    }
    /**
     * 判断设备是否有SD卡
     * @return有SD卡返回 true，没有返回false。
     */
    public static boolean isSdCardMounted(){
        // True only for the exact MEDIA_MOUNTED state; a read-only mount or a removed card gives
        // false.
        return Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        //获取手机号、用户名、密码
        phone = (String) SharedPrefsUtil.get(this, "phone", "");
        username = (String) SharedPrefsUtil.get(this, "username", "");
        // By the code's own note this value is already an MD5 hash; loadDataRunnable later
        // replaces this field with a salted hash, and updatePersonRunnable sends whatever it holds
        // at that time.
        password= (String) SharedPrefsUtil.get(this, "password", "");
        //文件夹不存在时创建
        imageDir = new File(getExternalFilesDir(null) + "/cloudtripImages");
        // mkdirs also creates missing parent folders; it must run before the camera or crop tries
        // to write into the folder.
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        // userIconFile is the camera target and photoFile the crop target used before Android R.
        userIconFile = new File(imageDir.getPath()+"/userIcon.jpg");
        photoFile = new File(imageDir.getPath()+"/crop_userIcon.jpg");
        // Views must exist before the network thread starts, because handler case 0 writes into
        // them.
        initViews();
        // The progress dialog is dismissed by handler case 0 on success or case 1 on failure.
        ProgressDialogUtil.showProgressWithCancelable(MineActivity.this, "加载中……", true);
        iconChanged = false;
        // "all" sends loginCodeRunnable on to loadDataRunnable instead of an update; iconChanged
        // is reset so no avatar edit is pending.
        updateType = "all";
        try {
            // The request runs on a new thread, and its results reach the UI only through handler
            // messages.
            new Thread(loginCodeRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initViews() {
        iconImage = (RoundImageView) findViewById(R.id.img_icon);
        iconImage.setOnClickListener(this);
        mineLayout = (LinearLayout) findViewById(R.id.linear_mine);
        iconLayout = (LinearLayout) findViewById(R.id.linear_icon);
        LayoutInflater inflater = (LayoutInflater) this.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent so it is not attached yet; handler case 0 adds it to
        // mineLayout once data is there.
        mineView = (LinearLayout) inflater.inflate(R.layout.mine,null);
        nicknameLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_nickname);
        sexLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_sex);
        regionLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_region);
        phoneLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_phonelock);
        mailRegionLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_mail_region);
        detailAddressLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_detail_address);
        introduceLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_introduce);
        logoutLayout = (RelativeLayout)mineView.findViewById(R.id.relayout_logout);
        nicknameLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        mailRegionLayout.setOnClickListener(this);
        detailAddressLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        nicknameText = (TextView)mineView.findViewById(R.id.txt1_nickname);
        sexSpinner = (Spinner)mineView.findViewById(R.id.spin_sex);
        // The list must exist before initSexList appends to it and posts the message that builds
        // the adapter.
        sexList = new ArrayList<String>();
        initSexList();
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item view is cast to TextView, so the spinner item layout must have a
                // TextView as its root.
                TextView tv = (TextView) view;
                tv.setGravity(0x05);
                // The first callback comes from installing the adapter or the initial selection
                // and is swallowed here; every later pick uploads the new sex.
                if(sexInitial){
                    sexInitial = false;
                }
                else{
                    // The selected item is "男" or "女" from sexList, and updatePersonRunnable sends
                    // it unchanged.
                    updateType = "sex";
                    sex = sexSpinner.getSelectedItem().toString();
                    try {
                        new Thread(loginCodeRunnable).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        regionText = (TextView)mineView.findViewById(R.id.txt1_region);
        phoneText = (TextView)mineView.findViewById(R.id.txt1_phonelock);
        mailRegionText = (TextView)mineView.findViewById(R.id.txt1_mail_region);
        detailAddressText = (TextView)mineView.findViewById(R.id.txt1_detail_address);
        introduceText = (TextView)mineView.findViewById(R.id.txt1_introduce);

    }
    //md5加密
    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII input.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 gives "ff"; a byte of
                // 10 gives "a", which the next step pads to "0a", keeping two hex digits per byte.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                // A 16-byte MD5 digest therefore gives a 32-character lowercase hex string.
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    //加载性别数据
    private void initSexList(){
        // Index 0 is "男" and index 1 is "女"; handler case 0 depends on this order when it maps the
        // loaded sex to a spinner position.
        for(int i = 0; i<2;i++){
            if(i == 0){
                sexList.add("男");
            }
            else{
                sexList.add("女");
            }
        }
        // Message 4 makes the handler build and install the sex adapter; the handler runs it on
        // the main looper after the current work finishes.
        Message sexMessage = new Message();
        sexMessage.what = 4;
        handler.sendMessage(sexMessage);
    }
    //选择图片获取方式对话框
    public void showPickImageDialog(Activity activity) {

        // The chooser layout is inflated with no parent and later given to the dialog.
        LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(MineActivity.this)
            .inflate(R.layout.ispickimg, null);
        Dialog mDialog = new AlertDialog.Builder(MineActivity.this)
            .create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // show() comes before setContentView because the dialog builds its default content when
        // first shown, and that would replace a layout set earlier.
        mDialog.show();
        mDialog.setContentView(mLinearLayout);
        TextView title = (TextView) mLinearLayout.findViewById(R.id.txt_title);
        title.setText("选择获取图片方式");
        Button albumButton = (Button)mLinearLayout.
            findViewById(R.id.btn_album);

        Button cameraButton = (Button)mLinearLayout.
            findViewById(R.id.btn_photograph);
        //相机
        cameraButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser closes first, then the permission check either opens the camera or
                // shows the explanation dialog.
                mDialog.dismiss();

                requestCameraPermission();
            }
        });
        //相册
        albumButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDialog.dismiss();
                requestStoragePermission();
            }
        });
    }
    //圆形图片转换
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        // diameter is the shorter side; for the 240×240 square the 1:1 crop produces, the circle
        // centred at (120,120) with radius 120 fills rectF (0,0,240,240) exactly.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int diameter = width;
        if (height < width) diameter = height;
        //生成一个新的bitmap
        Bitmap circleBitmap = bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //创建画布
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, diameter, diameter);
        // The circle is drawn first as the destination mask; with SRC_IN the bitmap drawn next
        // keeps its pixels only where this circle is opaque.
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        //选择两个图片相交部分显示  圆形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //bitmap大小为图片大小  新创建bitmap内建矩形为圆形
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return circleBitmap;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // 1001 returns the new nickname from ChangeInfoActivity; it is shown and saved to
        // preferences, but no upload is started here.
        if(requestCode == 1001){
            String info = data.getStringExtra("changeInfo");
            nicknameText.setText(info);
            try {
                // SharedPrefsUtil declares reflection exceptions, hence the three catch blocks;
                // the old key is removed before the new value is put.
                SharedPrefsUtil.remove(this,"nickname");
                SharedPrefsUtil.put(this, "nickname",info.toString().trim());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        // The pick is accepted only when the result code also equals 1003, the number onClick
        // sends to ProvinceSelectActivity as an extra.
        if (requestCode == 1003 && resultCode == 1003) {
            String pickedProvince = data.getStringExtra("province");
            String pickedCity = data.getStringExtra("city");
            province = pickedProvince;
            city = pickedCity;
            regionText.setText(pickedProvince + " " + pickedCity);
            // updateType must be set before the thread starts, because loginCodeRunnable reads it
            // when its response arrives.
            updateType = "address";
            try {
                new Thread(loginCodeRunnable).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 1004 returns the new phone number; it is saved, and the phone field is reloaded so later
        // requests use the new account.
        if(requestCode == 1004){
            String info = data.getStringExtra("changeInfo");
            try {
                SharedPrefsUtil.remove(this,"phone");
                SharedPrefsUtil.put(this, "phone",info);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            phone = (String) SharedPrefsUtil.get(this, "phone", "");
            // Keeps the first three characters and everything from index 7 on, so "13800001234"
            // shows as "138****1234"; the value needs at least seven characters.
            phoneText.setText(info.substring(0,3)+"****"+info.substring(7,info.length()));
        }
        // The introduction only updates the view; no request is sent for 1005 or for 1007 below.
        if(requestCode == 1005){
            String info = data.getStringExtra("changeInfo");
            introduceText.setText(info);

        }
        //选择邮寄区域
        if (requestCode == 1006 && resultCode == 1006) {
            String pickedProvince = data.getStringExtra("mail_province");
            String pickedCity = data.getStringExtra("mail_city");
            mailProvince = pickedProvince;
            mailCity = pickedCity;
            mailRegionText.setText(pickedProvince + " " + pickedCity);
            updateType = "mail_region";
            try {
                new Thread(loginCodeRunnable).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //更新邮寄地址
        if(requestCode == 1007){
            String info = data.getStringExtra("changeInfo");
            detailAddressText.setText(info);

        }
        // Camera, album and crop results are handled only on RESULT_OK; a cancelled step does
        // nothing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                //从相册选取照片
                case 160:
                    // Album result: the chosen image is turned into a file path, wrapped back into
                    // a URI and sent to the crop with cropUri as the output.
                    if(isSdCardMounted()){
                        //将要保存图片的路径
                        cropUri = Uri.fromFile(photoFile);
                        uri = Uri.parse(ImageUtils.getImagePath(this,data.getData()));
                        //android7.0 需要使用provider来共享path下文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            // On N and above the path is rewrapped through the FileProvider, so
                            // the crop app gets a content URI rather than a file path.
                            uri = FileProvider.getUriForFile(this,"com.garnenia.fileprovider",new File(uri.getPath()));
                        }

                        //插入文件名，将其保存到系统相册中
                        String fileName = System.currentTimeMillis() + ".jpg";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            //插入到系统相册中
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/cloudtrip");
                            // On R and above the crop output becomes a new MediaStore image under
                            // a subfolder of Pictures; insert returns the content URI that result
                            // 162 later decodes.
                            cropUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

                        }
                        //开始裁剪图片
                        ImageUtils.cropImage(this,uri,cropUri,1,1,240,320,162);
                    }else{
                        ToastUtil.show(this,"设备没有SD卡！");
                    }
                    break;
                //拍照传值
                case 161:
                    //要保存的文件名
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // cameraUri still points at the photo the camera wrote, and it becomes the
                    // crop source.
                    uri = cameraUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        //插入到系统相册中
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES+"/cloudtrip");
                        cropUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);


                    }else {
                        cropUri = Uri.fromFile(photoFile);
                    }
                    ImageUtils.cropImage(this,uri,cropUri,1,1,240,320,162);

                    break;
                //剪切图片
                case 162:
                    // Both bitmaps are decoded separately from the same crop output;
                    // updatePersonRunnable uploads the first as hd_image and the second as
                    // hd_image2.
                    iconBitmapSecond  = ImageUtils.decodeUriAsBitmap(cropUri,this);
                    iconBitmap = ImageUtils.decodeUriAsBitmap(cropUri,this);
                    // A null decode means the crop produced nothing readable, so no upload starts
                    // and the avatar keeps its old image.
                    if (iconBitmap != null) {
                        iconChanged = true;
                        updateType = "icon";
                        try {
                            new Thread(loginCodeRunnable).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The round preview appears right away, without waiting for the upload
                        // response.
                        iconImage.setImageBitmap(toCircleBitmap(iconBitmap));
                    }
                    break;
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            //摄像头及存储权限
            case 3:
                // Only the first entry, the camera grant, is checked before the camera opens.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    cameraUri = Uri.fromFile(userIconFile);
                    if (Build.VERSION.SDK_INT >= 24){
                        cameraUri = FileProvider.getUriForFile(this,"com.garnenia.fileprovider",userIconFile);
                    }
                    ImageUtils.openCamera(this,cameraUri,161);
                }
                else {
                    // shouldShowRequestPermissionRationale returns false after a "don't ask again"
                    // denial, and then a dialog points the user to the system settings instead.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    )||!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionDialog.showPermissionDialog(this, "头像上传功能", "摄像头权限和读写外部权限");
                    }
                }
                break;
            //存储权限
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ImageUtils.openAlbum(this,160);
                }else {
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionDialog.showPermissionDialog(this, "头像上传功能", "读写外部权限");
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View view) {
        // Most rows reuse ChangeInfoActivity with "key" as the screen title and "value" as the
        // current text; the region rows replace this intent with ProvinceSelectActivity.
        changeIntent = new Intent(this, ChangeInfoActivity.class);
        switch (view.getId()){
            //头像更换
            case R.id.img_icon:
                showPickImageDialog(this);
                break;
            //昵称更换
            case R.id.relayout_nickname:
                changeIntent.putExtra("key","昵称");
                changeIntent.putExtra("value",nicknameText.getText().toString());
                startActivityForResult(changeIntent,1001);
                break;
            //地址更换，从province页面回调
            case R.id.relayout_region:

                changeIntent = new Intent(this, ProvinceSelectActivity.class);
                // The request code is also sent as an extra; onActivityResult accepts the pick
                // only when the returned result code equals it.
                int requestCode1 = 1003;
                changeIntent.putExtra("requestCode", requestCode1);
                startActivityForResult(changeIntent, requestCode1);
                break;
            //手机号更换
            case R.id.relayout_phonelock:
                changeIntent.putExtra("key","手机绑定");
                try {
                    // The current number comes from the loaded profile's "tel" field, not from the
                    // masked text in the view.
                    changeIntent.putExtra("value",userInfo.getString("tel"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(changeIntent,1004);
                break;
            //邮寄地址区域选择
            case R.id.relayout_mail_region:
                changeIntent = new Intent(this, ProvinceSelectActivity.class);
                int requestCode = 1006;
                changeIntent.putExtra("requestCode", requestCode);
                startActivityForResult(changeIntent, requestCode);
                break;
            //邮寄地址修改
            case R.id.relayout_detail_address:
                changeIntent.putExtra("key","详细地址");
                changeIntent.putExtra("value",detailAddressText.getText().toString());
                startActivityForResult(changeIntent,1007);
                break;
            //个人介绍修改
            case R.id.relayout_introduce:
                changeIntent.putExtra("key","介绍");
                changeIntent.putExtra("value",introduceText.getText().toString());
                startActivityForResult(changeIntent,1005);
                break;
            //注销账户
            case R.id.relayout_logout:
                // Confirmation dialog for cancelling the account, built the same way as the image
                // chooser: shown first, then given the custom layout.
                LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(MineActivity.this)
                    .inflate(R.layout.islogout, null);
                Dialog mDialog = new AlertDialog.Builder(MineActivity.this)
                    .create();
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
                mDialog.setContentView(mLinearLayout);
                TextView title = (TextView) mLinearLayout.findViewById(R.id.txt_title);
                title.setText("确定注销用户信息吗?");
                TextView content = (TextView)mLinearLayout.findViewById(R.id.txt_content);
                content.setText("账户注销是不可逆的操作，一旦注销，将彻底删除您的账号信息，包括用户名、绑定的手机号等信息。账户注销后信息无法恢复，请谨慎操作！");
                Button btExit = (Button)mLinearLayout.
                    findViewById(R.id.btn_confirm);
                Button cancelButton = (Button)mLinearLayout.
                    findViewById(R.id.btn_cancel);
                cancelButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mDialog.dismiss();
                    }
                });
                btExit.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        try {
                            // Cancellation runs on a background thread; cancelRunnable clears the
                            // stored login data and closes the screen when the server answers
                            // "200".
                            new Thread(cancelRunnable).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;

        }
    }
    //动态刷新数据
    private Handler handler = new Handler() {
        // The handler is created during field setup on the main thread, so its messages run on the
        // UI thread: 0 shows the loaded profile, 1 dismisses progress and shows an error, 2 and 3
        // fill the province and city spinners, 4 installs the sex adapter and 5 shows the server
        // message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //初次加载
                case 0:
                    ProgressDialogUtil.dismissProgress();
                    iconImage.setVisibility(View.VISIBLE);
                    //加载数据
                    try {
                        // An empty hd_image means no avatar, so the bitmap in msg.obj is applied
                        // only when a path exists.
                        if (!userInfo.getString("hd_image").toString().equals("")) {
                            iconImage.setImageBitmap((Bitmap)msg.obj);
                        }
                        nicknameText.setText(userInfo.getString("nickname"));
                        // "男" selects position 0 and anything else position 1, matching the order
                        // built in initSexList.
                        if(userInfo.getString("sex").equals("男")) sexSpinner.setSelection(0);
                        else sexSpinner.setSelection(1);
                        regionText.setText(userInfo.getString("province") + " " + userInfo.getString("city"));
                        phoneText.setText(userInfo.getString("tel").substring(0, 3) + "****" + userInfo.getString("tel").substring(7, userInfo.getString("tel").length()));
                        mailRegionText.setText(userInfo.getString("mail_province") + " " + userInfo.getString("mail_city"));
                        detailAddressText.setText(userInfo.getString("mail_address"));
                        introduceText.setText(userInfo.getString("content"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The profile rows become visible only here, after all the text has been
                    // filled in.
                    mineLayout.addView(mineView);

                    break;
                case 1:
                    // Dismisses the loading dialog and shows resultMessage, which the failing
                    // callback set before sending this message.
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(MineActivity.this,  resultMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    spinnerAdapter = new ArrayAdapter<String>(MineActivity.this, R.layout.spinner_item_text_black, provinceList);
                    spinnerAdapter.setDropDownViewResource(R.layout.listitem_city);
                    provinceSpinner.setAdapter(spinnerAdapter);
                    provinceSpinner.setClickable(true);

                    break;
                case 3:
                    spinnerAdapter = new ArrayAdapter<String>(MineActivity.this, R.layout.spinner_item_text_black, cityList);
                    spinnerAdapter.setDropDownViewResource(R.layout.listitem_city);
                    citySpinner.setAdapter(spinnerAdapter);
                    citySpinner.setClickable(true);
                    // On the first city list the user's saved city is selected without an upload;
                    // any later city list sends an "address" update.
                    if(cityInitial){
                        try{
                            for(int i = 0;i< cityList.size();i++){
                                if(userInfo.getString("city").equals(cityList.get(i))){
                                    citySpinner.setSelection(i, true);
                                    break;
                                }
                            }
                        }
                        catch(JSONException e ){
                        }
                        cityInitial = false;
                    }
                    else{
                        updateType = "address";
                        try {
                            new Thread(loginCodeRunnable).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 4:
                    // Uses the list built by initSexList; the sex spinner cannot be used until
                    // this message has run.
                    sexAdapter = new ArrayAdapter<String>(MineActivity.this, R.layout.spinner_item_none,sexList);
                    sexAdapter.setDropDownViewResource(R.layout.listitem_city);
                    sexSpinner.setAdapter(sexAdapter);
                    sexSpinner.setClickable(true);

                    break;
                case 5:
                    // Unlike case 1, this leaves the progress dialog alone; it only reports the
                    // server's message after an update.
                    Toast.makeText(MineActivity.this,  resultMessage, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    //修改资料
    Runnable updatePersonRunnable = new Runnable() {
        // Sends the old credentials plus a newPersonMessage holding only the fields for the
        // current updateType; any other type sends an empty newPersonMessage.
        @Override
        public void run() {

            // These locals hide the extraParams field of the same name; only the JSON built here
            // is sent.
            JSONObject extraParams = new JSONObject(), newPersonMessage = new JSONObject(), oldPersonMessage = new JSONObject();
            try {

                // CustomAccount is added only when NetworkUtils accepts the phone as a phone
                // number; otherwise the old credentials carry just the password.
                if(NetworkUtils.isPhoneNumber(phone.trim())){
                    oldPersonMessage.put("CustomAccount",phone);
                }
                // After the first load this field holds md5(saved password + the first login
                // code), not a hash made with the login code fetched for this update.
                oldPersonMessage.put("CustomPwd",password);
                if(updateType.equals("icon")){
                    try{
                        ByteArrayOutputStream baos = null;
                        Bitmap bitmap = iconBitmap;
                        baos= new java.io.ByteArrayOutputStream();
                        // PNG is lossless, so the quality 100 is ignored; Base64.DEFAULT adds line
                        // breaks, which the JSON string keeps.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        newPersonMessage.put("hd_image",Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    }catch (Exception e){
                    }
                    try{
                        ByteArrayOutputStream baos = null;
                        Bitmap bitmap = iconBitmapSecond;
                        baos= new java.io.ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        newPersonMessage.put("hd_image2",Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    }catch (Exception e){
                    }
                }
                else if(updateType.equals("sex")){
                    newPersonMessage.put("sex",sex);
                }
                else if(updateType.equals("address")){
                    newPersonMessage.put("province",province);
                    newPersonMessage.put("city",city);
                }
                else if(updateType.equals("mail_region")){
                    newPersonMessage.put("mail_province",mailProvince);
                    newPersonMessage.put("mail_city",mailCity);
                }

                // The body has the shape {"newPersonMessage":{...},"oldPersonMessage":{...}}.
                extraParams.put("newPersonMessage", newPersonMessage);
                extraParams.put("oldPersonMessage", oldPersonMessage);

                HttpClient.getInstance().post("https://www.cloudtrip.example/?m=app&c=app_my_data&a=app_update_per_data", extraParams.toString(),
                    new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        try {

                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            resultCode = jsonObject.getString("code");
                            resultMessage = jsonObject.getString("message");
                            // A successful avatar update saves the server's "data" as iconData and
                            // shows no toast; every other outcome, including a failed avatar
                            // upload, posts message 5 with the server text.
                            if(updateType.equals("icon") && "200".equals(resultCode)){
                                String iconData = jsonObject.getString("data");
                                SharedPrefsUtil.remove(MineActivity.this,"iconData");
                                SharedPrefsUtil.put(MineActivity.this, "iconData",iconData);
                            }
                            else{
                                handler.obtainMessage(5, resultMessage).sendToTarget();
                            }

                        } catch (Exception e) {
                            // A body that fails to parse is reported through the same
                            // network-error path.
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception exception) {
                        // Every failure shows the same network message, whatever the real cause
                        // was.
                        resultMessage = "当前网络不可用,请检查网络设置";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Response response) {
                        // An error response has no exception to pass, so null goes to onFailure.
                        onFailure(response.request(), null);
                    }

                    @Override
                    public void onStart(Request request) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //获取登录码，成功后加载或修改资料
    Runnable loginCodeRunnable = new Runnable() {
        // Fetches a one-time login code for the stored phone, then chains to either loading or
        // updating based on updateType.
        @Override
        public void run() {

            JSONObject extraParams = new JSONObject();
            try {
                // This endpoint takes the account under the key "CustomAccount1", unlike the
                // "CustomAccount" used by the other requests.
                extraParams.put("CustomAccount1", phone);

                HttpClient.getInstance().post("https://www.cloudtrip.example/?m=app&c=app_my_data&a=app_login_code", extraParams.toString(),
                    new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        try {

                            String result = response.body().string();

                            JSONObject jsonObject = new JSONObject(result);
                            // The code is compared as the string "200"; any other value shows the
                            // server message through handler case 1.
                            if(jsonObject.getString("code").equals("200")){
                                // The token is stored before the next thread starts, because
                                // loadDataRunnable mixes it into the password hash.
                                loginToken = jsonObject.getString("data");
                                // "all" is set only in onCreate, so every later call goes to
                                // updatePersonRunnable.
                                if(updateType.equals("all")){
                                    try{
                                        new Thread(loadDataRunnable).start();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }else{
                                    try{
                                        new Thread(updatePersonRunnable).start();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            }else{
                                resultMessage = jsonObject.getString("message");
                                handler.sendEmptyMessage(1);
                            }


                        } catch (Exception e) {
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception exception) {
                        resultMessage = "当前网络不可用,请检查网络设置";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Response response) {
                        onFailure(response.request(), null);
                    }

                    @Override
                    public void onStart(Request request) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //加载数据
    Runnable loadDataRunnable = new Runnable() {
        // Logs in with the salted password hash and stores the returned profile, then downloads
        // the avatar before telling the UI to render.
        @Override
        public void run() {

            JSONObject extraParams = new JSONObject();
            try {
                if(NetworkUtils.isPhoneNumber(phone.trim())){
                    extraParams.put("CustomAccount", phone);
                }
                //存的密码已是md5，拼接登录码后再md5
                password = md5(password+loginToken);
                extraParams.put("CustomPwd", password);


                HttpClient.getInstance().post("https://www.cloudtrip.example/?m=app&c=app_my_data&a=app_per_data", extraParams.toString(),
                    new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        try {

                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            resultCode = jsonObject.getString("code");
                            resultMessage = jsonObject.getString("message");
                            // "data" must be a JSON object; any other type throws and ends in the
                            // network-error message.
                            userInfo = (JSONObject) jsonObject.get("data");
                            // The avatar is downloaded on its own thread; message 0 is sent after
                            // the download, or without a bitmap when it has no avatar path.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Message message = new Message();
                                        if (!userInfo.getString("hd_image").toString().equals("")) {
                                            // hd_image holds a path that is appended to the
                                            // server's base address; HttpClient.route then gives
                                            // the URL that is actually opened.
                                            String iconUrl = "https://www.cloudtrip.example" + userInfo.getString("hd_image");
                                            URL url = new URL(HttpClient.route(iconUrl));
                                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                            // A connect timeout of 0 means the connection waits
                                            // without limit.
                                            con.setConnectTimeout(0);
                                            con.setDoInput(true);
                                            con.connect();
                                            InputStream is = con.getInputStream();
                                            // decodeStream returns null for data it cannot decode,
                                            // and case 0 then sets a null image.
                                            Bitmap myBitmap = BitmapFactory.decodeStream(is);
                                            is.close();
                                            message.obj = myBitmap;
                                        }
                                        message.what = 0;
                                        handler.sendMessage(message);


                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // The profile is shown without the avatar that could not be fetched.
                                        handler.sendEmptyMessage(0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                        } catch (Exception e) {
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception exception) {
                        resultMessage = "当前网络不可用,请检查网络设置";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Response response) {
                        onFailure(response.request(), null);
                    }

                    @Override
                    public void onStart(Request request) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //注销
    Runnable cancelRunnable = new Runnable() {
        // Asks the server to delete the account for the stored phone number; only a "200" reply
        // clears local state.
        @Override
        public void run() {

            JSONObject extraParams = new JSONObject();
            try {
                // The account is identified by the phone number alone, under the key "tel".
                extraParams.put("tel", phone);
                HttpClient.getInstance().post("https://www.cloudtrip.example/?m=app&c=app_my_data&a=app_cancel", extraParams.toString(),
                    new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(Response response) {
                            try {

                                String result = response.body().string();
                                JSONObject jsonObject = new JSONObject(result);
                                resultCode = jsonObject.getString("code");
                                resultMessage = jsonObject.getString("message");
                                userInfo = (JSONObject) jsonObject.get("data");
                                // On success every stored login and profile key is removed, so no
                                // saved login data remains once this screen closes.
                                if(("200").equals(resultCode)){
                                    try {
                                        SharedPrefsUtil.remove(MineActivity.this,"loginState");
                                        SharedPrefsUtil.remove(MineActivity.this,"iconString");
                                        SharedPrefsUtil.remove(MineActivity.this,"phone");
                                        SharedPrefsUtil.remove(MineActivity.this,"password");
                                        SharedPrefsUtil.remove(MineActivity.this,"icon");
                                        SharedPrefsUtil.remove(MineActivity.this,"nickname");
                                        SharedPrefsUtil.remove(MineActivity.this,"username");
                                        SharedPrefsUtil.remove(MineActivity.this,"iconData");
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                    // finish() closes this screen after the stored data has been
                                    // removed.
                                    finish();
                                }
                                else{
                                    Toast.makeText(MineActivity.this,  resultMessage, Toast.LENGTH_SHORT).show();

                                }

                            } catch (Exception e) {

                            }
                        }

                        // Network failures and error responses produce no message here, so a
                        // failed cancellation leaves the screen as it was.
                        @Override
                        public void onFailure(Request request, Exception exception) {

                        }

                        @Override
                        public void onError(Response response) {

                        }

                        @Override
                        public void onStart(Request request) {

                        }
                    });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
