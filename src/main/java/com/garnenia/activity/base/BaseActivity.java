/*
 * Supplies a shared base layout, lets subclasses append their own layout into it, and keeps the
 * system font scale from resizing the app's text and layout.
 */
package com.garnenia.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garnenia.R;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);// 设置默认布局
	}

	/**
	 * 添加内容视图
	 */
	public void addContentLayout(int layoutId) {
		LinearLayout content = (LinearLayout) findViewById(R.id.content);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(layoutId, null);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		view.setLayoutParams(vlp);// 设置布局参数

		content.addView(view);
	}

	@Override
	public Resources getResources() {// 禁止程序由于系统字体的影响而导致布局发生变化
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		// Any non-default scale replaces the whole configuration with defaults, so fontScale is 1
		// again for this and later calls.
		if (config.fontScale != 1) {// 非默认值
			Configuration c = new Configuration();
			c.setToDefaults();
			res.updateConfiguration(c, res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resets the scale before the superclass handles the change.
		if (newConfig.fontScale != 1)// 非默认值
			getResources();
		super.onConfigurationChanged(newConfig);
	}

}
