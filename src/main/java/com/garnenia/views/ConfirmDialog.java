/*
 * Modal dialog with a title and up to two buttons, set up through chained setters that only store
 * text and listeners. onCreate, which runs when the dialog is first shown, applies the stored
 * values to the views, so the setters must be called before show. Both button clicks pass through
 * one onClick, which forwards each to the matching listener. The dialog never dismisses itself, so
 * a listener that should close it must call dismiss.
 */
package com.garnenia.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garnenia.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String cancelText;
    private String confirmText;
    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Either listener may be null, and onClick then does nothing for that button.
     */
    private View.OnClickListener cancelListener, confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setCancelButton(String cancelText, View.OnClickListener listener) {
        this.cancelText = cancelText;
        this.cancelListener = listener;
        return this;
    }

    public ConfirmDialog setConfirmButton(String confirmText, View.OnClickListener listener) {
        this.confirmText = confirmText;
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (null != cancelListener) cancelListener.onClick(v);
                break;
            case R.id.btn_confirm:
                if (null != confirmListener) confirmListener.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isquit);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and touches outside do not close the dialog, so the user closes it through
        // the buttons.
        setCancelable(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes();

        Point size = new Point();
        d.getSize(size);
        // On a 1080 px wide screen this gives 918 px.
        p.width = (int) (size.x * 0.85); // 宽度设置为屏幕的0.85
        getWindow().setAttributes(p);

        titleView = findViewById(R.id.txt_title);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        // Both buttons start hidden and appear only when their text is non-empty, so a button with
        // no text stays hidden even if a listener was set.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(title)) titleView.setText(title);

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
}
