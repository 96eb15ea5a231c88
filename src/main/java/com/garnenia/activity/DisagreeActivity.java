package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;

/**
 * Shown when the privacy terms are declined in PrivateDialogActivity. Back closes the app (the whole
 * task), so the declined app is not used; the next start asks again.
 */
public class DisagreeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_disagree);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity of this task, not just this screen.
        finishAffinity();
    }
}
