/*
 * Hosts the bigshot fragment declared in its layout and, after inflation, passes the type and
 * topic extras to its selectTab.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.bigshot.Fragment_bigshot;

/**
 * 大咖
 */
public class BigShotActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigshot);

        //（知道在哪跳转过来的）
        String type = getIntent().getStringExtra("type");
        String topic = getIntent().getStringExtra("topic");
        // The fragment exists only after setContentView inflates the layout, so this lookup must
        // follow that call.
        final Fragment_bigshot bigshotFrag = (Fragment_bigshot) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bigshot);
        bigshotFrag.selectTab(type, topic);
    }
}
