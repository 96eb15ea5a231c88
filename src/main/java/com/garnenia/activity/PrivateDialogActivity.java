/*
 * Shows the privacy consent prompt as a dialog-style screen that a touch outside it cannot close.
 * Two ranges of the notice text get matching colour and click spans, which open the privacy policy
 * and user agreement pages in WebViewActivity. The disagree button opens DisagreeActivity and
 * closes this screen. The agree button rewrites the isPrivate preference to "0", reports the grant
 * to MobSDK, makes one more call with this activity and closes the screen.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.w;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.utils.SharedPrefsUtil;
import com.mob.MobSDK;

import java.lang.reflect.InvocationTargetException;

public class PrivateDialogActivity extends BaseActivity {
    private TextView valueText;
    private Button disagreeButton, agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_privatedialog);
        setFinishOnTouchOutside(false);  // 点击 Dialog 外部时不关闭

        valueText = (TextView) findViewById(R.id.tv_value);
        disagreeButton = (Button) findViewById(R.id.bt1);
        agreeButton = (Button) findViewById(R.id.bt2);

        String text = "感谢您下载并使用云途旅居！\n我们响应国家法律要求，更新了隐私政策和用户协议，所以向您推送本提示。\n我们保证会根据您使用的服务的具体功能需要来收集使用信息。同时我们承诺决不会向任何第三方提供您的信息，除非得到您的授权。若我们将信息用于您未授权的用途或目的，我们一定会事先征求您的同意。您可以阅读我们完整的《隐私政策》和《用户协议》来了解具体情况。";
        SpannableString spannableString = new SpannableString(text);

        // 添加颜色到《隐私政策》和《用户协议》
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(Color.BLUE);
        // The colour spans and click spans use the same start and end offsets, counted in UTF-16
        // chars of text. If the wording changes, all four setSpan calls must be moved together, or
        // the colour and the tap area will drift apart.
        spannableString.setSpan(privacyColorSpan, 151, 157, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  // 《隐私政策》颜色
        spannableString.setSpan(agreementColorSpan, 158, 164, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 《用户协议》颜色

        // 添加点击事件
        spannableString.setSpan(new PrivacyPolicySpan(this), 151, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 《隐私政策》点击事件
        // EXCLUSIVE_EXCLUSIVE keeps the tap area from growing when text is inserted right at
        // either edge of the range.
        spannableString.setSpan(new UserAgreementSpan(this), 158, 164, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 《用户协议》点击事件

        valueText.setText(spannableString);
        // LinkMovementMethod is what sends taps to ClickableSpan.onClick; without it the spans
        // would only be drawn.
        valueText.setMovementMethod(LinkMovementMethod.getInstance());  // 设置 TextView 可点击
        valueText.setHighlightColor(getResources().getColor(android.R.color.transparent));  // 取消点击时的背景高亮

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到DisagreeActivity
                Intent intent = new Intent(PrivateDialogActivity.this, DisagreeActivity.class);
                startActivity(intent);
                finish(); // 关闭当前Activity
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The old value is removed before the new one is stored. The three checked
                    // exceptions come from SharedPrefsUtil's signature and are only logged, so the
                    // grant call and finish() still run if storing fails.
                    SharedPrefsUtil.remove(PrivateDialogActivity.this, "isPrivate");
                    SharedPrefsUtil.put(PrivateDialogActivity.this, "isPrivate", "0");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // 用户同意隐私政策
                MobSDK.submitPolicyGrantResult(true);
                w.g(PrivateDialogActivity.this);
                finish(); // 关闭当前Activity
            }
        });
    }

    // 自定义 ClickableSpan 处理《隐私政策》点击事件
    private class PrivacyPolicySpan extends ClickableSpan {
        private Context context;

        /**
         * The activity passed in is kept in a field, but onClick uses the enclosing
         * PrivateDialogActivity.this instead.
         */
        public PrivacyPolicySpan(PrivateDialogActivity context) {
            this.context = context;  // 保存 context
        }

        /**
         * Each tap starts a new WebViewActivity on top of this screen, which stays open so the
         * user comes back to the prompt.
         */
        @Override
        public void onClick(View widget) {
            // 跳转到隐私政策页面
            WebViewActivity.start(PrivateDialogActivity.this, "", "https://www.app-portal.example/appfalv.php", "隐私政策", "隐私政策");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the paint's link colour and turns the underline on; the two lines
            // after it override both, forcing blue and removing the underline.
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);  // 设置文字颜色为蓝色
            ds.setUnderlineText(false);  // 禁用下划线
        }
    }

    // 自定义 ClickableSpan 处理《用户协议》点击事件
    private class UserAgreementSpan extends ClickableSpan {
        private Context context;

        public UserAgreementSpan(PrivateDialogActivity context) {
            this.context = context;  // 保存 context
        }

        @Override
        public void onClick(View widget) {
            // 跳转到用户协议页面
            WebViewActivity.start(PrivateDialogActivity.this, "", "https://www.app-portal.example/apptreaty.php", "用户协议", "用户协议");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);  // 设置文字颜色为蓝色
            ds.setUnderlineText(false);  // 禁用下划线
        }
    }
}
