/*
 * Hosts the exhibition fragment declared in the layout and passes it the "type" and "topic" intent
 * extras to show as its title.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.exhibition.Fragment_exhibition;

public class ExhibitionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition);
        String type = getIntent().getStringExtra("type");
        String topic = getIntent().getStringExtra("topic");
        // The fragment must be declared in activity_exhibition with this id. Extras absent from
        // the intent arrive as null.
        Fragment_exhibition exhibitionFragment = (Fragment_exhibition)getSupportFragmentManager().findFragmentById(R.id.fragment_exhibition);
        exhibitionFragment.showTitle(type,topic);
    }
}
