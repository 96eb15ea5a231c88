/*
 * Shows one car listing from the mall. onCreate reads the car id and category from the launch
 * intent, sets up a two-column grid and requests the car's detail from the server. The HTTP
 * callback parses the reply into carDetail, the linked cars and the focus pictures, then sends
 * message 1 to the handler. The handler builds the adapter, inflates the header through
 * initHeadView, and fills in the banner, prices, spec rows, HTML introduction, dealer contacts and
 * picture column. onResume refreshes the user id that the deposit button checks, and
 * HtmlImageGetter fills in the introduction's pictures after the text is shown.
 */
package com.garnenia.activity;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.model.CarDetail_mall;
import com.garnenia.model.CarDetail_mall_link_list;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.FitXYTransformation;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.JustifyTextView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.adapter.HeaderRecyclerAdapter;
import app.adapter.MallLinkAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailMallActivity extends BaseActivity {

    /**
     * Kept from onCreate only to read the "car_id" and "catid" extras.
     */
    private Intent intent;

    private RecyclerView recyclerView;
    private MallLinkAdapter adapter;

    /**
     * Id of the car being shown; it is sent in the detail request and to the ask-price page.
     */
    private String carId;
    /**
     * Category from the intent: 1 selects the first layout, order type "xinche" and request
     * catid=1; any other value selects the second layout, "ershouche" and catid=2.
     */
    private int catId;

    private int screenWidth;
    private int screenHeight;
    private List<String> focusPics;

    private View headView;
    private Banner banner;
    private TextView carNameView;
    private TextView hitsView;
    private TextView priceView;
    private TextView originalPriceView;
    private Button dingjinButton;
    private Button askPriceButton;
    private TextView companyView;
    private TextView cityView;
    private LinearLayout telLayout;
    private TextView telView;
    private LinearLayout addressLayout;
    private TextView addressView;
    private TextView carFirstView;
    private TextView carSecondView;
    private TextView carThirdView;
    private TextView carForthView;
    private TextView carFifthView;
    private TextView carSixthView;
    private TextView carSeventhView;
    private TextView carIntroTitleView;
    private JustifyTextView carIntroText;
    private LinearLayout picLayout;
    private CarDetail_mall carDetail;
    /**
     * Starts as an empty list so its size can be read before the load, and is replaced by the
     * parsed link_list when the reply arrives.
     */
    private List<CarDetail_mall_link_list> linkList = new ArrayList<>();
    /**
     * Stays "" until the detail loads, so the ask-price page gets an empty title if it is opened
     * earlier.
     */
    private String title = "";
    private String loginJson;
    /**
     * Null means not logged in; onResume sets it from the stored login JSON.
     */
    private String userId = null;

    /**
     * Opens this page for a car; the extra keys "car_id" and "catid" must match the ones onCreate
     * reads.
     */
    public static void launch(Context context, String carId, int catid) {
        Intent catIntent = new Intent(context, CarDetailMallActivity.class);
        catIntent.putExtra("car_id", carId);
        catIntent.putExtra("catid", catid);
        context.startActivity(catIntent);
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper; posting to it
     * moves the view work out of the HTTP callback and onto the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The order here matters. The adapter must exist before initHeadView, because
            // initHeadView calls adapter.setHeaderView, and every header view field stays null
            // until initHeadView has run. A page already left loads no pictures (Glide refuses a
            // destroyed activity).
            if (msg.what == 1 && !isDestroyed()) {
                adapter = new MallLinkAdapter();
                if (linkList.size() != 0) {
                    adapter.addItems(linkList);
                }
                recyclerView.setAdapter(adapter);
                initHeadView(recyclerView);

                adapter.setOnItemClickListener(new HeaderRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object data) {
                        // The click position is used as an index into linkList, the same list that
                        // was handed to the adapter.
                        String linkId = linkList.get(position).mId;
                        // Opens another instance of this page for the linked car, keeping the
                        // current category, so it stacks on top of this one.
                        CarDetailMallActivity.launch(CarDetailMallActivity.this, linkId, catId);
                    }
                });

                banner.setAdapter(new BannerImageAdapter<String>(focusPics) {
                    @Override
                    public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                        // Each slide is decoded at screen width by two thirds of it; for example,
                        // a 1080 px wide screen gives 1080 x 720.
                        Glide.with(holder.itemView).load("https://www.rvmarket.example/" + data).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.drawable.default_pic_32).override(screenWidth, screenWidth * 2 / 3)
                                .into(holder.imageView);
                    }
                }).addBannerLifecycleObserver(CarDetailMallActivity.this).setIndicator(new CircleIndicator(CarDetailMallActivity.this));
                banner.setIndicatorNormalColor(Color.WHITE);
                banner.setIndicatorSelectedColor(ContextCompat.getColor(CarDetailMallActivity.this, R.color.theme_color));
                banner.setIndicatorWidth(20, 20);

                // The header shows s_title, and uses m_name only when s_title is empty.
                carNameView.setText(NetworkUtils.isEmpty(carDetail.s_title) ? carDetail.m_name : carDetail.s_title);
                hitsView.setText(carDetail.z_hits + "人看过");

                // Category 1 fills five spec rows (brand, class, chassis, emission standard,
                // size), hides rows six and seven and shows no original price. In both branches a
                // row whose value equals "暂无" is hidden rather than filled, and no code here makes
                // a hidden row visible again.
                if (catId == 1) {
                    priceView.setText("售价：" + carDetail.m_value + "万");
                    originalPriceView.setVisibility(View.GONE);
                    if (carDetail.b_name.equals("暂无")) {
                        carFirstView.setVisibility(View.GONE);
                    } else {
                        carFirstView.setText("品牌名称： " + carDetail.b_name);
                    }

                    if (carDetail.m_type.equals("暂无")) {
                        carSecondView.setVisibility(View.GONE);
                    } else {
                        carSecondView.setText("车型级别： " + carDetail.m_type);
                    }

                    if (carDetail.m_dipan.equals("暂无")) {
                        carThirdView.setVisibility(View.GONE);
                    } else {
                        carThirdView.setText("车辆底盘： " + carDetail.m_dipan);
                    }

                    if (carDetail.m_level.equals("暂无")) {
                        carForthView.setVisibility(View.GONE);
                    } else {
                        carForthView.setText("排放标准： " + carDetail.m_level);
                    }

                    if (carDetail.m_chicun.equals("暂无")) {
                        carFifthView.setVisibility(View.GONE);
                    } else {
                        carFifthView.setText("全车尺寸： " + carDetail.m_chicun);
                    }

                    carSixthView.setVisibility(View.GONE);
                    carSeventhView.setVisibility(View.GONE);
                } else {
                    // Other categories show the original price as well and fill all seven rows,
                    // with mileage, emission standard, registration date and transfer count ahead
                    // of brand, class and chassis.
                    priceView.setText("售价：" + carDetail.m_value + "万");
                    originalPriceView.setVisibility(View.VISIBLE);
                    SpannableString spannableString = new SpannableString("原价：" + carDetail.m_price + "万");
                    // The strike covers the whole string, label included; for example, m_price
                    // "25" gives "原价：25万" with a span from 0 to 7.
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    originalPriceView.setText(spannableString);

                    if (carDetail.m_mileage.equals("暂无")) {
                        carFirstView.setVisibility(View.GONE);
                    } else {
                        carFirstView.setText("行驶里程： " + carDetail.m_mileage);
                    }

                    if (carDetail.m_level.equals("暂无")) {
                        carSecondView.setVisibility(View.GONE);
                    } else {
                        carSecondView.setText("排放标准： " + carDetail.m_level);
                    }

                    if (carDetail.m_date.equals("暂无")) {
                        carThirdView.setVisibility(View.GONE);
                    } else {
                        carThirdView.setText("上牌时间： " + carDetail.m_date);
                    }

                    if (carDetail.m_times.equals("暂无")) {
                        carForthView.setVisibility(View.GONE);
                    } else {
                        carForthView.setText("过户次数： " + carDetail.m_times + "次");
                    }

                    if (carDetail.b_name.equals("暂无")) {
                        carFifthView.setVisibility(View.GONE);
                    } else {
                        carFifthView.setText("品牌名称： " + carDetail.b_name);
                    }

                    if (carDetail.m_type.equals("暂无")) {
                        carSixthView.setVisibility(View.GONE);
                    } else {
                        carSixthView.setText("车型级别： " + carDetail.m_type);
                    }

                    if (!carDetail.m_dipan.equals("暂无")) {
                        carSeventhView.setText("车辆底盘： " + carDetail.m_dipan);
                    } else {
                        carSeventhView.setVisibility(View.GONE);
                    }
                }


                carIntroTitleView.setVisibility(View.VISIBLE);
                carIntroText.setVisibility(View.VISIBLE);

                // Flags 0 give legacy HTML parsing. Each img tag asks HtmlImageGetter for a
                // drawable, which stays empty until its picture arrives.
                carIntroText.setText(Html.fromHtml(carDetail.m_content, 0, new HtmlImageGetter(carIntroText, CarDetailMallActivity.this), null));

                companyView.setText(carDetail.cs_name);
                companyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dealer page for this car's cs_id.
                        DealerDetailMallActivity.start(CarDetailMallActivity.this, carDetail.cs_id, "商家");
                    }
                });

                cityView.setText("所在城市：" + carDetail.p_name);

                telLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm handler closes the dialog before dialing. ACTION_DIAL only
                        // fills in the dialer, and any failure to start it is printed and not
                        // shown to the user.
                        ConfirmDialog dialog = new ConfirmDialog(CarDetailMallActivity.this);
                        dialog.setTitleText("确定拨打咨询电话?")
                                .setCancelButton("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }).setConfirmButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                String phone = carDetail.lx_tel;
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    }
                });

                telView.setText("联系方式：" + carDetail.lx_name + "," + carDetail.lx_tel);

                addressLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // cs_map is used unchanged as the URI to view. If no app can open it, the
                        // exception is caught and the tap does nothing.
                        Uri content_url = Uri.parse(carDetail.cs_map);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                addressView.setText("商家地址：" + carDetail.cs_address);

                // One ImageView is added per focus picture, below the header text, in list order.
                // When the list is empty the column stays blank.
                for (int i = 0; i < focusPics.size(); i++) {
                    ImageView imgView = new ImageView(CarDetailMallActivity.this);

                    // The later diskCacheStrategy(ALL) call replaces the RESOURCE setting given
                    // earlier in the same chain.
                    Glide.with(CarDetailMallActivity.this).load("https://www.rvmarket.example/" + focusPics.get(i)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.default_pic_32).override(screenWidth, screenWidth * 2 / 3)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imgView);

                    imgView.setAdjustViewBounds(true);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins are in pixels: 5 above and 10 below each picture.
                    lp.setMargins(0, 5, 0, 10);
                    imgView.setLayoutParams(lp);

                    picLayout.addView(imgView);
                }
            }
        }
    };

    /**
     * The two URLs differ only in the catid value, so any category other than 1 is requested as
     * catid=2. carId is appended as it is.
     */
    private void loadCarDetail() {
        String url;
        if (catId == 1) {
            url = "https://www.rvmarket.example/?m=app&c=app_mall_data&a=app_model_detail&catid=1&id=" + carId;
        } else {
            url = "https://www.rvmarket.example/?m=app&c=app_mall_data&a=app_model_detail&catid=2&id=" + carId;
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // The body is read here, on the callback's thread, because string() blocks
                    // until the whole reply has arrived.
                    String responString = response.body().string();

                    carDetail = DataParser.parseCarDetail(responString);

                    linkList = carDetail.link_list;
                    focusPics = carDetail.focus;
                    title = carDetail.s_title;
                    // The parsed fields are assigned before the message is sent, so the handler
                    // sees carDetail, linkList, focusPics and title already set.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }

        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns; only the layout manager is set here, and the adapter is attached later by
        // the handler.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initHeadView(RecyclerView recyclerView) {
        // Inflating with the RecyclerView as parent but without attaching gives the header layout
        // params suited to that parent; adapter.setHeaderView adds it at the end of this method.
        headView = LayoutInflater.from(this).inflate(R.layout.head_cardetailmall, recyclerView, false);
        banner = (Banner) headView.findViewById(R.id.banner_focus);
        carNameView = (TextView) headView.findViewById(R.id.txt_car_name);
        hitsView = (TextView) headView.findViewById(R.id.txt_hits);
        priceView = (TextView) headView.findViewById(R.id.txt_website_price);
        originalPriceView = (TextView) headView.findViewById(R.id.txt_original_price);
        dingjinButton = (Button) headView.findViewById(R.id.btn_dingjin);
        dingjinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user id, tapping shows the login prompt. After login, onResume sets
                // userId, so the next tap places the order.
                if (userId != null) {
                    if (catId == 1) {
                        // When m_name is empty, s_title is sent as the order title. This is the
                        // reverse of the header, which prefers s_title. The first focus picture is
                        // passed as the thumbnail, or none when the car has no focus pictures.
                        if (TextUtils.isEmpty(carDetail.m_name)) {
                            // The arguments are dealer name, thumbnail, title, price, deposit,
                            // user id, dealer id, car id, order type and a final empty string.
                            CarOrderActivity.start(CarDetailMallActivity.this, carDetail.cs_name, (focusPics.isEmpty() ? "" : focusPics.get(0)), carDetail.s_title,
                                    carDetail.m_value, carDetail.m_dingjin, userId, carDetail.cs_id, carDetail.mId, "xinche", "");
                        } else {
                            CarOrderActivity.start(CarDetailMallActivity.this, carDetail.cs_name, (focusPics.isEmpty() ? "" : focusPics.get(0)), carDetail.m_name,
                                    carDetail.m_value, carDetail.m_dingjin, userId, carDetail.cs_id, carDetail.mId, "xinche", "");
                        }
                    } else {
                        if (TextUtils.isEmpty(carDetail.m_name)) {
                            CarOrderActivity.start(CarDetailMallActivity.this, carDetail.cs_name, (focusPics.isEmpty() ? "" : focusPics.get(0)), carDetail.s_title,
                                    carDetail.m_value, carDetail.m_dingjin, userId, carDetail.cs_id, carDetail.mId, "ershouche", "");

                        } else {
                            CarOrderActivity.start(CarDetailMallActivity.this, carDetail.cs_name, (focusPics.isEmpty() ? "" : focusPics.get(0)), carDetail.m_name,
                                    carDetail.m_value, carDetail.m_dingjin ,userId, carDetail.cs_id, carDetail.mId, "ershouche", "");
                        }
                    }
                }else {
                    new LoginPromptDialog(CarDetailMallActivity.this).showLoginDialog();
                }
            }
        });

        askPriceButton = (Button) headView.findViewById(R.id.btn_AskForPrice);
        askPriceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only checks connectivity before opening the ask-price page with the current car
                // id, title and category.
                if (NetworkUtils.isNetworkAvailable(CarDetailMallActivity.this)) {
                    AskForPriceActivity.start(CarDetailMallActivity.this, carId, title,catId);
                } else {
                    Toast.makeText(CarDetailMallActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });

        companyView = (TextView) headView.findViewById(R.id.txt_company);
        cityView = (TextView) headView.findViewById(R.id.txt_city);
        telLayout = (LinearLayout) headView.findViewById(R.id.linear_tel);
        telView = (TextView) headView.findViewById(R.id.txt_tel);
        addressLayout = (LinearLayout) headView.findViewById(R.id.linear_address);
        addressView = (TextView) headView.findViewById(R.id.txt_address);
        carFirstView = (TextView) headView.findViewById(R.id.txt_car_first);
        carSecondView = (TextView) headView.findViewById(R.id.txt_car_second);
        carThirdView = (TextView) headView.findViewById(R.id.txt_car_third);
        carForthView = (TextView) headView.findViewById(R.id.txt_car_forth);
        carFifthView = (TextView) headView.findViewById(R.id.txt_car_fifth);
        carSixthView = (TextView) headView.findViewById(R.id.txt_car_sixth);
        carSeventhView = (TextView) headView.findViewById(R.id.txt_car_seventh);
        carIntroTitleView = (TextView) headView.findViewById(R.id.txt_carintro);
        carIntroText = (JustifyTextView) headView.findViewById(R.id.txt_car_intro);
        picLayout = (LinearLayout) headView.findViewById(R.id.linear_carpic);
        adapter.setHeaderView(headView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardetailmall);

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        intent = this.getIntent();
        carId = intent.getStringExtra("car_id");
        // A missing "catid" extra defaults to 1, the first layout.
        catId = intent.getIntExtra("catid", 1);

        // An empty list until the load replaces it with the parsed focus list.
        focusPics = new ArrayList<String>();

        initRecyclerView();
        // The grid is set up before the request so that recyclerView exists when the handler runs.
        loadCarDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state is read again on every resume, so logging in from the prompt takes
        // effect when the user comes back. A stored "" fails to parse as JSON and clears userId,
        // so a logout made elsewhere is seen too.
        try {
            loginJson = (String) SharedPrefsUtil.get(this, "loginState", "");
            JSONObject obj = new JSONObject(loginJson);
            userId = obj.getString("id");
        } catch (JSONException e) {
            userId = null;
        }
    }

    /**
     * Inner, not static, so it can read the activity's screenWidth for the decode size.
     */
    public class HtmlImageGetter implements Html.ImageGetter {

        private Context mContext;
        private TextView textView;
        public HtmlImageGetter(TextView textView, Context context) {
            mContext = context;
            this.textView = textView;
        }
        @Override
        public Drawable getDrawable(String source) {
            // fromHtml needs a drawable at once, so an empty LevelListDrawable is returned now and
            // filled when Glide delivers the bitmap. Until then it has no entry for level 0 and
            // draws nothing.
            final LevelListDrawable levelListDrawable = new LevelListDrawable();
            // The source is appended to the host with no slash added, unlike the banner and
            // picture URLs, which add one.
            Glide.with(mContext).asBitmap().load("https://www.rvmarket.example" + source).override(screenWidth, screenWidth * 2 / 3)
                    .apply(RequestOptions.bitmapTransform(new FitXYTransformation())).into(new SimpleTarget<Bitmap>() {

                /**
                 * @param resource 资源
                 * @param transition 动画
                 */
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                        // The bitmap is put at level 1 and the level is then set to 1, which makes
                        // it the drawable that is shown.
                        levelListDrawable.addLevel(1, 1, bitmapDrawable);
                        // The top edge is 10, so the drawn height is the bitmap height minus 10;
                        // for example, a 1080 x 720 bitmap gets bounds 0,10 to 1080,720, which is
                        // 710 px tall.
                        levelListDrawable.setBounds(0, 10, resource.getWidth() , resource.getHeight());
                        levelListDrawable.setLevel(1);
                        // re-set the text so the loaded image gets laid out
                        textView.invalidate();
                        textView.setText(textView.getText());
                    }
                }
            });
            return levelListDrawable;
        }

    }
}
