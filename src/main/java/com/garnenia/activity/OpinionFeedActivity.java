/*
 * Collects a feedback message and a contact detail, checks them locally, then posts them as JSON
 * to the server from a worker thread. The tap handler first throttles repeated taps and checks the
 * input and network before starting the worker. The HTTP callbacks report only success or failure
 * to resultHandler as message 1 or 2. On success a toast is shown and the screen closes after two
 * seconds; on failure the submit button is enabled again.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own click listener; only the submit button is registered.
 */
public class OpinionFeedActivity extends Activity implements View.OnClickListener{

    private EditText questionEdit, contactEdit;
    private Button submitButton;
    /**
     * Written from the HTTP callback with the reply's "code" and "message" fields.
     */
    private String responseCode = "";
    private String responseMessage = "";
    private String errorMessage;
 
    public static void start(Context context) {
        Intent intent = new Intent(context, OpinionFeedActivity.class);
        context.startActivity(intent);
    }

    /**
     * The checks run in order and the first failure shows its toast and returns false. Content
     * must be 1 to 200 characters and the contact must pass the phone or email check. Example: 205
     * characters shows "您已超出5个字".
     */
    private boolean validateInput() {
        String toastMessage = null;
        String question = questionEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        if (TextUtils.isEmpty(question)) {
            toastMessage = "请填写您的意见！";
        } else if (question.length() > 200) {
            toastMessage = "您已超出" + (question.length() - 200) + "个字";
        } else if (TextUtils.isEmpty(contact)) {
            toastMessage = "请填写您的联系方式！";
        } else if (!(NetworkUtils.isPhoneNumber(contact) || NetworkUtils.isEmail(contact))) {
            toastMessage = "联系方式不正确,请重新填写！";
        }

        if (toastMessage != null) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initViews(){
        questionEdit = (EditText) findViewById(R.id.edit_question);
        questionEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // This call replaces the input type set on the line above, giving plain text with
        // multi-line input.
        questionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        questionEdit.setGravity(Gravity.TOP);// 文字默认居上
        questionEdit.setSingleLine(false);// 如果为false，某一行输入文字超过EditText宽度会自动换行
        questionEdit.setHorizontallyScrolling(false);// 当文本框宽度不能完全显示当前文字时，文字向上换行，即宽度伸缩。
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // The throttle check comes before validation, so a rapid second tap only shows the
                // repeat-click toast.
                if (ClickThrottle.isRapidClick()) {
                    Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (validateInput()) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            // The button stays disabled and grey while the request is pending.
                            // Message 2 enables it again; after message 1 it stays disabled until
                            // the activity finishes.
                            submitButton.setClickable(false);
                            submitButton.setBackgroundColor(Color.LTGRAY);
                            // Starts a new thread for the submit runnable on each accepted tap.
                            Thread thread = new Thread(submitRunnable);
                            thread.start();
                        } else {
                            Toast.makeText(this, "当前网络不可用,请检查网络设置",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Created during construction of the activity, so it runs on the main thread; the callbacks
     * use it to touch the UI.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(OpinionFeedActivity.this, "提交成功",
                            Toast.LENGTH_SHORT).show();
                    Handler handleDelay = new Handler();
                    // The 2000 ms delay lets the success toast show before the screen closes.
                    handleDelay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                case 2:
                    Toast.makeText(OpinionFeedActivity.this, "提交失败,请重试",
                            Toast.LENGTH_SHORT).show();
                    submitButton.setClickable(true);
                    submitButton.setBackgroundColor(Color.parseColor("#EA9513"));
                    break;
            }
        }
    };

    Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            List<NameValuePair> paraList = new ArrayList<>();
            String question = questionEdit.getText().toString();
            String contact = contactEdit.getText().toString();

            paraList.add(new BasicNameValuePair("content", question));
            paraList.add(new BasicNameValuePair("tel", contact));
            paraList.add(new BasicNameValuePair("data_from", "3"));

            // Body fields: content, tel and a fixed data_from of "3".
            JSONObject json = new JSONObject();
            try {
                json.put("content", question);
                json.put("tel", contact);
                json.put("data_from", "3");
                HttpClient.getInstance().post("https://www.carmall.example/?m=app&c=app_my_data&a=app_feedback", json.toString(),
                        new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String responseBody = response.body().string();
                                    JSONObject responseJson = new JSONObject(responseBody);
                                    responseCode = responseJson.getString("code");
                                    responseMessage = responseJson.getString("message");
                                    // Only a code equal to the text "200" counts as success. A
                                    // missing "code" or "message" key throws and reports failure.
                                    if ("200".equals(responseCode)) {
                                        resultHandler.sendEmptyMessage(1);
                                    } else {
                                        resultHandler.sendEmptyMessage(2);
                                    }
                                } catch (Exception e) {e.printStackTrace(); resultHandler.sendEmptyMessage(2);}
                            }
                            @Override
                            public void onError(Response response) {resultHandler.sendEmptyMessage(2);}
                            @Override
                            public void onFailure(Request request, Exception e) {resultHandler.sendEmptyMessage(2);}
                            @Override
                            public void onStart(Request request) {}
                        });
            } catch (Exception e) {
                errorMessage = "";
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinionfeed) ;
        initViews();
    }
}
