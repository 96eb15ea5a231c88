/*
 * Collects a name and phone number for a price inquiry about one car and posts them to a server.
 * onCreate inflates the layout, wires the submit button, then reads car_id, flag and the series
 * name from the intent. A submit that passes the click throttle and validateInput runs runnable on
 * a new thread, which builds the form fields, posts them and parses the JSON reply. The result
 * goes back to the main thread through handler, with message 3 for success and 4 for an error. The
 * parsed reply is kept in the shared response field so the handler can read its message.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.HttpByPost;
import com.garnenia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 询问底价
 */
public class AskForPriceActivity extends Activity {
    private TextView carName_title;//标题栏
    private TextView carName;
    private Intent intent;
    private int askType;
    private EditText userNameInput;
    private EditText userPhoneInput;
    private Button submitButton;
    /**
     * Written by the worker thread before it sends message 4, then read by handler for the error
     * text.
     */
    private JSONObject response;
    private String responseText = "";
    private String keyI = "";
    private String keyJ = "";
    private String keyK = "";
    private String keyL = "";
    private String chexiName = "";
    private String car_id = "";
    private String cityLocation = "";
    private String factory_id = "";

    /**
     * Flag becomes askType; CarDetailActivity passes 0.
     */
    public static void start(Context context, String car_id, String carSeriesName, int flag) {
        Intent intent = new Intent(context, AskForPriceActivity.class);
        intent.putExtra("car_id", car_id);
        intent.putExtra("chexi_name", carSeriesName);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    // handler更新UI界面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 200 reply: shows a toast, then closes the page after the same 2 s the toast
                // stays up.
                case 3:
                    // 提交成功
                    DelayedToast.show(AskForPriceActivity.this, "提交成功", 2000);
                    //2s后关闭页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                // Non-200 reply: shows the server's message field.
                case 4:
                    // 错误处理
                    try {
                        String errMsg = response.getString("message");
                        DelayedToast.show(AskForPriceActivity.this, errMsg, 2000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //调用接口提交数据
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("name", userNameInput.getText().toString()));
            list.add(new BasicNameValuePair("tel", userPhoneInput.getText().toString()));
            list.add(new BasicNameValuePair("modelid", car_id));
            list.add(new BasicNameValuePair("from", "3"));
            String url = "https://www.portal.example/?m=app&c=app_mall_data&a=app_baoming";
            // askType 0 switches to the second URL and sends no catid; 1 keeps the first URL with
            // catid 1, and any other value sends catid 2.
            if (askType == 0) {
                url = "https://www.portal.example/?m=app&c=app_car_data&a=app_baoming";
            } else if (askType == 1) {
                list.add(new BasicNameValuePair("catid", "1"));
            } else {
                list.add(new BasicNameValuePair("catid", "2"));
            }
            responseText = HttpByPost.httpPost(list, url);
            // A null, empty or unparseable reply sends no message, so no toast appears and the
            // page stays open.
            if (responseText != null && !"".equals(responseText)) {
                try {
                    response = new JSONObject(responseText);
                    // Only the string 200 in code counts as success.
                    if (response.getString("code").equals("200")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                }
            }

        }
    };

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so only one toast shows: empty name,
        // then empty phone, then the NetworkUtils phone-format check.
        String userName = userNameInput.getText().toString();
        String userPhone = userPhoneInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            DelayedToast.show(this, "姓名不能为空", 2000);
            return false;
        } else if (TextUtils.isEmpty(userPhone)) {
            DelayedToast.show(this, "手机号不能为空", 2000);
            return false;
        } else if (!NetworkUtils.isPhoneNumber(userPhone)) {
            DelayedToast.show(this, "手机号码格式不正确", 2000);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        carName_title = (TextView) findViewById(R.id.txt_car_name_title);
        carName = (TextView) findViewById(R.id.txt_car_name);
        userNameInput = (EditText) findViewById(R.id.edit_username);
        userPhoneInput = (EditText) findViewById(R.id.edit_userphone);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Presses that ClickThrottle reports as rapid get a toast and no submit.
                if (!ClickThrottle.isRapidClick()) {
                    boolean flag = validateInput();
                    if (flag) {
                        try {
                            // The network call runs off the main thread; its result comes back
                            // through handler.
                            new Thread(runnable).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    DelayedToast.show(AskForPriceActivity.this, "请勿重复点击", 1900);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforprice);
        initViews();
        // initViews runs first, because the texts set below need carName_title and carName.
        intent = getIntent();
        car_id = intent.getStringExtra("car_id");
        askType = intent.getIntExtra("flag", 0);
        chexiName = intent.getStringExtra("chexi_name");
        // A series named X gives the title X | 询问底价.
        carName_title.setText(chexiName + " | " + "询问底价");
        carName.setText(chexiName);
        // cityLocation and factory_id are read but start never puts them in the intent, so here
        // they are null.
        cityLocation = intent.getStringExtra("cityLocation");
        factory_id = intent.getStringExtra("factory_id");
    }
}
