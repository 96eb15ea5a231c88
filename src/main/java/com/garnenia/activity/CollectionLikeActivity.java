/*
 * Shows the collection or like fragment declared in its layout and hands it the "type" and "topic"
 * extras.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.mine.Fragment_mine_collectionlike;

public class CollectionLikeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectionlike);
        // Either extra may be null when absent; the fragment lookup works only after
        // setContentView has inflated it.
        String type = getIntent().getStringExtra("type");
        String topic = getIntent().getStringExtra("topic");
        ((Fragment_mine_collectionlike) getSupportFragmentManager().findFragmentById(R.id.fragment_mine_collectionlike)).setTitleAndTab(type, topic);
    }

}
