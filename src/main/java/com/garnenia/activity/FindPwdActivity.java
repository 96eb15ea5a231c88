/*
 * Runs the password-recovery screen in two stages: requesting an SMS code for a phone number, then
 * submitting a new password with that code. The get-code button starts a 120-second countdown and
 * posts the signed SMS request on a background thread, recording the phone and request timestamp.
 * The submit button validates the form and then makes two chained POSTs on background threads: one
 * fetches a salt for the account, and only its success starts the reset request, which sends the
 * salted password hash. Both requests report back through shared fields and resultHandler, and a
 * successful reset opens LoginActivity.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.CryptoUtils;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ProgressDialogUtil;

import okhttp3.Request;
import okhttp3.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONObject;

/**
 * 找回密码页面
 *
 */
public class FindPwdActivity extends Activity implements View.OnClickListener {

    private EditText phoneEdit;    // 手机号
    private EditText pwdEdit;      // 设置密码
    private EditText repwdEdit;    // 确认密码
    private EditText codeEdit;     // 验证码
    private Button getCodeButton;  // “获取验证码”按钮
    private TextView errorText;    // 错误提示信息
    private CountDownTimer codeTimer;// 倒计时器
    private Button submitButton;   // 提交按钮
    private ImageView backButton;  // 返回按钮
    private String codeHash = null;
    private Intent loginIntent;// 意图对象,表示跳转的页面
    /**
     * Text shown by resultHandler's toast, written by the network callbacks just before each
     * message is sent; the handler reads this field rather than the message object.
     */
    private String message = "";
    /**
     * Set when the SMS code request is built, then sent again with the reset request so both
     * requests carry the same value; it stays 0 until a code has been requested.
     */
    private long timestamp;
    private String extra = "";
    /**
     * Phone number last used to request a code; starts empty, so validateInput rejects any submit
     * made before a code was requested.
     */
    private String phone = "";
    /**
     * Raw "code" string from the reset response; only "200" counts as success.
     */
    private String resultCode = null;

    /**
     * 检查输入信息
     */
    private boolean validateInput() {
        // Clears any earlier error first so that a passing check leaves no stale message on
        // screen.
        errorText.setText(null);
        errorText.setVisibility(View.INVISIBLE);
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String password = repwdEdit.getText().toString().trim();
        String verifyCode = codeEdit.getText().toString().trim();
        // 手机号为空
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
        }
        // 手机号格式不正确
        else if (!NetworkUtils.isPhoneNumber(phone)) {
            errorText.setText("手机号格式不正确");
        }
        // 输入手机号与获取验证码手机号不一致
        else if (!this.phone.equals(phoneEdit.getText().toString().trim())) {
            errorText.setText("输入手机号与获取验证码不匹配");
        }
        // 密码为空
        else if (TextUtils.isEmpty(pwd)) {
            errorText.setText("密码不能为空");
        }
        // 新密码长度必须在6-15位之间
        else if (pwd.length() < 6 || pwd.length() > 15) {
            errorText.setText("密码长度必须在6-15位之间");
        }
        // 两次输入密码不一致
        else if (!password.equals(pwd)) {
            errorText.setText("两次输入密码不一致");
        }
        // 验证码为空
        else if (TextUtils.isEmpty(verifyCode)) {
            errorText.setText("验证码不能为空");
        } else {
            // Returns before the visibility change below, so errorText stays invisible when every
            // check passes.
            return true;
        }

