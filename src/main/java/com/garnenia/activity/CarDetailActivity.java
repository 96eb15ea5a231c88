/*
 * Shows one car model's details, all passed as intent extras, and lets the user open
 * AskForPriceActivity for it. startCarDetail packs the fields; onCreate reads the screen size and
 * the extras into fields; initViews then binds the views and fills them. The extras must therefore
 * be read before initViews runs. The ask button checks that a network is available before opening
 * the inquiry page with flag 0.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.utils.ImageLoader;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;

/**
 * 查询车型信息界面
 */
public class CarDetailActivity extends BaseActivity {

    /**
     * Both brand and brand_name are put here, but onCreate reads only brand_name for the brand
     * line.
     */
    public static void startCarDetail(Context context, String car_id,
                                      String brand, String jibie, String brand_name, String ranliao,
                                      String changkuangao, String paiLiang, String thumb, String model,
                                      String zhidaojia) {
        Intent intent = new Intent(context, CarDetailActivity.class);
        intent.putExtra("car_id", car_id);
        intent.putExtra("brand", brand);
        intent.putExtra("jibie", jibie);
        intent.putExtra("brand_name", brand_name);
        intent.putExtra("ranliao", ranliao);
        intent.putExtra("changkuangao", changkuangao);
        intent.putExtra("pailiang", paiLiang);
        intent.putExtra("thumb", thumb);
        intent.putExtra("model", model);
        intent.putExtra("zhidaojia", zhidaojia);
        context.startActivity(intent);
    }

    private int screenHeight;
    private int screenWidth;
    private Intent intent;
    private ImageView modelImage;// 车型主题图片
    private String imageUrl = "";
    private Button askForPriceButton;
    private TextView carNameText;
    private TextView websitePriceText;
    private TextView brandText;
    private TextView levelText;
    private TextView fuelText;
    private TextView sizeText;
    private TextView displacementText;
    private String carName = "";
    private String zhidaoPrice = "";
    private String carLevel = "";
    private String brand = "";
    private String fuelCharge = "";
    private String length_width_height = "";
    private String deliverPrice = "";
    private String engineCapacity = "";
    private String carId = "";

    /**
     * 初始化视图控件
     */
    private void initViews() {
        modelImage = (ImageView) findViewById(R.id.img_model);
        carNameText = (TextView) findViewById(R.id.txt_car_name);
        websitePriceText = (TextView) findViewById(R.id.txt_website_price);
        askForPriceButton = (Button) findViewById(R.id.btn_AskForPrice);
        askForPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //询问底价
                if (NetworkUtils.isNetworkAvailable(CarDetailActivity.this)) {
                    // Passes the model name as the series name shown on the inquiry page, and flag
                    // 0 so that page uses its car request.
                    AskForPriceActivity.start(CarDetailActivity.this, carId, carName, 0);
                } else {
                    Toast.makeText(CarDetailActivity.this, "当前网络不可用,请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        brandText = (TextView) findViewById(R.id.txt_car_brand);
        levelText = (TextView) findViewById(R.id.txt_car_jibie);
        fuelText = (TextView) findViewById(R.id.txt_car_ranliao);
        sizeText = (TextView) findViewById(R.id.txt_car_changkuangao);
        displacementText = (TextView) findViewById(R.id.txt_car_pailiang);
        // 设置车型图片显示合适的大小
        ViewGroup.LayoutParams linearParams = modelImage.getLayoutParams();
        linearParams.width = screenWidth;
        // Height is two thirds of width using integer math: 1080 gives 1080 / 3 * 2 = 720, and
        // because the division comes first, 1081 also gives 720.
        linearParams.height = linearParams.width / 3 * 2;
        modelImage.setLayoutParams(linearParams);
        // Loads the thumb URL into the image, passing default_pic_32 as the default drawable.
        new ImageLoader().loadImage(this, imageUrl, modelImage, R.drawable.default_pic_32);
        carNameText.setText(carName);
        // Empty or null values show 暂无 for price, fuel, size and displacement; brand and level are
        // shown as they come, so a missing extra there appears as the text null.
        websitePriceText.setText(TextUtils.isEmpty(zhidaoPrice) ? "厂商指导价:" + "暂无" : "厂商指导价:" + zhidaoPrice);
        brandText.setText("品牌: " + brand);
        levelText.setText("级别: " + carLevel);
        fuelText.setText(TextUtils.isEmpty(fuelCharge) ? "燃料: " + "暂无" : "燃料: " + fuelCharge);
        sizeText.setText(TextUtils.isEmpty(length_width_height) ? "长宽高: " + "暂无" : "长宽高: " + length_width_height);
        displacementText.setText(TextUtils.isEmpty(engineCapacity) ? "排量: " + "暂无" : "排量: " + engineCapacity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetail);
        // 获得屏幕高度、宽度
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // 获得从活动传递过来的数据
        intent = getIntent();
        // The brand line comes from brand_name; the brand extra is not read here.
        brand = intent.getStringExtra("brand_name");
        carLevel = intent.getStringExtra("jibie");
        fuelCharge = intent.getStringExtra("ranliao");
        length_width_height = intent.getStringExtra("changkuangao");
        engineCapacity = intent.getStringExtra("pailiang");
        imageUrl = intent.getStringExtra("thumb");
        carName = intent.getStringExtra("model");
        zhidaoPrice = intent.getStringExtra("zhidaojia");
        // car_id is kept only to pass on to the inquiry page.
        carId = intent.getStringExtra("car_id");
        initViews();
    }
}
