/*
 * Title bar inflated from its own layout, with a left back area, a title, and a right text and
 * image filled from XML attributes. By default a tap on the left text or image finishes the host
 * screen, so the view must live in an Activity context. The setters replace those defaults or add
 * handlers on the right side.
 */
package com.garnenia.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenia.R;

public class TitleLayout extends LinearLayout implements View.OnClickListener {
    private ImageView leftImage;
    private TextView exitView;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is never recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.TitleLayout);
        String text = ta.getString(R.styleable.TitleLayout_titleText);
        LayoutInflater.from(context).inflate(R.layout.titlelayout, this);
        exitView = findViewById(R.id.exit);
        exitView.setOnClickListener(this);
        leftImage = findViewById(R.id.img_title_left);
        leftImage.setOnClickListener(this);
        titleText = findViewById(R.id.txt_title);
        titleText.setText(text);
        rightImage = findViewById(R.id.img_right);
        // Without the rightImage attribute the resource id is 0, so no image is shown.
        rightImage.setImageResource(ta.getResourceId(R.styleable.TitleLayout_rightImage, 0));
        rightText = findViewById(R.id.txt_title_right);
        // A missing rightText attribute gives null, which shows as empty text.
        rightText.setText(ta.getString(R.styleable.TitleLayout_rightText));
    }
    public void hideRightImage(){
        rightImage.setVisibility(GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
            case R.id.img_title_left:
                ((Activity) getContext()).finish();
                break;
        }
    }

    public void setTitle(String title){
        titleText.setText(title);
    }
    /**
     * Replaces the finishing handler on both left views, so the caller must finish the screen
     * itself if that is still wanted.
     */
    public void setLeftTextOnClickListener(OnClickListener l) {
        exitView.setOnClickListener(l);
        leftImage.setOnClickListener(l);
    }

    public void setRightTextOnClickListener(OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public void setRightImageOnClickListener(OnClickListener l) {
        rightImage.setOnClickListener(l);
    }
}