        // Reached only when one of the branches above set an error; only the first failing check's
        // text is shown.
        errorText.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        repwdEdit = (EditText) findViewById(R.id.edit_repwd);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.txt_error);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        // 120000 ms total with 1000 ms ticks gives the 120-second lockout on the get-code button;
        // it is started from onClick.
        codeTimer = new CodeCountdownTimer(120000, 1000);
    }

    /**
     * Returns the MD5 digest of the platform-default-charset bytes as 32 lowercase hex characters,
     * or an empty string for null or empty input or when MD5 is unavailable.
     */
    public static String md5(String plainText) {
        if (TextUtils.isEmpty(plainText))
            return "";
        //定义一个字节数组
        byte[] secretBytes = null;
        try {
            //生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串进行加密
            md.update(plainText.getBytes());
            //获得加密后的数据
            secretBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        //将加密后的数据转换为16进制的数据
        String md5code = "";
        for (int i = 0; i < secretBytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255 (for example -1 becomes 255,
            // giving "ff"); single-digit results such as 10 give "a", padded below to "0a", so
            // each of the 16 bytes adds exactly two characters.
            String temp = Integer.toHexString(secretBytes[i] & 0xFF);
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                temp = "0" + temp;
            }
            md5code += temp;
        }
        return md5code;
    }

    private String salt = "";
    /**
     * 返回结果处理Handler
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 找回密码成功
                case 0:
                    // Success is the only case that dismisses the dialog here; the failure paths
                    // dismiss it themselves before sending what 1.
                    ProgressDialogUtil.dismissProgress();
                    Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    loginIntent = new Intent(FindPwdActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    FindPwdActivity.this.finish();
                    break;// 找回密码失败
                case 1:
                    // Failure keeps the user on this screen with the form intact so they can
                    // retry.
                    Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 获取密码加密用的盐值
     */
    Runnable requestCodeTask = new Runnable() {
        @Override
        public void run() {
            JSONObject jo = new JSONObject();
            try {
                // Sends only the account number; a response of "200" carries the salt in "data",
                // and the reset request cannot be built without it.
                jo.put("CustomAccount1", phoneEdit.getText().toString()); // 请求参数
                HttpClient.getInstance().post("https://www.garnenia.com/?m=app&c=app_my_data&a=app_login_code", jo.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        ProgressDialogUtil.dismissProgress();
                        message = "登录出错,请稍后重试";
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String json = response.body().string();
                            JSONObject jo = new JSONObject(json);
                            // 盐值请求成功
                            if (jo.getString("code").equals("200")) {
                                // The salt is stored before submitResetTask starts, which
                                // guarantees the reset request reads the value just fetched.
                                salt = jo.getString("data");
                                try {
                                    new Thread(submitResetTask).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-200 code is handled like a server error: the dialog closes
                                // and a generic failure message is shown.
                                onError(response);
                            }
                        } catch (Exception e) {
                            // A body that cannot be read or parsed, or lacks the expected keys, is
                            // reported with the network-unavailable message.
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        ProgressDialogUtil.dismissProgress();
                        message = "当前网络不可用,请检查网络设置";
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 最终提交
     */
    Runnable submitResetTask = new Runnable() {
        @Override
        public void run() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("CustomAccount1", phoneEdit.getText().toString()); // 请求参数
                // Hashes the untrimmed password field, then hashes that hex string joined with the
                // salt; the result is md5(md5(password) + salt).
                jo.put("CustomPwd1",md5(md5(pwdEdit.getText().toString())+salt));
                jo.put("from", "3");
                // Reuses the timestamp from the SMS code request; it is stored as a long here but
                // was sent as a string there.
                jo.put("timestamp", timestamp);
                jo.put("chkcode", codeEdit.getText().toString());
                HttpClient.getInstance().post("https://www.garnenia.com/?m=app&c=app_my_data&a=app_forget", jo.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void onError(Response response) {
                        ProgressDialogUtil.dismissProgress();
                        message = "登录出错,请稍后重试";
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // Dismissed before parsing so that every outcome below, including the
                        // parse-failure path, leaves the dialog closed.
                        ProgressDialogUtil.dismissProgress();
                        try {
                            String json = response.body().string();
                            JSONObject jo = new JSONObject(json);
                            resultCode = jo.getString("code");
                            message = jo.getString("message");
                            // Any code other than "200" shows the server's own message through the
                            // failure case.
                            if ("200".equals(resultCode)) {
                                resultHandler.obtainMessage(0, message).sendToTarget();
                            } else {
                                resultHandler.obtainMessage(1, message).sendToTarget();
                            }
                        } catch (Exception e) {
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        ProgressDialogUtil.dismissProgress();
                        message = "当前网络不可用,请检查网络设置";
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        String errMsg = null;
        int id = v.getId();
        // Taps count only while the button shows one of its two idle labels; during the countdown
        // it shows seconds, so extra taps do nothing.
        if (id == R.id.btn_getcode) {
            String str = getCodeButton.getText().toString();
            if ("重新获取".equals(str) || "获取验证码".equals(str)) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !NetworkUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    errMsg = "请输入正确的手机号";
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else if (NetworkUtils.isNetworkAvailable(this)) {
                    // The countdown starts before the request is sent and runs whether or not the
                    // SMS request succeeds.
                    codeTimer.start();
                    // 发送获取验证码请求
                    startCodeRequest(phoneEdit.getText().toString());
                } else {
                    errMsg = "当前网络不可用,请检查网络设置";
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (id == R.id.btn_submit) {
            // Clears the error before the throttle check, so a rejected rapid click also hides any
            // earlier message.
            errorText.setVisibility(View.INVISIBLE);
            errorText.setText(null);
            // A tap that comes too soon after the last one shows a toast delayed by toastDelayMs
            // and skips validation and the requests entirely.
            if (ClickThrottle.isRapidClick()) {
                DelayedToast.show(this, "请勿重复点击", toastDelayMs);
                return;
            }
            if (validateInput()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    ProgressDialogUtil.showProgressWithCancelable(FindPwdActivity.this, "请求加载中……", Boolean.TRUE);
                    try {
                        // Only the salt request starts here; the reset request is started from its
                        // success callback, so the two always run in that order.
                        new Thread(requestCodeTask).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    errMsg = "当前网络不可用,请检查网络设置";
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.img_back) {// 返回登录页面
            // Going back opens a new LoginActivity and finishes this screen instead of only
            // popping the back stack.
            loginIntent = new Intent(FindPwdActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Delay in milliseconds for the duplicate-click toast in onClick.
     */
    private final int toastDelayMs = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        initViews();
    }

    /**
     * 发送获取验证码请求
     *
     * @param phone
     */
    private void startCodeRequest(String phone) {
        // Recorded before the background thread starts, so validateInput can check it even if the
        // request fails.
        this.phone = phone;

        Runnable sendSmsTask = new Runnable() {
            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("tel", phone);
                    // Captured inside the worker thread when the request is built, and the same
                    // value is both signed here and sent later with the reset.
                    timestamp = System.currentTimeMillis();
                    jo.put("timestamp", String.valueOf(timestamp));
                    // nextInt(2) gives 0 or 1, so signType is 1 or 2 and picks which field string
                    // is hashed below.
                    int signType = new Random().nextInt(2) + 1;
                    jo.put("signType", String.valueOf(signType));
                    // For signType 1 the hashed string is "tel=P&timestamp=T&tel=P&signType=1";
                    // for 2 it is "timestamp=T&tel=P&timestamp=T&signType=2", where P is the phone
                    // and T the timestamp.
                    jo.put("sign", signType == 1 ? CryptoUtils.md5("tel=" + phone + "&timestamp=" + timestamp + "&" + "tel=" + phone + "&signType=1") : CryptoUtils.md5("timestamp=" + timestamp + "&tel=" + phone + "&timestamp=" + timestamp + "&signType=" + signType));
                    jo.put("from", "3");
                    HttpClient.getInstance().post("https://www.garnenia.com/?m=app&c=app_my_data&a=app_forget_chkcode", jo.toString(), new HttpClient.HttpCallback() {
                        @Override
                        public void onError(Response response) {

                        }

                        @Override
                        public void onSuccess(Response response) {
                            try {
                                String json = response.body().string();

                                // Any non-empty body prompts the user to enter the SMS code; the
                                // response content itself is not checked, and errors and failures
                                // show nothing.
                                if (!TextUtils.isEmpty(json)) {
                                    Toast toast = Toast.makeText(FindPwdActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onFailure(Request request, Exception e) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            new Thread(sendSmsTask).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时器
     */
    class CodeCountdownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            // The total duration and tick interval are passed straight to CountDownTimer;
            // initViews uses 120000 and 1000.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Changing the label to "重新获取" makes onClick accept taps again, and clickability is
            // restored alongside it.
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 119500 ms left shows "119秒"; every tick also keeps
            // the button unclickable.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
            getCodeButton.setClickable(false);
        }
    }
}
