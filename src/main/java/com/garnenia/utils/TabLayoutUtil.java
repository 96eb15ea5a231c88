/*
 * Adds one tab per title to a TabLayout, giving each tab the tab_layout custom view with its title
 * in tv_txt.
 */
package com.garnenia.utils;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;

import java.util.List;

public class TabLayoutUtil {
    public static void setupTabs(TabLayout tabLayout, List<String> tabTitles) {
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
            // Tab i is looked up by index, so this expects the TabLayout to start empty. With
            // earlier tabs present, the titles would land on the wrong tabs.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_layout);
                View view = tab.getCustomView();
                TextView textView = view.findViewById(R.id.tv_txt);
                textView.setText(tabTitles.get(i));
            }
        }
    }
}
