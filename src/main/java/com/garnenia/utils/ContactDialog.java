/*
 * Shows a contact dialog for one rental listing, with its picture, its title and a phone button
 * that is gated by a privacy-policy checkbox. showContactDialog inflates the layout, shows an
 * AlertDialog and puts the layout in as its content, then binds each view from the RentDetail
 * given to the constructor. The checkbox writes the privacyAgreed field and the phone button reads
 * it on each tap. Only when the field is set does a second confirm dialog appear, and its confirm
 * button opens the dialer. The blue part of the consent text is a clickable span that opens the
 * policy page in WebViewActivity.
 */
package com.garnenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.model.RentDetail;
import com.garnenia.views.ConfirmDialog;

public class ContactDialog {
    public Activity activity;

    public RentDetail rentDetail;

    public ContactDialog(Activity activity, RentDetail rentDetail) {
        this.activity = activity;
        this.rentDetail = rentDetail;
    }

    /**
     * Starts false for each new instance, so the phone button refuses until the checkbox is
     * ticked. Repeated showContactDialog calls on one instance share this value.
     */
    private boolean privacyAgreed;

    public void showContactDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);   //获取LayoutInflater对象
        LinearLayout additionalLayout = (LinearLayout) inflater.inflate(R.layout.getcontactinformation,null);

        //创建弹框
        Dialog dia = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its content is set, because an AlertDialog builds its own
        // content when first shown and would replace a view set earlier.
        dia.show();

        dia.setContentView(additionalLayout);
        // Removes the default window frame so that only the inflated layout's own background is
        // drawn.
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView img_close = additionalLayout.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        int screenWidth = ScreenUtils.getScreenWidth(activity);

        ImageView imageView = (ImageView) additionalLayout.findViewById(R.id.img_car);
        // With no focus images the model is null and Glide shows the placeholder. Otherwise the
        // first image path is appended to the site root.
        Glide.with(activity).load(rentDetail.focus == null || rentDetail.focus.isEmpty() ? null
                        : "https://www.rvportal.example/" + rentDetail.focus.get(0))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.default_pic)
                .override(screenWidth/4+50, (screenWidth + 200)/6)
                .centerCrop()
                .into(imageView);

        TextView tv_car_name=additionalLayout.findViewById(R.id.txt_car_name);
        tv_car_name.setText(rentDetail.s_title);

        Button btn_tel= additionalLayout.findViewById(R.id.btn_tel);
        btn_tel.setText(rentDetail.xs_tel);
        btn_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent only a toast appears and no call dialog opens.
                if (!privacyAgreed) {
                    Toast.makeText(btn_tel.getContext(), "请阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }

                ConfirmDialog confirmDialog = new ConfirmDialog(btn_tel.getContext());
                confirmDialog.setTitleText("确定拨打咨询电话?")
                    .setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // The number is read again when confirmed, so the dial uses the
                            // current field and not the button text.
                            String telStr = rentDetail.xs_tel;
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + telStr));
                                // Lets the dialer start even when the button's context is not an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                btn_tel.getContext().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();

                return;
            }
        });

        // 隐私政策
        CheckBox chkPrivate = additionalLayout.findViewById(R.id.chk_private);
        // This listener is the only place that sets privacyAgreed.
        chkPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAgreed = isChecked;
            }
        });
        TextView textView = additionalLayout.findViewById(R.id.txt_private);
        String str = "我同意《隐私政策》，信息保密，不对外公开";
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
        // Indices 3 to 9 cover "《隐私政策》" including both brackets (我0 同1 意2 《3 … 》8). If the text
        // changes, both spans need new indices.
        spannableString.setSpan(span, 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(activity);
        spannableString.setSpan(privacyPolicySpan, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Colour of the pressed-link highlight.
        textView.setHighlightColor(Color.BLUE);
    }

    /**
     * Clickable span that opens the privacy-policy web page. It keeps the activity as its context
     * for starting WebViewActivity.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        private Context context;

        public PrivacyPolicySpan(Activity activity) {
            context = activity;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "https://www.rvportal.example/appfalv.php");
            intent.putExtra("img_url", "隐私政策");
            intent.putExtra("title", "隐私政策");
            intent.putExtra("id", "");
            // Started from an Activity context, so no new-task flag is needed here.
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the default link colour and underline first, and the next
            // lines then force blue and an underline.
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE); // 设置文本颜色为蓝色
            ds.setUnderlineText(true); // 设置下划线
        }
    }
}
