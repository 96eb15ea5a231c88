/*
 * Builds a car filter screen from option lists fetched over HTTP, then passes the chosen values to
 * the car list screen. onCreate wraps the layout in a LoadingView, binds the five FlowRadioGroups
 * and starts a GET request. On success, the JSON arrays fill five string lists, and addOptions
 * turns each list into radio buttons whose id equals the list index. onClick later reads each
 * group's checked id back as an index into the matching list, so each list and its buttons must
 * keep the same order. A failed request offers a reload that repeats the whole load.
 */
package com.garnenia.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.views.FlowRadioGroup;
import com.garnenia.views.LoadingView;
import com.garnenia.views.RadioButtonFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    private LoadingView loadingLayout;
    private Button submitButton;
    private FlowRadioGroup priceGroup;// 价格
    private FlowRadioGroup levelGroup;// 级别
    private FlowRadioGroup displacementGroup;// 排量
    private FlowRadioGroup gearboxGroup;// 变速箱
    private FlowRadioGroup chassisGroup;// 底盘
    private List<String> priceList;// 价格list
    private List<String> levelList;// 级别list
    private List<String> displacementList;// 排量list
    private List<String> gearboxList;// 变速箱list
    private List<String> chassisList;// 底盘list
    /**
     * Holds a group's first button only while addOptions runs and is cleared before it returns.
     */
    private RadioButton defaultButton;// 默认选中的按钮
    /**
     * Scratch reference for addOptions, pointed at one of the five lists on each call.
     */
    private List<String> currentList;// 当前list

    /**
     * 加载筛选条件数据
     */
    private void loadFilterData() {
        // Lists are recreated on every call, so a reload after a failure starts empty; the groups
        // are also still empty then, because buttons are added only on success.
        priceList = new ArrayList<String>();
        levelList = new ArrayList<String>();
        displacementList = new ArrayList<String>();
        gearboxList = new ArrayList<String>();
        chassisList = new ArrayList<String>();
        String url = "https://www.garnenia.com/?m=app&c=app_car_data&a=app_screen_list";
        HttpUtils http = new HttpUtils();
        // Connection and socket timeouts are both 2000 ms.
        http.configTimeout(2000);
        http.configCurrentHttpCacheExpiry(10L);
        http.configSoTimeout(2000);
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error,
                           String msg) {
                // The reload listener shows the spinner again and calls loadFilterData, which
                // rebuilds the lists and sends a new request.
                loadingLayout.showLoadFailed();
                loadingLayout
                        .setOnReloadListener(new LoadingView.OnReloadListener() {

                            @Override
                            public void onReload() {
                                loadingLayout.showLoading();
                                loadFilterData();
                            }
                        });
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading view is hidden before parsing, so a parse failure leaves the layout
                // visible with no options.
                loadingLayout.hideLoading();
                try {
                    String json = responseInfo.result;
                    if (json != null) {
                        JSONObject jo = new JSONObject(json);
                        // Expects a "data" object holding five string arrays. A missing key
                        // throws, the catch below swallows it, and no buttons are added, since
                        // addOptions runs only after all five arrays are read.
                        JSONObject data = jo.getJSONObject("data");
                        JSONArray prices = data.getJSONArray("价格");
                        for (int i = 0; i < prices.length(); i++) {
                            priceList.add(prices.getString(i));
                        }
                        JSONArray levels = data.getJSONArray("级别");
                        for (int i = 0; i < levels.length(); i++) {
                            levelList.add(levels.getString(i));
                        }
                        JSONArray displacements = data.getJSONArray("排量");
                        for (int i = 0; i < displacements.length(); i++) {
                            displacementList.add(displacements.getString(i));
                        }
                        JSONArray gearboxs = data.getJSONArray("变速箱");
                        for (int i = 0; i < gearboxs.length(); i++) {
                            gearboxList.add(gearboxs.getString(i));
                        }
                        JSONArray chassis = data.getJSONArray("底盘");
                        for (int i = 0; i < chassis.length(); i++) {
                            chassisList.add(chassis.getString(i));
                        }
                        // Types 0 to 4 follow the mapping in addOptions: price, level,
                        // displacement, gearbox, chassis.
                        for (int i = 0; i < 5; i++) {
                            addOptions(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param type 0:价格；1：级别；2:排量；3：变速箱；4：底盘
     */
    private void addOptions(int type) {
        // This new list is replaced at once by one of the branches; a type outside 0 to 4 leaves
        // it empty, so no buttons are added.
        currentList = new ArrayList<String>();
        if (type == 0) {
            currentList = priceList;
        } else if (type == 1) {
            currentList = levelList;
        } else if (type == 2) {
            currentList = displacementList;
        } else if (type == 3) {
            currentList = gearboxList;
        } else if (type == 4) {
            currentList = chassisList;
        }
        for (int i = 0; i < currentList.toArray().length; i++) {
            RadioButton button = RadioButtonFactory.createRadioButton(this, currentList.get(i).toString());
            // Both tag and id are the list index, and onClick depends on the id. For example, the
            // third price option gets id 2 and maps back to priceList.get(2). Ids repeat across
            // the five groups, but each lookup uses only its own group.
            button.setTag(i);
            button.setId(i);
            // A drawable wrapping no bitmap hides the radio indicator, leaving only the
            // factory-styled label.
            button.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            if (type == 0) {
                priceGroup.addView(button);
            } else if (type == 1) {
                levelGroup.addView(button);
            } else if (type == 2) {
                displacementGroup.addView(button);
            } else if (type == 3) {
                gearboxGroup.addView(button);
            } else if (type == 4) {
                chassisGroup.addView(button);
            }
        }
        // Checks the first child of the group just filled, so each filled group starts with its
        // first option selected.
        if (type == 0) {
            defaultButton = (RadioButton) priceGroup.getChildAt(0);
        } else if (type == 1) {
            defaultButton = (RadioButton) levelGroup.getChildAt(0);
        } else if (type == 2) {
            defaultButton = (RadioButton) displacementGroup.getChildAt(0);
        } else if (type == 3) {
            defaultButton = (RadioButton) gearboxGroup.getChildAt(0);
        } else if (type == 4) {
            defaultButton = (RadioButton) chassisGroup.getChildAt(0);
        }
        defaultButton.setChecked(true);
        // Drops the reference so the field holds no button between calls.
        defaultButton = null;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        priceGroup = (FlowRadioGroup) findViewById(R.id.layout_price);
        levelGroup = (FlowRadioGroup) findViewById(R.id.layout_jibie);
        displacementGroup = (FlowRadioGroup) findViewById(R.id.layout_pailiang);
        gearboxGroup = (FlowRadioGroup) findViewById(R.id.layout_biansuxiang);
        chassisGroup = (FlowRadioGroup) findViewById(R.id.layout_dipan);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // The activity itself is the listener; onClick acts only on this button's id.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String errMsg = null;
        if (v.getId() == R.id.btn_submit) {
            // The throttle is checked before connectivity, and each failing check shows its own
            // toast instead of submitting.
            if (!ClickThrottle.isRapidClick()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // A negative id means no button is checked in that group, for example when
                    // loading failed and the groups are empty; submit then returns without any
                    // message.
                    if (priceGroup.getCheckedRadioButtonId() < 0 || levelGroup.getCheckedRadioButtonId() < 0 || displacementGroup.getCheckedRadioButtonId() < 0 || gearboxGroup.getCheckedRadioButtonId() < 0 || chassisGroup.getCheckedRadioButtonId() < 0) {
                        return;
                    }
                    // The progress dialog is cancelable and is dismissed in onStop once the car
                    // list screen covers this one.
                    ProgressDialogUtil.showProgressWithCancelable(this, " 提交中……",Boolean.TRUE);
                    // Three empty strings precede the five selected values, and each checked id is
                    // used as an index into its own list.
                    CarListActivity.start(FilterActivity.this, "", "", "", priceList.get(priceGroup.getCheckedRadioButtonId()), levelList.get(levelGroup.getCheckedRadioButtonId()), displacementList.get(displacementGroup.getCheckedRadioButtonId()), gearboxList.get(gearboxGroup.getCheckedRadioButtonId()), chassisList.get(chassisGroup.getCheckedRadioButtonId()));
                } else {
                    errMsg = "当前网络不可用,请检查网络设置";
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                errMsg = "请勿重复点击";
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadingView wraps the filter layout, so the lookups in initViews can only find the
        // groups after setContentView.
        loadingLayout = new LoadingView(this, R.layout.activity_filter);
        setContentView(loadingLayout);
        initViews();
        // Runs after initViews because the success callback adds buttons to the groups bound
        // there.
        loadFilterData();// 加载筛选条件数据
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the submit progress dialog whenever the activity stops, including when the car
        // list screen opens.
        ProgressDialogUtil.dismissProgress();
    }
}
