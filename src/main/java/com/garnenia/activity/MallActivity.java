/*
 * Shows the mall fragment declared in its own layout on a separate screen and passes it the "type"
 * string from the launching intent.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.mall.Fragment_main_mall;

public class MallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall);

        String type = getIntent().getStringExtra("type");
        // The layout must declare this fragment with id fragment_mall, or the lookup yields null
        // and the call below throws; type is null when the extra is absent.
        Fragment_main_mall fragment = (Fragment_main_mall) getSupportFragmentManager().findFragmentById(R.id.fragment_mall);
        fragment.initTitle(type);
    }

}
