/*
 * Registration screen that collects a phone number, a password entered twice, an SMS code and
 * agreement consent, and then registers the account over HTTP. The get-code button starts a
 * two-minute countdown and runs sendCodeTask on a new thread. That task signs the request with a
 * timestamp and stores the phone number in requestPhone, which validation later requires to match.
 * The register button runs validateInput, shows a progress dialog and starts registerTask on
 * another thread, which sends a salted double-MD5 password together with the code request's
 * timestamp. Results reach the UI through messageHandler: what 0 shows the server message and
 * opens LoginActivity after two seconds, and what 1 only shows the message.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * @Des:注册页
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private ImageView imgClose;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText repwdEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private CheckBox privacyCheck;
    private TextView privateText;
    private TextView errorText;
    private Button registerButton;
    private Button toLoginButton;

    private Intent intent;
    private CountDownTimer timer;
    private String verifyCode = null;
    private String resultCode = null;   //注册返回结果编码
    private String responseMessage = ""; //注册返回的消息内容
    /**
     * Stays empty until the first code request, so validateInput rejects registration until a code
     * has been requested for the number now in the phone field.
     */
    private String requestPhone = "";   //获取验证码时的手机号码
    /**
     * Set on the code-request thread and sent again unchanged in the registration body.
     */
    private long timestamp;   //请求时间戳

    /**
     * Changed only by the checkbox listener and starts false, so registration is refused until the
     * box is ticked.
     */
    private boolean agreed; // 协议框是否选中

    /**
     * 初始化UI
     */
    private void initViews() {
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        phoneEdit = findViewById(R.id.edit_phone);
        pwdEdit = findViewById(R.id.edit_pwd);
        repwdEdit = findViewById(R.id.edit_repwd);
        codeEdit = findViewById(R.id.edit_code);
        getCodeButton = findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);
        privacyCheck = findViewById(R.id.chk_private);
        privacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });
        //设置登录协议和隐私政策文字及点击响应
        privateText = findViewById(R.id.txt_private);
        String agreementText = "我已阅读并同意用户服务协议和隐私政策";

        SpannableString spStr = new SpannableString(agreementText);
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.BLUE);
        // Offsets count characters of agreementText: 7 to 13 covers the six characters after 同意 up
        // to 和, and 14 to 18 covers the last four. Any change to the text must move these offsets
        // with it.
        spStr.setSpan(agreementColorSpan, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(privacyColorSpan, 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clickable spans cover the same ranges as the colour spans, so the blue text is exactly
        // the clickable text.
        spStr.setSpan(new UserAgreementSpan(RegisterActivity.this), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new PrivacyPolicySpan(RegisterActivity.this), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateText.setText(spStr);
        // ClickableSpan.onClick is only delivered when the TextView has LinkMovementMethod set.
        privateText.setMovementMethod(LinkMovementMethod.getInstance());
        privateText.setHighlightColor(Color.BLUE);

        errorText = findViewById(R.id.txt_error);
        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        toLoginButton = findViewById(R.id.btn_tologin);
        toLoginButton.setOnClickListener(this);

        //验证码计时器
        timer = new CodeCountDownTimer(2 * 60 * 1000, 1000);
    }

    /**
     * @Description 注册校验
     * @return 返回校验结果
     */
    private boolean validateInput() {
        errorText.setText(null);
        errorText.setVisibility(View.INVISIBLE);
        String phone = phoneEdit.getText().toString().trim();
        // Values are trimmed, so " abc12 " is checked as the six characters "abc12" plus nothing
        // else, giving length 5.
        String password = pwdEdit.getText().toString().trim();
        String passwords = repwdEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
        } else if (!NetworkUtils.isPhoneNumber(phone)) {
            errorText.setText("手机号格式不正确");
        } else if (!requestPhone.equals(phoneEdit.getText().toString().trim())) {
            errorText.setText("输入手机号与获取验证码不匹配");
        } else if (TextUtils.isEmpty(password)) {
            errorText.setText("密码不能为空");
        } else if (password.length() < 6 || password.length() > 15) {
            errorText.setText("密码长度必须在6-15位之间");
        } else if (!passwords.equals(password)) {
            errorText.setText("两次输入密码不一致");
        } else if (TextUtils.isEmpty(code)) {
            errorText.setText("验证码不能为空");
        } else if (!agreed) {  // 协议
            errorText.setText("请阅读并同意用户服务协议和隐私政策");
        } else {
            return true;
        }
        // Reached only when one of the branches above set a message.
        errorText.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // 创建
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    // 获取验证码时间类
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 倒计时完成
            getCodeButton.setClickable(true); // 可被点击
            getCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) { // 倒计时中
            // Integer division truncates, so 119500 ms remaining shows as 119.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
            getCodeButton.setClickable(false); // 不可被点击
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread. Worker threads post here for UI work. The text is read from the
     * responseMessage field, not from msg.obj.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) { // 处理消息
            switch (msg.what) { // 消息类型
                case 0: // 注册成功
                    Toast.makeText(RegisterActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    // The 2000 ms delay lets the success toast show before moving to the login
                    // screen and closing this one.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                    break;
                case 1: // 注册失败
                    Toast.makeText(RegisterActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * Returns "" for null or empty input and when MD5 is unavailable. Otherwise each digest byte
     * becomes two lowercase hex digits, giving 32 characters. The & 0xff stops sign extension:
     * byte -1 becomes "ff" rather than "ffffffff", and byte 10 becomes "a", which is padded to
     * "0a". getBytes uses the platform default charset.
     */
    public static String md5Hex(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(input.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取验证码
    Runnable sendCodeTask = new Runnable() { // 短信发送
        // Runs on the thread started by requestSmsCode and reads requestPhone, which is set before
        // that thread starts.
        public void run() {
            String url = "https://www.rvapp.example/?m=app&c=app_my_data&a=app_register_chkcode";

            // request参数
            JSONObject para = new JSONObject();
            try {
                // 获取请求参数
                para.put("tel", requestPhone);
                // Stored in the field so that registerTask can send the same value later.
                timestamp = System.currentTimeMillis();
                para.put("timestamp", String.valueOf(timestamp));
                // nextInt(2) gives 0 or 1, so signType is 1 or 2 and picks which of the two
                // strings below is hashed into sign.
                int signType = new Random().nextInt(2) + 1;
                para.put("signType", String.valueOf(signType));
                String sign = "";
                if (signType == 1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("tel=").append(requestPhone);
                    sb.append("&timestamp=").append(timestamp);
                    sb.append("&tel=").append(requestPhone);
                    sb.append("&signType=1");
                    sign = CryptoUtils.md5(sb.toString());
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("timestamp=").append(timestamp);
                    sb.append("&tel=").append(requestPhone);
                    sb.append("&timestamp=").append(timestamp);
                    sb.append("&signType=").append(signType);
                    sign = CryptoUtils.md5(sb.toString());
                }
                para.put("sign", sign);
                para.put("from", "3");

                // Only a successful response with a non-empty body gives feedback, a centred
                // toast. Errors and failures are silent, and the countdown keeps running anyway.
                HttpClient.getInstance().post(url, para.toString(), new HttpClient.HttpCallback() {

                    @Override
                    public void onStart(Request httpRequest) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String content = response.body().string();
                            if (!TextUtils.isEmpty(content)) {
                                Toast toast = Toast.makeText(RegisterActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        } catch (Exception exp) {

                        }
                    }

                    @Override
                    public void onError(Response response) {

                    }

                    @Override
                    public void onFailure(Request httpRequest, Exception exp) {

                    }
                });
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        };
    };

    // 发起获取验证码请求
    private void requestSmsCode(String phone) {
        // Saved before the thread starts, so the task and later validation both see this number.
        requestPhone = phone;
        try {
            // 采用多线程方式请求
            new Thread(sendCodeTask).start();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // 注册任务
    Runnable registerTask = new Runnable() { // 注册
        // Runs on the thread started from onClick after validation passed and the progress dialog
        // was shown.
        public void run() {
            String url = "https://www.rvapp.example/?m=app&c=app_my_data&a=app_register";

            // request参数
            JSONObject para = new JSONObject();
            try {
                para.put("CustomAccount1", phoneEdit.getText().toString());
                // 以当前秒数的MD5截取5位作为密码加盐
                String code = md5Hex(currentTimeSeconds()).substring(1, 6);
                para.put("code", code);
                // Password is hashed, the salt is appended, and the result is hashed again. The
                // salt is also sent in the clear as "code" next to it.
                para.put("CustomPwd1", md5Hex(md5Hex(pwdEdit.getText().toString()) + code));
                para.put("from", "3");
                // Taken from the last code request and put as a number here, where the code
                // request put it as a string.
                para.put("timestamp", timestamp);
                para.put("chkcode", codeEdit.getText().toString());
                HttpClient.getInstance().post(url, para.toString(), new HttpClient.HttpCallback() {

                    @Override
                    public void onStart(Request httpRequest) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        // Every callback dismisses the dialog opened in onClick, so it closes on
                        // any outcome.
                        ProgressDialogUtil.dismissProgress();
                        try {
                            String content = response.body().string();
                            JSONObject json = new JSONObject(content);
                            // getString throws when a key is missing or the body is not JSON. The
                            // catch below then reports it as a network failure.
                            resultCode = json.getString("code");
                            responseMessage = json.getString("message");
                            // A string compare, so a numeric 200 in the JSON also matches, because
                            // getString converts it to "200".
                            if ("200".equals(resultCode)) {
                                messageHandler.obtainMessage(0, responseMessage).sendToTarget();
                            } else {
                                messageHandler.obtainMessage(1, responseMessage).sendToTarget();
                            }
                        } catch (Exception exp) {
                            onFailure(response.request(), exp);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        ProgressDialogUtil.dismissProgress();
                        responseMessage = "注册失败,请稍后重试";
                        messageHandler.obtainMessage(1, responseMessage).sendToTarget();
                    }

                    @Override
                    public void onFailure(Request httpRequest, Exception exp) {
                        ProgressDialogUtil.dismissProgress();
                        responseMessage = "当前网络不可用,请检查网络设置";
                        messageHandler.obtainMessage(1, responseMessage).sendToTarget();
                    }
                });
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        };
    };

    /**
     * Used as the display time of the repeat-click toast.
     */
    private final int clickIntervalMs = 1500; // 防重复点击时间间隔


    // 监听事件
    @Override
    public void onClick(View view) { // 点击事件
        // This local shadows the field, so each branch assigns the field explicitly.
        Intent intent;
        Toast toast;
        switch (view.getId()) {
            case R.id.img_close: // 关闭
                intent = new Intent(RegisterActivity.this, LoginActivity.class);
                RegisterActivity.this.intent = intent;
                startActivity(intent);
                finish();
                break;
            case R.id.btn_getcode: // 获取验证码
                String btnText = getCodeButton.getText().toString();
                // Only the initial label and the retry label are accepted. While the timer runs,
                // the text is a seconds count and the click does nothing.
                if ("重新获取".equals(btnText) || "获取验证码".equals(btnText)) { // 当显示为重新获取时，可以再次获取验证码
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && NetworkUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                        if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                            // Starts the countdown before the request is sent, whether or not it
                            // later succeeds.
                            timer.start();
                            requestSmsCode(phoneEdit.getText().toString());
                        } else {
                            toast = Toast.makeText(RegisterActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case R.id.btn_register: // 注册按钮
                errorText.setVisibility(View.INVISIBLE);
                errorText.setText(null);
                // Clears any earlier error first, so a throttled click leaves no stale message
                // behind.
                if (ClickThrottle.isRapidClick()) {
                    // 防止重复点击
                    DelayedToast.show(RegisterActivity.this, "请勿重复点击", clickIntervalMs);
                } else {
                    // 注册校验
                    if (validateInput()) {
                        if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                            // Dismissed by registerTask's callbacks, not here.
                            ProgressDialogUtil.showProgressWithCancelable(RegisterActivity.this, "请求加载中……", true);
                            try {
                                // 采用多线程方式请求
                                new Thread(registerTask).start();
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        } else {
                            toast = Toast.makeText(RegisterActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                break;
            case R.id.btn_tologin: // 去登录页面
                intent = new Intent(RegisterActivity.this, LoginActivity.class);
                RegisterActivity.this.intent = intent;
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Seconds since the epoch as a decimal string, used only as the salt source in registerTask.
     */
    public String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // 定义用户协议名称内部类
    private class UserAgreementSpan extends ClickableSpan {

        private Context context;

        public UserAgreementSpan(RegisterActivity registerActivity) {
            this.context = registerActivity;
        }

        @Override
        public void onClick(View widget) {
            // 处理点击事件
            WebViewActivity.start(RegisterActivity.this, "", "https://www.rvapp.example/apptreaty.php", "用户协议", "用户协议");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 设置链接文本的颜色和下划线
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }

    // 定义隐私政策名称内部类
    private class PrivacyPolicySpan extends ClickableSpan {

        private Context context;

        public PrivacyPolicySpan(RegisterActivity registerActivity) {
            this.context = registerActivity;
        }

        @Override
        public void onClick(View widget) {
            // 处理点击事件
            WebViewActivity.start(RegisterActivity.this, "", "https://www.rvapp.example/appfalv.php", "隐私政策", "隐私政策");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 设置链接文本的颜色和下划线
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }

    }

}
