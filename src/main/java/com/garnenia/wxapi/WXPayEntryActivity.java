/*
 * Receives the result of a payment made through the Tencent open SDK and, on success, fills in an
 * order-completed screen. onCreate registers the SDK handle and passes it the launch intent, and
 * onNewIntent does the same for later intents. The SDK reports the outcome through onResp. A
 * successful result starts a background thread that posts the stored order number to a
 * payment-status endpoint and copies the returned fields into orderInfo. It then signals the
 * main-thread handler, which writes them into the views. The finish button returns to the main
 * activity.
 */
package com.garnenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.MainActivity;
import com.garnenia.application.MyApplication;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;
import okhttp3.Response;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
  private Intent homeIntent;
  private ImageView carImageView;
  private TextView carNameView;
  private TextView priceView;
  private TextView orderCodeView;
  private TextView resultView;
  private TextView feeView;
  private Button finishButton;
  private IWXAPI wxApi;
  private String orderCode;
  private LinkedHashMap<String, Object> orderInfo;

  // 0: order details loaded, 1: status query reported a failure
  Handler handler = new Handler() {
    // The handler is created without a Looper, so it is bound to the thread that constructs the
    // activity, and the view updates below run there.
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what){
        case 0:
          resultView.setText("\u652f\u4ed8\u6210\u529f");
          // orderInfo and orderCode are assigned before message 0 is sent, so both are set when
          // this case runs.
          feeView.setText(orderInfo.get("m_dingjin").toString() + "\u5143");
          orderCodeView.setText("\u8ba2\u5355\u7f16\u53f7:" + orderCode);
          int screenWidth = ScreenUtils.getScreenWidth(MyApplication.appContext);
          ViewGroup.LayoutParams layoutParams = carImageView.getLayoutParams();
          // The image box is a third of the screen wide and 46/225 of it high. For example, 1080
          // px gives 360 by 220 (220.8 truncated).
          int width = layoutParams.width = screenWidth / 3;
          int height = layoutParams.height = screenWidth * 46 / 225;
          // m_image holds a relative path that is appended to the server base. Glide then loads it
          // at the box size just computed.
          carImageView.setLayoutParams(layoutParams);
          ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(WXPayEntryActivity.this)
              .load("https://www.carmall.example/" + orderInfo.get("m_image").toString())
              .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).placeholder(R.drawable.default_pic)).override(width, height))
              .into(carImageView);
          carNameView.setText(orderInfo.get("m_name").toString());
          priceView.setText("\u552e\u4ef7:"+orderInfo.get("m_value").toString() + "\u4e07\u5143");
          break;
        case 1:
          Toast.makeText(WXPayEntryActivity.this, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
          break;
      }
    }
  };

  private void initViews(){
    orderCodeView = (TextView)findViewById(R.id.txt_order_code);
    resultView = (TextView)findViewById(R.id.txt_result);
    feeView = (TextView)findViewById(R.id.txt_fee);
    carImageView = (ImageView)findViewById(R.id.img_car);
    carNameView = (TextView)findViewById(R.id.txt_carname);
    priceView = (TextView)findViewById(R.id.txt_price);
    finishButton = (Button)findViewById(R.id.btn_finish);
    finishButton.setOnClickListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(final BaseResp resp) {
    // errCode 0 means the payment went through; fetch the order status
    if(resp.errCode == 0){
      try{
      // The status request runs off the main thread, and its outcome reaches the views only
      // through handler messages.
      new Thread(queryRunnable).start();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    else{
      Toast.makeText(this, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
      // Any non-zero error code closes the activity right after the toast, so the order screen is
      // never filled.
      finish();
    }
  }

  Runnable queryRunnable = new Runnable() {
    @Override
    public void run() {
      JSONObject params = new JSONObject();
      try {
        // A missing preference value gives an empty string, which is sent as the trade number.
        orderCode = (String)SharedPrefsUtil.get(WXPayEntryActivity.this, "WXorder", "");
        params.put("out_trade_no", orderCode);
        HttpClient.getInstance().post("https://www.carmall.example/?m=app&c=app_mall_dingdan&a=app_pay_weixin_status", params.toString(), new HttpClient.HttpCallback() {
          @Override
          public void onSuccess(Response response) {
            try {
              String res = response.body().string();
              JSONObject resObj = new JSONObject(res);
              String code = resObj.getString("code");
              // The code is compared as a string. Only "200" leads to message 0, and any other
              // value sends message 1.
              if (code.equals("200")) {
                JSONObject orderObj = resObj.getJSONObject("data");
                // A fresh map replaces any earlier one. If a listed field is absent, getString
                // throws, the catch below sends no message, and the screen keeps its layout
                // defaults.
                orderInfo = new LinkedHashMap<>();
                orderInfo.put("id", orderObj.getString("id"));
                orderInfo.put("m_image", orderObj.getString("m_image"));
                orderInfo.put("m_name", orderObj.getString("m_name"));
                orderInfo.put("cs_id", orderObj.getString("cs_id"));
                orderInfo.put("cs_name", orderObj.getString("cs_name"));
                orderInfo.put("xs_tel", orderObj.getString("xs_tel"));
                orderInfo.put("cs_address", orderObj.getString("cs_address"));
                orderInfo.put("cs_position", orderObj.getString("cs_position"));
                orderInfo.put("m_value", orderObj.getString("m_value"));
                orderInfo.put("b_name", orderObj.getString("b_name"));
                orderInfo.put("m_dingjin", orderObj.getString("m_dingjin"));

                handler.sendEmptyMessage(0);
              }
              else {
                handler.sendEmptyMessage(1);
              }
            }
            catch (Exception e){
            }
          }

          // Error responses and request failures send no message, so the screen keeps its layout
          // defaults.
          @Override
          public void onError(Response response) {
          }

          @Override
          public void onStart(Request request) {
          }

          @Override
          public void onFailure(Request request, Exception e) {
          }
        });
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }
  };

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent current, and the SDK then reports this intent's result through
    // onResp.
    setIntent(intent);
    wxApi.handleIntent(intent, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_carorderfinish);
    // handleIntent can call onResp before initViews runs. That works because view updates arrive
    // only through handler messages, which are processed after onCreate returns.
    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    wxApi.registerApp("YOUR_WX_APP_ID");
    wxApi.handleIntent(getIntent(), this);
    initViews();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.btn_finish:
        homeIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity and closes the activities above it in the
        // task, and finish also removes this one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        break;
    }
  }
}
