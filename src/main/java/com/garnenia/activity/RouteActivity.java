/*
 * Opens the route screen and passes the "type" and "topic" extras to the Fragment_route declared
 * in its layout through selectTopic.
 */
package com.garnenia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.route.Fragment_route;

public class RouteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String relationId = intent.getStringExtra("topic");

        // The fragment must be present in the layout under this id, because the lookup result is
        // used without a null check.
        Fragment_route topicFragment = (Fragment_route) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_route);
        topicFragment.selectTopic(type, relationId);


    }

}
