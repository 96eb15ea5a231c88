/*
 * Full-screen image viewer started by an Intent in one of two modes. With an "iconurl" extra it
 * shows that single image in a zoomable PhotoView and closes on a tap. Otherwise it raises the
 * storage permission dialog and builds one inflated page per image into a ChildViewPager opened at
 * "picint". The images come from a JSON array of relative paths ("allpic"), from a list of full
 * URLs ("allpicfromlist"), or from both. The download button fetches the current page's image
 * again as a Bitmap and hands it to saveBitmap. A short tap on the pager or any unconsumed touch
 * closes the viewer, and a loading dialog is shown for two seconds in both modes.
 */
package com.garnenia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnenia.R;
import com.garnenia.utils.PermissionDialog;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.ChildViewPager;
import com.garnenia.views.TitledConfirmDialog;

import app.adapter.LayoutPagerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImage extends Activity implements Serializable {
    private PhotoView photoView;
    private ChildViewPager viewPager;
    private LayoutPagerAdapter pagerAdapter;
    private List<RelativeLayout> pageLayouts;
    private Bitmap currentBitmap;
    private boolean isTapCandidate;
    private PointF downPoint = new PointF();
    private JSONArray picJsonArray;
    private ArrayList<String> picList;
    private ImageView bigIconView;
    private String currentUrl;
    private TextView indexText;
    private ImageView downloadButton;
    /**
     * Root of external storage when its state equals MEDIA_MOUNTED (compared ignoring case), else
     * the fixed path /mnt/sdcard; computed once when the class loads.
     */
    private static final String storageRoot = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    private static final String savePicDir = storageRoot + "/good/savePic";

    /**
     * Shows an explanation dialog only when the write or the read storage permission is missing;
     * if both are granted nothing happens. Cancel just closes the dialog, so the viewer still
     * opens without the permission.
     */
    private void checkStoragePermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED || storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            final TitledConfirmDialog dialog = new TitledConfirmDialog(this);
            dialog.setTitleText("权限使用说明").setNoteText("存储：星野旅行申请向您获取\"存储\"权限，" +
                    "以保证存取相册照片、下载文件、上传视频等功能正常使用。")
                    .setCancelButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).setConfirmButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Requests both permissions with request code 1. The request is
                            // asynchronous, so the rationale check on the next line runs before
                            // the user answers and reflects the state from before this request.
                            ActivityCompat.requestPermissions(ShowImage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            if (!(ActivityCompat.shouldShowRequestPermissionRationale(ShowImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                                // Reached when no rationale should be shown for write permission;
                                // opens a second dialog through PermissionDialog with a feature
                                // label and a permission label.
                                PermissionDialog.showPermissionDialog(ShowImage.this, "存取相册照片功能", "读写外部权限");

                            }
                        }
                    }).show();
        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 60 into a fixed folder under the external storage
     * root, names it by the current time in milliseconds (e.g. 12345.jpg), then registers it with
     * the MediaStore image gallery. Returns true after that insert and false if opening or writing
     * the file throws. mkdir creates only the last folder level.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xingyetravel";
        File path = new File(saveDir);
        if (!path.exists()) {
            path.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(path,fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            /*
             * 将图片保存到相册
             */
            MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            return true;
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Single-image mode: the presence of "iconurl" selects the small layout and skips the
        // permission check and the pager setup entirely.
        if (getIntent().getStringExtra("iconurl") != null) {
            setContentView(R.layout.activity_showicon);
            photoView = findViewById(R.id.bigicon);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                // A tap on the photo closes the viewer; taps outside the photo do nothing.
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }

                public void onOutsidePhotoTap() {
                }
            });
            // Glide caches the decoded resource on disk and shows the app icon until the image
            // arrives.
            Glide.with(this).load(getIntent().getStringExtra("iconurl"))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).placeholder(R.drawable.icon).into(photoView);
        } else {
            // Gallery mode starts with the storage permission dialog, which saving through the
            // download button depends on.
            checkStoragePermission();
            setContentView(R.layout.activity_showimage);
            viewPager = (ChildViewPager) findViewById(R.id.pager);
            downloadButton = findViewById(R.id.img_download);
            if (!getIntent().getSerializableExtra("allpic").equals("")) {

                String allpic = (String) getIntent().getSerializableExtra("allpic");
                try {
                    // A malformed "allpic" string is only logged here.
                    picJsonArray = new JSONArray(allpic);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Page to open first; getInt returns 0 when "picint" is absent.
                int position = getIntent().getExtras().getInt("picint");
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewPager
                        .getLayoutParams();
                // Pages are square, screen width by screen width, and this one params object is
                // shared by the pager and every page built in the loop below.
                params.width = ScreenUtils.getScreenWidth(this);
                params.height = ScreenUtils.getScreenWidth(this);
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                pageLayouts = new ArrayList<RelativeLayout>();

                // One page per array entry, each with an "n/total" label (e.g. "2/5" for index 1
                // of five) and an image loaded from the site root plus the entry's relative path.
                RelativeLayout[] viewlist = new RelativeLayout[(picJsonArray.length())];
                for (int i = 0; i < picJsonArray.length(); i++) {
                    RelativeLayout relay = (RelativeLayout) LayoutInflater.from(this).inflate(
                            R.layout.item_showimage_viewpager, null);
                    relay.setLayoutParams(params);
                    TextView txtprogress = relay.findViewById(R.id.txt_imgno);
                    txtprogress.setText((i + 1) + "/" + (picJsonArray.length()));
                    PhotoView slidephotoview = relay.findViewById(R.id.bigicon);
                    try {
                        Glide.with(this).load("https://www.xingye-travel.example//" + picJsonArray.getString(i))
                                .placeholder(R.drawable.default_pic).into(slidephotoview);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    viewlist[i] = relay;
                    pageLayouts.add(viewlist[i]);
                }

                pagerAdapter = new LayoutPagerAdapter(pageLayouts);
                viewPager.setAdapter(pagerAdapter);
                // The start page is selected only after the adapter is set, so the index refers to
                // these pages.
                viewPager.setCurrentItem(position);
                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each click loads the current page's image again as a full Bitmap through
                        // Glide rather than reading it from the displayed view. Saving and the
                        // toast happen only in the success callback, so a failed load shows no
                        // message.
                        currentBitmap=null;
                        try {
                            Glide.with(ShowImage.this).asBitmap().load("https://www.xingye-travel.example/" + picJsonArray.getString(viewPager.getCurrentItem()))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            currentBitmap=bitmap;
                                            if (currentBitmap != null) {
                                                if (saveBitmap(ShowImage.this, currentBitmap)) {
                                                    Toast.makeText(ShowImage.this, "保存完成", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(ShowImage.this, "保存失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            // The list source runs after the JSON source, not instead of it: when both extras are
            // non-empty, these pages, adapter and download listener replace the ones built above.
            if (getIntent().getStringArrayListExtra("allpicfromlist").size() != 0) {
                picList = getIntent().getStringArrayListExtra("allpicfromlist");
                int position = getIntent().getExtras().getInt("picint");
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewPager
                        .getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(this);
                params.height = ScreenUtils.getScreenWidth(this);
                viewPager.setFocusable(true);
                viewPager.setFocusableInTouchMode(true);
                viewPager.requestFocus();
                pageLayouts = new ArrayList<RelativeLayout>();

                RelativeLayout[] viewlist = new RelativeLayout[(picList.size())];
                for (int i = 0; i < picList.size(); i++) {
                    RelativeLayout relay = (RelativeLayout) LayoutInflater.from(this).inflate(
                            R.layout.item_showimage_viewpager, null);
                    relay.setLayoutParams(params);
                    // indexText, bigIconView and currentUrl are overwritten on each pass, so after
                    // the loop they hold the last page's views and URL, not those of the visible
                    // page.
                    indexText = relay.findViewById(R.id.txt_imgno);
                    indexText.setText((i + 1) + "/" + (picList.size()));
                    bigIconView = relay.findViewById(R.id.bigicon);
                    currentUrl = picList.get(i);
                    ScreenUtils.getScreenWidth(ShowImage.this);
                    Glide.with(ShowImage.this).load(currentUrl)
                            .placeholder(R.drawable.default_pic).dontAnimate()
                            .into(bigIconView);
                    viewlist[i] = relay;

                    pageLayouts.add(viewlist[i]);
                }
                // Only this mode sets the title text, taken from the "title" extra.
                TextView textView = findViewById(R.id.txt_imgtitle);
                textView.setText(getIntent().getStringExtra("title"));
                pagerAdapter = new LayoutPagerAdapter(pageLayouts);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(position);

                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        currentBitmap=null;
                        // Entries here are full URLs, so the current page index selects the URL
                        // directly with no prefix added.
                        Glide.with(ShowImage.this).asBitmap().load(picList.get(viewPager.getCurrentItem()))
                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        currentBitmap=bitmap;
                                        if (currentBitmap != null) {
                                            if (saveBitmap(ShowImage.this, currentBitmap)) {
                                                Toast.makeText(ShowImage.this, "保存完成", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(ShowImage.this, "保存失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                    }
                });

            }

            // Detects a tap on the pager: DOWN records the start point, MOVE clears the candidate
            // once the finger drifts, and UP closes the viewer if it is still a candidate.
            // Returning false leaves every event to the pager, so swiping still works.
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            System.out.println(11);
                            isTapCandidate = true;
                            downPoint.set(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            System.out.println(22);

                            // The slop is dpToPx(0), which is 0 px, so any movement at all, even 1
                            // px on either axis, ends the tap candidate.
                            if (Math.abs(event.getX() - downPoint.x) > DensityUtils.dpToPx(getBaseContext(), 0) ||
                                    Math.abs(event.getY() - downPoint.y) > DensityUtils.dpToPx(getBaseContext(), 0)) {
                                isTapCandidate = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            System.out.println(33);

                            // UP checks the distance again because no MOVE event need arrive
                            // between DOWN and UP.
                            if (isTapCandidate && (Math.abs(event.getX() - downPoint.x) <= DensityUtils.dpToPx(getBaseContext(), 0) &&
                                    Math.abs(event.getY() - downPoint.y) <= DensityUtils.dpToPx(getBaseContext(), 0))) {
                                ShowImage.this.finish();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
        // The dialog is cancelable and is dismissed by a timer after 2000 ms, whether or not any
        // image has finished loading.
        ProgressDialogUtil.showProgressWithCancelable(this, "加载中……", true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                ProgressDialogUtil.dismissProgress();

            }
        }, 2000);
    }

    /**
     * Converts dp to pixels by scaling with the display density and truncating to int; e.g. 10 dp
     * at density 2.75 gives 27.5, which becomes 27.
     */
    public static class DensityUtils {
        //dp转px
        public static int dpToPx(Context c, float f) {
            float s = c.getResources().getDisplayMetrics().density;
            return (int) (f * s + 0.0f);
        }

    }

    /**
     * Any touch the views leave unconsumed reaches the activity and closes it on the first event,
     * usually ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

}
