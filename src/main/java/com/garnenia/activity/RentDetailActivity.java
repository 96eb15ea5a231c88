/*
 * Shows one rental vehicle. onCreate reads the rent id, sets up a two-column grid and sends an
 * HTTP request. The success callback parses the reply into rentDetail, likeList and focusImages,
 * then posts message 1 to handler. The handler builds the adapter, inflates the header with its
 * banner, text fields and click actions, binds the parsed values and refreshes the list. onResume
 * rereads the saved login state into userId, which decides whether the contact button opens the
 * contact dialog or a login prompt. HtmlImageGetter fetches pictures embedded in the description
 * HTML and redraws the text as each one arrives.
 */
package com.garnenia.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.model.Rent;
import com.garnenia.model.RentDetail;
import com.garnenia.utils.ContactDialog;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.JustifyTextView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.adapter.HeaderRecyclerAdapter;
import app.adapter.RentRecyclerAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentDetailActivity extends BaseActivity {

    /**
     * Stores the id under the key "rent_id", which onCreate reads back. Items in the
     * similar-rentals list also use this to open another instance of this screen.
     */
    public static void launch(Context context, String rentId) {
        Intent intent = new Intent(context, RentDetailActivity.class);
        intent.putExtra("rent_id", rentId);
        context.startActivity(intent);
    }

    /**
     * Null means not logged in. onResume fills it from the stored login state.
     */
    private String userId = null;

    /**
     * The id is appended to the query string without encoding. Only a successful response whose
     * body parses posts message 1. An exception there, and the error, failure and start callbacks,
     * post nothing, so the header is not built.
     */
    private void loadDetail() {
        String url = "https://www.caravan-hub.example/?m=app&c=app_zulin_data&a=app_zulin_detail&id=" + rentId;

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    rentDetail = DataParser.parseRentDetail(json);
                    likeList = rentDetail.like_list;
                    focusImages = rentDetail.focus;

                    // All three fields above are set before posting, because the handler reads
                    // each of them.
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

    RentRecyclerAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Created before loadDetail so that message 1 has a RecyclerView to attach its adapter to.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    private View headerView;
    private Banner banner;
    private List<String> focusImages;

    private TextView carName;
    private TextView websitePrice;
    private TextView hits;
    private Button contactButton;

    private TextView company;
    private TextView city;
    private LinearLayout telLayout;
    private TextView tel;
    private LinearLayout addressLayout;
    private TextView address;

    private TextView brand;
    private TextView carLevel;
    private TextView chassis;
    private TextView licensePlate;
    private TextView loadCount;
    private TextView gearbox;
    private TextView bedCount;
    private JustifyTextView introView;

    /**
     * Must run after adapter is created, since it ends by registering the header with it. The
     * parent is passed so the inflated root gets matching layout params, and attachToRoot is false
     * so the view is not added to the RecyclerView directly.
     */
    private void initHeaderView(RecyclerView parent) {

        headerView = LayoutInflater.from(this).inflate(R.layout.head_rentdetail, parent, false);

        banner = (Banner) headerView.findViewById(R.id.banner_focus);

        carName = (TextView) headerView.findViewById(R.id.txt_car_name);
        websitePrice = (TextView) headerView.findViewById(R.id.txt_website_price);
        hits = (TextView) headerView.findViewById(R.id.txt_hits);
        contactButton = (Button) headerView.findViewById(R.id.btn_contact_information);
        contactButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // userId reflects the last onResume, so logging in elsewhere and returning here
                // enables the contact dialog.
                if (userId != null) {
                    new ContactDialog(RentDetailActivity.this, rentDetail).showContactDialog();
                } else {
                    new LoginPromptDialog(RentDetailActivity.this).showLoginDialog();
                }

            }
        });

        company = (TextView) headerView.findViewById(R.id.txt_company);
        city = (TextView) headerView.findViewById(R.id.txt_city);
        telLayout = (LinearLayout) headerView.findViewById(R.id.linear_tel);
        tel = (TextView) headerView.findViewById(R.id.txt_tel);
        addressLayout = (LinearLayout) headerView.findViewById(R.id.linear_address);
        address = (TextView) headerView.findViewById(R.id.txt_address);

        brand = (TextView) headerView.findViewById(R.id.txt_car_first);
        carLevel = (TextView) headerView.findViewById(R.id.txt_car_second);
        chassis = (TextView) headerView.findViewById(R.id.txt_car_third);
        licensePlate = (TextView) headerView.findViewById(R.id.txt_car_forth);
        loadCount = (TextView) headerView.findViewById(R.id.txt_car_fifth);
        gearbox = (TextView) headerView.findViewById(R.id.txt_car_sixth);
        bedCount = (TextView) headerView.findViewById(R.id.txt_car_seventh);

        introView = (JustifyTextView) headerView.findViewById(R.id.txt_car_intro);

        adapter.setHeaderView(headerView);

    }

    private String loginState;

    /**
     * Runs each time the screen returns to the foreground, so a login or logout done in another
     * activity is picked up before the contact button is pressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty default makes the JSON parse throw, which clears userId; a stored state
            // lacking "id" also throws.
            loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject loginStateParser = new JSONObject(loginState);
            userId = loginStateParser.getString("id");
        } catch (JSONException e) {
            userId = null;
        }
    }

    private RentDetail rentDetail;


    // Builds the list and fills the header once the detail has been loaded
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Order matters here. The adapter is created and attached first. Then
                // initHeaderView runs, which needs the adapter and looks up the views. Only after
                // that are the banner and text fields below filled.
                case 1:
                    adapter = new RentRecyclerAdapter();
                    // An empty list leaves the adapter holding only the header.
                    if (likeList.size() != 0) {
                        adapter.addItems(likeList);
                    }
                    recyclerView.setAdapter(adapter);

                    initHeaderView(recyclerView);
                    adapter.setOnItemClickListener(new HeaderRecyclerAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position, Object data) {
                            // position is used directly as an index into likeList, and the chosen
                            // rental opens in a new instance of this activity.
                            Rent rent = likeList.get(position);
                            RentDetailActivity.launch(RentDetailActivity.this, rent.rId);
                        }
                    });

                    banner.setAdapter(new BannerImageAdapter<String>(focusImages) {
                        @Override
                        public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                            // Banner entries are paths joined onto the site root. Each image is
                            // sized to the screen width at a 3:2 ratio; for example, a width of
                            // 1080 gives 1080 by 720.
                            Glide.with(holder.itemView)
                                    .load("https://www.caravan-hub.example/" + data)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .placeholder(R.drawable.default_pic_32)
                                    .override(screenWidth, screenWidth * 2 / 3)
                                    .into(holder.imageView);
                        }
                    }).addBannerLifecycleObserver(RentDetailActivity.this).setIndicator(new CircleIndicator(RentDetailActivity.this));
                    banner.setIndicatorNormalColor(Color.WHITE);
                    banner.setIndicatorSelectedColor(ContextCompat.getColor(RentDetailActivity.this, R.color.theme_color));
                    // Sets both the normal and the selected indicator width to 20.
                    banner.setIndicatorWidth(20, 20);

                    carName.setText(rentDetail.s_title);
                    websitePrice.setText(rentDetail.m_value + "元/日");
                    hits.setText(rentDetail.z_hits + "人看过");
                    company.setText(rentDetail.cs_name);
                    company.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the dealer page for the company id that came with the detail.
                            DealerDetailMallActivity.start(RentDetailActivity.this, rentDetail.cs_id, "商家");
                        }
                    });

                    city.setText("所在城市：" + rentDetail.m_pname + rentDetail.m_cname);

                    // Tapping the phone row asks for confirmation before anything is dialled.
                    telLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                          final ConfirmDialog dialog = new ConfirmDialog(RentDetailActivity.this);
                          dialog.setTitleText("确定拨打咨询电话?")
                                            .setCancelButton("取消", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            }).setConfirmButton("确定", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    String phoneNumber = rentDetail.xs_tel;
                                                    try {
                                                        // ACTION_DIAL only puts the number into the dialer
                                                        // and does not place the call. Any exception, such
                                                        // as a missing dialer, is printed and otherwise
                                                        // ignored.
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + phoneNumber));
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).show();
                        }
                    });

                    tel.setText("联系方式：" + rentDetail.xs_name + "," + rentDetail.xs_tel);
                    addressLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent it = new Intent();
                            it.setAction("android.intent.action.VIEW");
                            // cs_map is parsed as a URI exactly as received. If no app can view
                            // it, ActivityNotFoundException is caught and the tap has no visible
                            // effect.
                            it.setData(Uri.parse(rentDetail.cs_map));
                            try {
                                startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    address.setText("商家地址：" + rentDetail.cs_address);

                    brand.setText("品牌名称：" + rentDetail.b_name);
                    carLevel.setText("车型级别：" + rentDetail.m_type);
                    chassis.setText("车辆底盘：" + rentDetail.m_dipan);
                    licensePlate.setText("驾驶牌照：" + rentDetail.m_paizhao);
                    loadCount.setText("核载人数：" + rentDetail.m_hezai);
                    gearbox.setText("变速箱：" + rentDetail.m_biansuxiang);
                    bedCount.setText("床位数：" + rentDetail.m_chuangwei);

                    // Each img tag in the HTML asks HtmlImageGetter for a drawable, which starts
                    // empty and is filled in later. No custom tag handler is used.
                    introView.setText(Html.fromHtml(rentDetail.m_content, Html.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(introView, RentDetailActivity.this), null));

                    // Refreshes the list so the now-filled header and the similar items are
                    // redrawn together.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };


    // Loads inline HTML images asynchronously and re-sets the text once one arrives
    public class HtmlImageGetter implements Html.ImageGetter {

        private Context context;
        private TextView textView;

        public HtmlImageGetter(TextView textView, Context context) {
            this.context = context;
            this.textView = textView;
        }

        /**
         * Returns an empty LevelListDrawable at once so fromHtml can finish without waiting. When
         * Glide delivers the bitmap, it is added as level 1 and selected. Inline images are
         * requested at the same screen-width, 3:2 size as the banner.
         */
        @Override
        public Drawable getDrawable(String source) {
            final LevelListDrawable levelListDrawable = new LevelListDrawable();
            Glide.with(context)
                    .asBitmap()
                    .load("https://www.caravan-hub.example" + source)
                    .override(screenWidth, screenWidth * 2 / 3)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (bitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                levelListDrawable.addLevel(1, 1, drawable);
                                // The top edge sits 10 pixels down. A 1080 by 720 bitmap gets
                                // bounds from (0,10) to (1080,720), a drawn height of 710.
                                levelListDrawable.setBounds(0, 10, bitmap.getWidth(), bitmap.getHeight());
                                levelListDrawable.setLevel(1);
                                textView.invalidate();
                                // Setting the same text again makes the TextView lay out its image
                                // spans anew so the new bounds take effect. Invalidate alone would
                                // only redraw with the old size.
                                textView.setText(textView.getText());
                            }
                        }
                    });

            return levelListDrawable;
        }
    }

    /**
     * Measured in onCreate before the request is sent. It sizes both the banner images and the
     * inline HTML images.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Starts empty and is replaced by the parsed list when the request succeeds.
     */
    private List<Rent> likeList = new ArrayList<Rent>();
    private Intent intent;
    private String rentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentdetail);

        screenWidth = ScreenUtils.getScreenWidth(this);

        screenHeight = ScreenUtils.getScreenHeight(this);

        intent = getIntent();
        rentId = intent.getStringExtra("rent_id");

        // Keeps the banner source non-null until loadDetail's success callback replaces it.
        focusImages = new ArrayList<String>();

        initRecyclerView();

        // Must follow initRecyclerView, because the handler attaches the adapter to recyclerView
        // when message 1 arrives.
        loadDetail();

    }

    private String placeholder = "";
}
