package com.garnenia.utils;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;

import java.util.List;

public class TabLayoutUtil {
    public static void setupTabs(TabLayout tabLayout, List<String> tabTitles) {
        // One tab is added per title, and each tab uses the custom tab_layout view with the title
        // in tv_txt.
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.d(tabLayout.w());
            TabLayout.Tab tab = tabLayout.v(i);
            // The null check covers an index with no tab; the view lookup assumes tab_layout
            // contains tv_txt.
            if (tab != null) {
                tab.m(R.layout.tab_layout);
                View view = tab.d();
                TextView textView = view.findViewById(R.id.tv_txt);
                textView.setText(tabTitles.get(i));
            }
        }
    }
}
