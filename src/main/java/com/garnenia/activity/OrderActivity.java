/*
 * Shows the user's orders through a fragment declared in the layout, passing it the "type" and
 * "topic" intent extras.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.mine.Fragment_mine_order;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        String type = getIntent().getStringExtra("type");
        String topic_id = getIntent().getStringExtra("topic");
        // The fragment is found only after setContentView has inflated the layout that declares
        // it.
        Fragment_mine_order fragment =(Fragment_mine_order) getSupportFragmentManager().findFragmentById(R.id.fragment_mine_order);
        fragment.setTitleAndTab(type, topic_id);
    }
}
