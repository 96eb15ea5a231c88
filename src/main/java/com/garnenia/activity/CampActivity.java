/*
 * Hosts the camp fragment from its layout and hands it the type and topic extras through
 * setupHeader to set the page's heading.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.camp.Fragment_camp;

public class CampActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camp);

        //设置跳转到当前页面的营地标题
        String type = getIntent().getStringExtra("type");
        String topic = getIntent().getStringExtra("topic");
        // Must follow setContentView, which creates the fragment that findFragmentById returns.
        final Fragment_camp campFrag = (Fragment_camp) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_camp);
        campFrag.setupHeader(type, topic);
    }
}
