/*
 * Shows the outcome of a car order from the extras set when CarOrderActivity opens it: status,
 * fee, order number, full image URL, car name and price. onCreate reads the extras, initViews
 * fills the views and sizes the image, and the finish button returns to MainActivity with
 * CLEAR_TOP and closes this screen.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.application.MyApplication;
import com.garnenia.utils.ScreenUtils;

public class CarOrderFinishActivity extends Activity implements
		View.OnClickListener {
	private TextView orderCodeText; // 订单编号
	private TextView resultText; // 支付结果
	private TextView feeText; // 支付费用
	private ImageView carImage; // 车图片
	private TextView carNameText; // 车名
	private TextView priceText; // 价格
	private Button finishButton; // 完成

	private String status;// 支付状态
	private String orderCode; // 订单编号
	private String fee;// 支付费用
	private String thumbUrl;// 车图片url
	private String carName;// 车名
	private String price;// 车价格
	private String ddid;// 订单id

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carorderfinish);

		Intent intent = getIntent();

		// The status extra must be non-null because initViews calls equals on it.
		status = intent.getStringExtra("status");
		fee = intent.getStringExtra("fee");
		orderCode = intent.getStringExtra("out_trade_no");
		thumbUrl = intent.getStringExtra("thumb");
		carName = intent.getStringExtra("carname");
		price = intent.getStringExtra("price");
		ddid = intent.getStringExtra("ddid");

		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			intent = new Intent(CarOrderFinishActivity.this,
					MainActivity.class);
			// CLEAR_TOP removes activities above an existing MainActivity in the task, and
			// finish() closes this one as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	private void initViews() {
		orderCodeText = (TextView) findViewById(R.id.txt_order_code);
		resultText = (TextView) findViewById(R.id.txt_result);
		feeText = (TextView) findViewById(R.id.txt_fee);
		carImage = (ImageView) findViewById(R.id.img_car);
		carNameText = (TextView) findViewById(R.id.txt_carname);
		priceText = (TextView) findViewById(R.id.txt_price);

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		// Only "success" changes the result text; any other status leaves the layout's own text.
		if (status.equals("success")) {
			resultText.setText("支付成功");
		}
		feeText.setText(fee + "元");
		orderCodeText.setText("订单编号:" + orderCode);

		int screenWidth = ScreenUtils
				.getScreenWidth(MyApplication.instance);
		// Same sizing as the order screen: a third of the screen width with height at 46/225 of
		// it, e.g. 1080 px gives 360 × 220.
		int w = screenWidth / 3;
		int h = screenWidth * 46 / 225;
		ViewGroup.LayoutParams params = carImage.getLayoutParams();
		params.width = w;
		params.height = h;
		carImage.setLayoutParams(params);
		Glide.with(this)
				.load(thumbUrl)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(R.drawable.default_pic)
				.override(w, h)
				.into(carImage);

		carNameText.setText(carName);
		// The price is always labelled in 万元, even for orders whose order screen showed it in 元.
		priceText.setText("售价:" + price + "万元");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000:
			// Request code 1000 expects a non-null data intent carrying a non-null "backInfo"
			// extra, since both are dereferenced directly.
			String result = data.getStringExtra("backInfo");
			if (result.equals("success")) {

			}

			break;
		default:
			break;
		}

	}
}
