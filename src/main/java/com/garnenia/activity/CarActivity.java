/*
 * Shows the layout that holds the car brand fragment and passes the intent's type extra to that
 * fragment's showTitle.
 */
package com.garnenia.activity;

import android.os.Bundle;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.car.Fragment_car;

/**
 * 车型: hosts the brand list with its title bar (extra type "main").
 */
public class CarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car);

        String type = getIntent().getStringExtra("type");
        // The fragment is declared in the layout, so it exists once setContentView has returned;
        // the cast requires that view id to hold a Fragment_car.
        Fragment_car fragment = (Fragment_car) getSupportFragmentManager().findFragmentById(R.id.fragment_car);
        fragment.showTitle(type);
    }

}
