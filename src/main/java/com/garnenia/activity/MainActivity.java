/*
 * Builds the main screen as a five-tab bottom bar over one shared content frame, with each tab's
 * fragment, icon and title taken from three arrays at the same index. On create it reads the
 * stored login record for the user id, builds the tabs, and opens a privacy screen unless a stored
 * flag is "0". Results from the publish flow either open a web page of the user's works or return
 * to the first tab with the bar shown. Two back presses within two seconds exit.
 */
package com.garnenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import app.article.fragment.HomeTabsFragment;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.fragment.mall.Fragment_main_mall;
import com.garnenia.fragment.mine.MineFragment;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
import publish.PublishFragment;
import rent.RentListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private LayoutInflater inflater;

    private FragmentTabHost tabHost;
    /**
     * The three arrays are parallel, and initTabs takes its loop count from this one, so a new tab
     * needs entries in tabIcons and tabTitles too or createTabView indexes past their ends.
     */
    private Class[] fragmentClasses = {
            HomeTabsFragment.class,
            Fragment_main_mall.class,
            PublishFragment.class,
            RentListFragment.class,
            MineFragment.class
    };
    private int[] tabIcons = {
            R.drawable.mainactivity_select_main,
            R.drawable.mainactivity_select_mall,
            R.drawable.mainactivity_select_send,
            R.drawable.mainactivity_select_rent,
            R.drawable.mainactivity_select_mine
    };
    /**
     * Index 2 is empty because createTabView hides that tab's text; each title also becomes the
     * tab's tag in initTabs.
     */
    private String[] tabTitles = {
            "首页",
            "商城",
            "",
            "租赁",
            "我的"
    };
	/**
	 * userId stays null until a stored login record parses with an "id"; loginState holds the raw
	 * stored string.
	 */
	private String userId = null,loginState;

    /**
     * Zero makes the first back press always show the hint, since any current time minus 0 exceeds
     * 2000.
     */
    private long lastBackPressTime = 0;

    @SuppressLint("InflateParams")
    private View createTabView(int index) {
        // Inflated without a parent because the view is handed to the tab host as an indicator.
        View view = inflater.inflate(R.layout.tab_item, null);

        ImageView icon = (ImageView) view.findViewById(R.id.imageview);
        icon.setImageResource(tabIcons[index]);

        TextView title = (TextView) view.findViewById(R.id.foot_tab);
        title.setText(tabTitles[index]);
        title.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
        // The middle tab shows only an enlarged 100 by 100 icon, its title taken out of the
        // layout.
        if(index == 2) {
            title.setVisibility(TextView.GONE);
            ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
            iconLayoutParams.width = 100;
            iconLayoutParams.height = 100;
            icon.setLayoutParams(iconLayoutParams);
        }

        return view;
    }

    // 隐藏底部导航栏
    public void hideTabs() {
        tabHost.setVisibility(View.GONE);
    }

    public void initTabs() {

        // Must be set before the loop below, since createTabView uses it.
        inflater = LayoutInflater.from(this);

        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // setup has to come before addTab; every tab's fragment is shown inside
        // main_content_framelayout.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_content_framelayout);

        TabWidget tabWidget = tabHost.getTabWidget();

        int count = fragmentClasses.length;

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            // The tab host creates the fragment from its class itself; null passes it no
            // arguments.
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
        }

        tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
	}

    // 切换到第一个标签
    public void selectFirstTab() {
        tabHost.setCurrentTab(0);
    }

    // 显示底部导航栏
    public void showTabs() {
        tabHost.setVisibility(View.VISIBLE);
    }

    /**
     * 回调函数获取发布作品状态及结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// For request 100, result 100 reloads the user id from storage so the page gets the
		// current login, then opens the works page; result 101 returns to the home tab.
		if (requestCode == 100) {
			if (resultCode == 100) {
				try {
					loginState = (String) SharedPrefsUtil.get(MainActivity.this, "loginState", "");
					JSONObject userinfo = new JSONObject(loginState);
					userId = userinfo.getString("id");//取出id
				} catch (JSONException e1) {
				}
				// 1:设置传递的值
				if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
					Intent intent = new Intent(MainActivity.this, WebViewActivity.class); //准备跳转
					intent.putExtra("id", "");
					intent.putExtra("url", "https://www.app-server.example/percenter_fabu.php?id=" + userId);//链接跳转
					intent.putExtra("img_url", "我的作品");
					intent.putExtra("title", "我的作品");
					// Request code 101 routes this page's result to the second branch below.
					startActivityForResult(intent, 101);
				} else {
					Toast.makeText(MainActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == 101) {
				// 跳转并修改弹框状态
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				PublishFragment publishFragment = PublishFragment.newInstance();
				ft.remove(publishFragment);
				ft.commit();
				// Goes back to the home tab and shows the bar, which hideTabs may have hidden.
				selectFirstTab();
				showTabs();
			}
		}
		// Result 101 from the works page gets the same return-to-home handling as result 101 from
		// request 100.
		if (requestCode == 101) {
			if (resultCode == 101) {
				// 跳转并修改弹框状态
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				PublishFragment publishFragment = PublishFragment.newInstance();
				ft.remove(publishFragment);
				ft.commit();
				selectFirstTab();
				showTabs();
			}
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

		try {
			// If the record is missing, malformed or has no "id", the exception is ignored and
			// userId stays null.
			loginState = (String) SharedPrefsUtil.get(MainActivity.this, "loginState", "");
			JSONObject userinfo = new JSONObject(loginState);
			userId = userinfo.getString("id");//取出id
		} catch (JSONException e1) {
		}

		initTabs();
		// A missing "isPrivate" value comes back as the default and so also opens the privacy
		// screen.
		if (!"0".equals(SharedPrefsUtil.get(this, "isPrivate", ""))) startActivity(new Intent(this, PrivateDialogActivity.class));
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Presses at 10000 and 11500 ms differ by 1500, so the second exits; at 10000 and
            // 12500 the second only shows the hint again and resets the time.
            if ((currentTime - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                this.finish();
                System.exit(0);
            }
            // Returning true consumes the back key so the default handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
