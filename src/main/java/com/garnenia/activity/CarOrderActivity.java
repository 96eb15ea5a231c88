/*
 * Builds a car order screen from the extras passed to start, lets the buyer choose Alipay or
 * WeChat, and runs a server-backed payment. For the "huwai" car type it also loads a mailing
 * address and shows a quantity stepper whose total is the sale price times the count. Payment work
 * runs on worker threads: a runnable posts the order fields to the server, then either hands the
 * returned string to PayTask.payV2 or turns the returned JSON into a WeChat PayReq. Results come
 * back through payHandler as message codes 0 to 3, which update the UI, start a second server
 * status check, or open CarOrderFinishActivity. The fields filled in onCreate, plus buyCount, are
 * shared by the views, the handler and the payment runnables.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.application.MyApplication;
import com.garnenia.model.AddressMail;
import com.garnenia.utils.AlipayResult;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.EditAddressMail;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.DrawableRadioButton;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;
import okhttp3.Response;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class CarOrderActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout countLayout;// 可视数量
	private TextView minusText;// 减
	private EditText countEdit;// 数量
	private TextView plusText;// 加
	private TextView priceText; // 价格
	private TextView payButton;// 支付
	private TextView earnestText; // 定金
	private TextView earnestShowText;
	private TextView earnestSureText;
	private TextView carNameText;// 车名

	private DrawableRadioButton alipayRadio; // 支付宝
	private DrawableRadioButton wxRadio; // 微信

	private IWXAPI wxApi;

	private AlipayResult alipayResult;// 支付宝支付结果

	private String payResultJson;// 支付宝支付结果json数据

	private AddressMail address;// 地址

	private int buyCount;// 购买数量

	private ImageView carImage;// 车图片
	private String carName;// 车名称
	private String carId;// 车id
	private String salePrice;// 销售价格
	private String downPayment;// 定金
	private String userId;// 用户id
	private String dealerId;// 商家id
	private String thumbUrl;// 车图url
	private String carType;// 车类型

	private String orderId;// 订单id

	private String outTradeNo;// 合成订单号
	private String wxOutTradeNo;// 合成订单号

	private LinearLayout addressLayout;// 地址区域
	private TextView addressText;// 地址文本
	private ImageView addressEditButton;// 地址编辑按钮

	private String dealer;// 商家名称
	private TextView dealerText;// 商家名称文本

	/**
	 * Packs each argument under the extra key that onCreate reads back; sale_dingjin becomes
	 * downPayment, and out_trade_no is sent to the server only when it is non-empty.
	 */
	public static void start(Context context, String dealer_name, String thumb, String carName, String sale_price,
			String sale_dingjin, String uid, String dealer_id, String carId, String type, String out_trade_no) {
		Intent intent = new Intent(context, CarOrderActivity.class);
		intent.putExtra("dealer", dealer_name);
		intent.putExtra("thumb", thumb);
		intent.putExtra("carname", carName);
		intent.putExtra("sale_price", sale_price);
		intent.putExtra("sale_dingjin", sale_dingjin);
		intent.putExtra("userId", uid);
		intent.putExtra("dealer_Id", dealer_id);
		intent.putExtra("car_Id", carId);
		intent.putExtra("car_type", type);
		intent.putExtra("out_trade_no", out_trade_no);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carorder);

		// The WeChat API object is created and registered here before pay() can call
		// isWXAppInstalled or payHandler can call sendReq on it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		Intent intent = getIntent();
		dealer = intent.getStringExtra("dealer");
		thumbUrl = intent.getStringExtra("thumb");
		carName = intent.getStringExtra("carname");
		salePrice = intent.getStringExtra("sale_price");
		downPayment = intent.getStringExtra("sale_dingjin");
		userId = intent.getStringExtra("userId");
		dealerId = intent.getStringExtra("dealer_Id");
		carId = intent.getStringExtra("car_Id");
		carType = intent.getStringExtra("car_type");
		outTradeNo = intent.getStringExtra("out_trade_no");
		// Defaults to one; for "huwai" it becomes the truncated ratio of down payment to sale
		// price, e.g. "3000" / "1000" gives 3 and "2500" / "1000" gives 2. The car_type extra must
		// be non-null because equals is called on it here and in several other places.
		buyCount = 1;
		if (carType.equals("huwai")) {
			if (!TextUtils.isEmpty(downPayment) && !TextUtils.isEmpty(salePrice)) {
				buyCount = (int) (Float.parseFloat(downPayment) / Float.parseFloat(salePrice));
			}
			// The address arrives asynchronously and is shown when message 3 is handled.
			loadAddress();
		}
		// Runs after buyCount is set because initViews writes it into countEdit and uses it for
		// the displayed total.
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_minus:
			// Decrements only when the parsed count is above 1, so the stepper never goes below 1;
			// the total is redrawn with two decimals, e.g. sale price "1999.5" stepping from 3 to
			// 2 shows "3999.00元". Setting countEdit also fires afterTextChanged, which copies the
			// new value into buyCount.
			if (!TextUtils.isEmpty(countEdit.getText().toString()) && Integer.parseInt(countEdit.getText().toString()) > 1) {
				int count = Integer.parseInt(countEdit.getText().toString());
				count--;
				countEdit.setText(String.valueOf(count));
				earnestShowText.setText(String.format("%.2f", Float.parseFloat(salePrice) * count) + "元");
				earnestSureText.setText("¥" + String.format("%.2f", Float.parseFloat(salePrice) * count));
			} else {
				Toast.makeText(this, "购买数量不能少于1", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txt_plus:
			// Increments whenever the current count is at least 1; there is no upper bound.
			if (!TextUtils.isEmpty(countEdit.getText().toString()) && Integer.parseInt(countEdit.getText().toString()) >= 1) {
				int count = Integer.parseInt(countEdit.getText().toString());
				count++;
				countEdit.setText(String.valueOf(count));
				earnestShowText.setText(String.format("%.2f", Float.parseFloat(salePrice) * count) + "元");
				earnestSureText.setText("¥" + String.format("%.2f", Float.parseFloat(salePrice) * count));
			} else {
				Toast.makeText(this, "购买数量不能少于1", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txt_pay:
			// For "huwai", payment is blocked while addressText still holds the prompt that
			// message 3 writes when any address field is empty; other types go straight to pay().
			if (carType.equals("huwai")) {
				if (addressText.getText().equals("请完善地址信息")) {
					Toast.makeText(this, "请完善地址信息", Toast.LENGTH_SHORT).show();
				} else {
					if (buyCount >= 1) {
						pay();
					} else {
						Toast.makeText(this, "购买数量不能少于1", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				pay();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the mailing address for userId. On success the parsed result goes into address and
	 * message 3 is posted so the text view is updated on the handler's thread; failures and parse
	 * errors are ignored, leaving the previous text in place.
	 */
	private void loadAddress() {
		String url = "https://www.rv-market.example/"
				+ "?m=app&c=app_my_data&a=app_mail_data" + "&uid=" + userId;
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					String result = response.body().string();
					address = DataParser.parseAddressMail(result);
					payHandler.sendEmptyMessage(3);
				} catch (Exception e) {

				}
			}

			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onFailure(Request request, Exception exception) {

			}

			@Override
			public void onError(Response response) {

			}
		});
	}

	private void initViews() {

		addressLayout = (LinearLayout) findViewById(R.id.linear_address); // 地址区域
		priceText = (TextView) findViewById(R.id.txt_price);
		countLayout = (RelativeLayout) findViewById(R.id.relay_count);

		earnestText = (TextView) findViewById(R.id.txt_earnest); // 总价
		earnestShowText = (TextView) findViewById(R.id.txt_earnest_show);// 总价
		earnestSureText = (TextView) findViewById(R.id.txt_earnest_sure);// 总价

		// Non-"huwai" orders hide the address and count areas and show the down payment as the
		// amount, with the price in 万元; "huwai" orders show the price in 元 and a total of price
		// times buyCount.
		if (!carType.equals("huwai")) {
			addressLayout.setVisibility(View.GONE);
			countLayout.setVisibility(View.GONE);
			earnestShowText.setText(downPayment + "元");
			earnestSureText.setText("¥" + downPayment);
			priceText.setText("售价:" + salePrice + "万元");
		} else {
			// The "#.00" pattern always prints two decimals but may drop a leading zero, e.g. 0.5
			// × 1 gives ".50元", while the stepper's String.format gives "0.50元".
			DecimalFormat df = new DecimalFormat("#.00");
			earnestText.setText("订单金额：");
			priceText.setText("售价:" + salePrice + "元");
			earnestShowText.setText(df.format(Float.parseFloat(salePrice) * buyCount) + "元");
			earnestSureText.setText("¥" + df.format(Float.parseFloat(salePrice) * buyCount));
		}

		// payHandler is created on the main thread, so message 3 is handled only after onCreate
		// returns and addressText is already assigned by then.
		addressText = (TextView) findViewById(R.id.txt_address); // 地址
		addressEditButton = (ImageView) findViewById(R.id.img_address_edit); // 编辑按钮

		// Opens the address editor with the current address and uid under request code 100;
		// onActivityResult reloads the address when the result code is also 100.
		addressEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarOrderActivity.this, EditAddressMail.class);
				intent.putExtra("edit_address_mail", address);
				intent.putExtra("uid", userId);
				startActivityForResult(intent, 100);
			}
		});
		dealerText = (TextView) findViewById(R.id.txt_dealer);
		dealerText.setText("商家: " + dealer);
		dealerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DealerDetailMallActivity.start(CarOrderActivity.this, dealerId, "商家");
			}
		});
		carImage = (ImageView) findViewById(R.id.img_car);

		// The image is a third of the screen wide with a 46:225 height ratio to width, e.g. a 1080
		// px screen gives 360 × 220 (49680 / 225 truncated).
		int screenWidth = ScreenUtils.getScreenWidth(MyApplication.instance);
		int w = screenWidth / 3;
		int h = screenWidth * 46 / 225;
		Glide.with(this).load("https://www.rv-market.example/" + thumbUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(R.drawable.default_pic).override(w, h).into(carImage);

		carNameText = (TextView) findViewById(R.id.txt_carname); // 车名
		carNameText.setText(carName);

		minusText = (TextView) findViewById(R.id.txt_minus);
		minusText.setOnClickListener(this);

		countEdit = (EditText) findViewById(R.id.edit_count);
		countEdit.setText(String.valueOf(buyCount));

		// Keeps buyCount in step with typed or stepped text; when the text is empty buyCount keeps
		// its last value, so pay() may send that older count.
		countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!NetworkUtils.isEmpty(s.toString())) {
					buyCount = Integer.parseInt(s.toString());
				}
			}
		});

		plusText = (TextView) findViewById(R.id.txt_plus);
		plusText.setOnClickListener(this);

		payButton = (TextView) findViewById(R.id.txt_pay);
		payButton.setOnClickListener(this);

		alipayRadio = (DrawableRadioButton) findViewById(R.id.rbtn_alipay); // 支付宝
		wxRadio = (DrawableRadioButton) findViewById(R.id.rbtn_wxpay); // 微信
	}

	/**
	 * Alipay wins when its radio is checked; otherwise WeChat is used only if the app is
	 * installed, and with neither checked a toast asks for a method. Each payment request runs on
	 * a new thread.
	 */
	void pay() {
		if (!alipayRadio.isChecked()) {
			if (!wxRadio.isChecked()) { // 没选择支付
				String result = "请选择支付方式";
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			} else {
				if (!wxApi.isWXAppInstalled()) {
					String result = "未安装微信或微信版本过低";
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				} else {
					try {
						new Thread(weixinPayRunnable).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {
				new Thread(alipayPayRunnable).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the address only when both the request and result codes are 100, matching the
		// editor launch in initViews.
		if (requestCode == 100 && resultCode == 100) {
			loadAddress();
		}
	}

	/**
	 * Handler created on the main thread; message codes are 0 for the Alipay SDK result, 1 for a
	 * server-confirmed Alipay payment, 2 for the WeChat prepay response and 3 for a loaded
	 * address.
	 */
	Handler payHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String out_trade_no = "";
				try {
					// Re-reads out_trade_no from the Alipay result JSON saved in case 0, then
					// opens the finish screen with the full image URL, the sale price and the down
					// payment as the fee. The success toast is shown even if parsing fails.
					JSONObject obj = new JSONObject(payResultJson);
					JSONObject payJSON = obj.getJSONObject("alipay_trade_app_pay_response");
					out_trade_no = payJSON.getString("out_trade_no");

					Intent intent = new Intent(CarOrderActivity.this, CarOrderFinishActivity.class);
					intent.putExtra("status", "success");
					intent.putExtra("out_trade_no", out_trade_no);
					intent.putExtra("thumb", "https://www.rv-market.example/" + thumbUrl);
					intent.putExtra("carname", carName);
					intent.putExtra("price", salePrice);
					intent.putExtra("fee", downPayment);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(CarOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 支付宝支付结果

				alipayResult = new AlipayResult((Map<String, String>) msg.obj);
				payResultJson = alipayResult.getResult();
				// Only status "9000" starts the server-side status check; any other status shows
				// the SDK memo. The pay-state broadcast below is sent in both branches.
				if (alipayResult.getResultStatus().equals("9000")) {
					try {
						new Thread(alipayStatusRunnable).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(CarOrderActivity.this, alipayResult.getMemo(), Toast.LENGTH_SHORT).show();
				}
				Intent i = new Intent("com.garnenia.PAY_STATE_CHANGED");
				i.putExtra("pay_state", "1");
				LocalBroadcastManager.getInstance(CarOrderActivity.this).sendBroadcast(i);
				break;
			case 2:

				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A "code" key in the server reply marks an error whose "message" is shown;
					// otherwise the reply supplies every PayReq field except packageValue, which
					// is fixed.
					if (obj.has("code")) {
						String result = obj.getString("message");
						Toast.makeText(CarOrderActivity.this, result, Toast.LENGTH_SHORT).show();
					} else {
						PayReq req = new PayReq();
						req.appId = obj.getString("appid");
						req.partnerId = obj.getString("partnerid");
						req.prepayId = obj.getString("prepayid");
						req.nonceStr = obj.getString("noncestr");
						req.timeStamp = obj.getString("timestamp");
						req.packageValue = "Sign=WXPay";
						req.sign = obj.getString("sign");
						wxOutTradeNo = obj.getString("out_trade_no");
						try {
							// Removes any earlier entry under "WXorder" before storing this
							// order's out_trade_no, and the store happens before sendReq hands
							// control to WeChat.
							SharedPrefsUtil.remove(CarOrderActivity.this, "WXorder");
							// 保存
							SharedPrefsUtil.put(CarOrderActivity.this, "WXorder", wxOutTradeNo);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						wxApi.sendReq(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether the prepay reply succeeded or failed.
				Intent in = new Intent("com.garnenia.PAY_STATE_CHANGED");
				in.putExtra("pay_state", "1");
				LocalBroadcastManager.getInstance(CarOrderActivity.this).sendBroadcast(in);
				break;
			case 3:
				// If any of the five address fields is empty the prompt text is shown, and the pay
				// click compares against that exact text to block payment.
				if (NetworkUtils.isEmpty(address.lx_name) || NetworkUtils.isEmpty(address.lx_tel)
						|| NetworkUtils.isEmpty(address.lx_pname) || NetworkUtils.isEmpty(address.lx_cname)
						|| NetworkUtils.isEmpty(address.lx_address)) {
					addressText.setText("请完善地址信息");
				} else {
					addressText.setText(address.lx_pname + " " + address.lx_cname + " " + address.lx_address + " "
							+ address.lx_name + " " + address.lx_tel);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取支付宝支付
	 */
	Runnable alipayPayRunnable = new Runnable() {
		@Override
		public void run() {
			// Request body shared with the WeChat runnable: out_trade_no only when non-null and
			// non-empty, buy_num only for "huwai", and pay_platform fixed at "3".
			JSONObject obj = new JSONObject();
			try {
				if (outTradeNo != null && !outTradeNo.equals("")) {
					obj.put("out_trade_no", outTradeNo);
				}

				if (carType.equals("huwai")) {
					obj.put("buy_num", buyCount);
				}
				obj.put("uid", userId);
				obj.put("dealer_id", dealerId);
				obj.put("car_id", carId);
				obj.put("car_price", salePrice);
				obj.put("car_dingjin", downPayment);
				obj.put("pay_platform", "3");
				obj.put("car_type", carType);
				String url = "https://www.rv-market.example/" + "?m=app&c=app_mall_dingdan&a=app_pay_zhifubao";
				// The response body is passed unchanged to payV2 as the order string; errors and
				// failed requests are silently ignored.
				HttpClient.getInstance().post(url, obj.toString(), new HttpClient.HttpCallback() {
					@Override
					public void onSuccess(Response response) {
						try {
							String result = response.body().string();

							// payV2 runs on its own new thread and its result map goes back to
							// payHandler as message 0, so UI work happens on the main thread.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(CarOrderActivity.this);
									Map<String, String> payResult = alipay.payV2(result, true);

									Message msg = new Message();
									msg.what = 0;
									msg.obj = payResult;
									payHandler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();

						} catch (Exception e) {
						}
					}

					@Override
					public void onStart(Request request) {

					}

					@Override
					public void onFailure(Request request, Exception exception) {

					}

					@Override
					public void onError(Response response) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 验证支付宝支付是否成功
	 */
	Runnable alipayStatusRunnable = new Runnable() {
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				// Depends on payResultJson having been set in case 0 before this thread was
				// started; out_trade_no and total_amount from the SDK response are posted for
				// verification.
				JSONObject obj1 = new JSONObject(payResultJson);
				JSONObject obj2 = obj1.getJSONObject("alipay_trade_app_pay_response");

				String out_trade_no = obj2.getString("out_trade_no");
				String fee = obj2.getString("total_amount");

				obj.put("out_trade_no", out_trade_no);
				obj.put("fee", fee);
				String url = "https://www.rv-market.example/" + "?m=app&c=app_mall_dingdan&a=app_pay_zhifubao_status";
				HttpClient.getInstance().post(url, obj.toString(), new HttpClient.HttpCallback() {
					@Override
					public void onSuccess(Response response) {
						try {
							String result = response.body().string();
							JSONObject obj = new JSONObject(result);
							// Only a "200" code counts as confirmed: the returned ddid is kept in
							// orderId and message 1 opens the finish screen.
							if (obj.getString("code").equals("200")) {
								orderId = obj.getJSONObject("data").getString("ddid");
								payHandler.sendEmptyMessage(1);

							} else {
								Toast.makeText(CarOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onStart(Request request) {

					}

					@Override
					public void onFailure(Request request, Exception exception) {

					}

					@Override
					public void onError(Response response) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取微信支支付
	 */
	Runnable weixinPayRunnable = new Runnable() {
		@Override
		public void run() {
			// Builds the same body as the Alipay request and posts it to the WeChat endpoint.
			JSONObject obj = new JSONObject();
			try {
				if (outTradeNo != null && !outTradeNo.equals("")) {
					obj.put("out_trade_no", outTradeNo);
				}
				if (carType.equals("huwai")) {
					obj.put("buy_num", buyCount);
				}
				obj.put("uid", userId);
				obj.put("dealer_id", dealerId);
				obj.put("car_id", carId);
				obj.put("car_price", salePrice);
				obj.put("car_dingjin", downPayment);
				obj.put("pay_platform", "3");
				obj.put("car_type", carType);

				String url = "https://www.rv-market.example/" + "?m=app&c=app_mall_dingdan&a=app_pay_weixin";
				HttpClient.getInstance().post(url, obj.toString(), new HttpClient.HttpCallback() {
					@Override
					public void onSuccess(Response response) {
						try {
							String result = response.body().string();

							// The whole reply is forwarded as message 2, where the error check and
							// PayReq building happen.
							JSONObject obj = new JSONObject(result);

							Message msg = new Message();
							msg.what = 2;
							msg.obj = obj;
							payHandler.sendMessage(msg);
						} catch (Exception e) {

						}
					}

					@Override
					public void onStart(Request request) {

					}

					@Override
					public void onFailure(Request request, Exception exception) {

					}

					@Override
					public void onError(Response response) {

					}
				});

				payButton.setClickable(true);
				payButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
