/*
 * Shows a paged, pull-to-refresh list of mall equipment, filtered by a brand tab row and an area
 * tab row, and opens a detail screen when an item is tapped. onCreate requests page 1 and then
 * builds the views. List updates and the ends of the refresh indicators run through
 * messageHandler. Each loadEquipments call bumps loadGeneration, and message 1 is ignored unless
 * it carries the latest value, so replies for an older filter or refresh never reach the list.
 * loadFilters fetches the tab labels, message 2 builds both tab rows, and any tab selection resets
 * paging and reloads.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.Equipment_mall;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.EquipmentMallAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentMallActivity extends Activity{

    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared with the adapter. It is only cleared or appended to, never reassigned,
     * so the adapter keeps seeing the same list object.
     */
    private List<Equipment_mall> equipments;
    /**
     * Latest page from the server. The handler replaces this reference with each accepted parsed
     * list, so later clear() calls empty that list.
     */
    private List<Equipment_mall> pendingEquipments;
    private ListView listView;
    private EquipmentMallAdapter adapter;
    /**
     * Last requested page number. Load-more increments it before the request, and a failure steps
     * it back.
     */
    private int page = 1;
    /**
     * Incremented per request. A reply is applied only if the value it captured still equals this
     * one.
     */
    private int loadGeneration = 0;
    private TextView noticeText;
    private LoadingView statusLayout;
    private TabLayout brandTabLayout, areaTabLayout;
    private List<String> brandList = new ArrayList<>();
    private List<String> areaList = new ArrayList<>();
    /**
     * An empty string means no filter. Each value is set from its tab row, where tab 0 maps to
     * empty.
     */
    private String brand = "";
    private String area = "";
    /**
     * Selected tab positions. They are reapplied when the tab rows are built and used to compute
     * the rows' scroll offsets.
     */
    private int brandIndex = 0;
    private int areaIndex = 0;

    // Approximate horizontal offset (in dp) of the tab at the given index
    private int measureTabWidth(int index,List<String> titles){
        // Counts the characters of all titles before index at 14 dp each, plus 12 dp per preceding
        // tab. Example: titles "不限", "A品牌", "B" with index 2 give 5 characters, so 5*14 + 2*12 =
        // 94 dp. Index 0 gives 0.
        String txt="";
        int w=0;
        for(int i=0;i<index;i++){
            txt+=titles.get(i);
        }
        w= txt.length()* 14+index*12;
        return w;
    }

    private void initViews() {
        // 刷新加载的布局
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setFinishDuration(0));
        //刷新和加载的初始化，监听
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more is off, so the next page is requested only when the user pulls up at the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Clears both lists and restarts at page 1. The new request's generation causes
                // any in-flight reply for the old list to be dropped.
                equipments.clear();
                pendingEquipments.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadEquipments(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // 请求其他页面的内容
                page++;
                // If this request fails, onFailure decrements page so the next pull retries it.
                // Example: page 2, pull, page 3 fails, page returns to 2, and the next pull asks
                // for 3 again.
                loadEquipments(page);
            }
        });
        listView = (ListView) findViewById(R.id.list_car);
        noticeText = (TextView) findViewById(R.id.txt_notice);
        // The adapter gets the equipments list itself, so clear or addAll on that list followed by
        // notifyDataSetChanged updates the rows.
        adapter = new EquipmentMallAdapter(this, equipments);
        listView.setAdapter(adapter);
        // 点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes equipments directly, which works because the adapter shows that
                // same list in the same order.
                EquipmentDetailMallActivity.start(EquipmentMallActivity.this,equipments.get(position).eId);
            }
        });
        // Tab views and the filter request come last, after the list and the refresh layout exist.
        initTabLayouts();
    }

    public static void start(Context mContext){
        Intent intent = new Intent(mContext, EquipmentMallActivity.class);
        mContext.startActivity(intent);
    }

    private void loadEquipments(int page){
        String url="";
        // Both branches build the same query. brand and area are the current filter values, or
        // empty for no filter.
        if(page>1){
            url = "https://www.rvportal.example/?m=app&c=app_mall_data&a=app_huwai_screen_data"+"&brand="+brand+"&area="+area+"&page="+page;
        }else{
            url = "https://www.rvportal.example/?m=app&c=app_mall_data&a=app_huwai_screen_data"+"&brand="+brand+"&area="+area+"&page=1";
        }
        // Captured for this request and sent in message arg1, so the handler can compare it with
        // loadGeneration.
        final int generation = ++loadGeneration;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(Request req, Exception ex) {
                // Transport failures and error statuses show the reload view and end both
                // indicators. A parse error in onSuccess is routed here on the main thread.
                // Posted: the first request is sent before initViews assigns refreshLayout.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a load-more page is rolled back; page 1 stays at 1.
                        if (EquipmentMallActivity.this.page > 1) {
                            EquipmentMallActivity.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                statusLayout.showLoadFailed();
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        // Reload always restarts from page 1 and clears the lists already
                        // shown.
                        equipments.clear();
                        pendingEquipments.clear();
                        adapter.notifyDataSetChanged();
                        EquipmentMallActivity.this.page = 1;
                        loadEquipments(EquipmentMallActivity.this.page);
                    }
                });
            }
            @Override
            public void onStart(Request req) {

            }

            @Override
            public void onSuccess(Response rsp) {
                try {
                    String data = null;
                    data = rsp.body().string();
                    // The parsed list is handed to the handler, which drops responses from
                    // superseded requests and parks the rest on the main thread.
                    List<Equipment_mall> parsed = DataParser.parseEquipments(data, "");
                    // A null parse result is treated as malformed data and goes through the catch
                    // block to onFailure.
                    if (parsed == null) throw new IllegalStateException("malformed data");
                    // Message 1 carries the generation in arg1 and the parsed list in obj.
                    messageHandler.obtainMessage(1, generation, 0, parsed).sendToTarget();
                } catch (final Exception e) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(rsp.request(), e);
                        }
                    });
                }
            }

            @Override
            public void onError(Response rsp) {
                // An error response has no exception, so onFailure receives null.
                onFailure(rsp.request(), null);
            }
        });
    }

    public void loadFilters(){
        // Index 0 of each list is the "不限" entry, which the tab listeners map to an empty filter.
        // Server values start at index 1.
        brandList.add("不限");
        areaList.add("不限");
        HttpClient.getInstance().get("https://www.rvportal.example/?m=app&c=app_mall_data&a=app_huwai_screen_list", new HttpClient.HttpCallback() {
            @Override
            public void onFailure(Request req, Exception ex) {

            }
            @Override
            public void onStart(Request req) {

            }

            @Override
            public void onSuccess(Response rsp) {
                try {
                    String data = null;
                    data = rsp.body().string();
                    // Expects data.brand and data.area as JSON arrays of strings. A missing key or
                    // bad JSON lands in the empty catch, so message 2 is not sent and the tab rows
                    // are not built.
                    JSONObject j = new JSONObject(data);
                    JSONObject dataArray = j.getJSONObject("data");
                    JSONArray comment_replyArray = dataArray.getJSONArray("brand");  //品牌
                    for (int i = 0; i < comment_replyArray.length(); i++) {
                        String replyJson = comment_replyArray.getString(i);
                        brandList.add(replyJson);
                    }
                    JSONArray maxdataArray = dataArray.getJSONArray("area");  //地区
                    for (int i = 0; i < maxdataArray.length(); i++) {
                        String replyJson = maxdataArray.getString(i);
                        areaList.add(replyJson);
                    }
                    // Hands off to the handler so the tabs are built on the main thread.
                    messageHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response rsp) {

            }
        });
    }
    /**
     * Created when the activity is constructed, so the no-argument constructor binds it to the
     * main thread's looper.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stale reply from a superseded request: nothing changes.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    pendingEquipments = (List<Equipment_mall>) msg.obj;
                    statusLayout.hideLoading();
                    // When nothing is shown and nothing was received, the list area is replaced by
                    // the notice text.
                    if (pendingEquipments.size() == 0 && equipments.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Disabled transcript mode keeps the list from jumping to the bottom when
                        // rows are appended.
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty later page marks the end. Example: page 3 returns 0 items while
                        // 40 are shown, so the 40 stay and no-more-data is set. Otherwise the page
                        // is appended.
                        if (pendingEquipments.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            equipments.addAll(pendingEquipments);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case 2:
                    // Both rows are built from the lists in order, so tab position i matches list
                    // index i in the listeners.
                    TabLayoutUtil.setupTabs(brandTabLayout,brandList);
                    TabLayoutUtil.setupTabs(areaTabLayout,areaList);

                    brandTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // A new brand clears the list and reloads page 1 with that brand. The
                            // current area filter is kept.
                            brandIndex = tab.getPosition();
                            brand = brandIndex == 0?"":brandList.get(brandIndex);
                            equipments.clear();
                            pendingEquipments.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadEquipments(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    areaTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // A new area clears the list and reloads page 1 with that area. The
                            // current brand filter is kept.
                            areaIndex = tab.getPosition();
                            area = areaIndex == 0?"":areaList.get(areaIndex);
                            equipments.clear();
                            pendingEquipments.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadEquipments(page);
                        }
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    try {
                        // Reapplies the stored selections. Any exception here, such as a missing
                        // tab, is swallowed.
                        brandTabLayout.getTabAt(brandIndex).select();
                        areaTabLayout.getTabAt(areaIndex).select();
                    }catch (Exception e){}
                    // Converts the dp offset from measureTabWidth to pixels. Example: 94 dp at
                    // density 2 gives 188 px.
                    final int brandScroll = (int) (measureTabWidth(brandIndex,brandList) * getResources().getDisplayMetrics().density);
                    final int areaScroll = (int) (measureTabWidth(areaIndex,areaList) * getResources().getDisplayMetrics().density);
                    // Posted so that scrolling runs after the tab row has laid out.
                    brandTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            brandTabLayout.scrollTo(brandScroll, 0);
                        }
                    });
                    areaTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            areaTabLayout.scrollTo(areaScroll, 0);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadingView wraps the content layout and becomes the content view. Its findViewById
        // reaches the tab rows.
        statusLayout = new LoadingView(this, R.layout.activity_equipmentmall);
        setContentView(statusLayout);
        // Both lists must exist before loadEquipments and initViews run, since the adapter and the
        // listeners hold these objects.
        equipments = new ArrayList<Equipment_mall>();
        pendingEquipments = new ArrayList<Equipment_mall>();
        page = 1;
        // The first page is requested before the views exist. Its reply, success or failure, is
        // handled through messageHandler, so after initViews has created the adapter and refresh layout.
        loadEquipments(1);
        initViews();
    }

    public void initTabLayouts() {
        // Looked up before loadFilters, so message 2 finds both rows assigned.
        brandTabLayout = (TabLayout) statusLayout.findViewById(R.id.tabLayout_brand);
        areaTabLayout = (TabLayout) statusLayout.findViewById(R.id.tabLayout_region);
        loadFilters();
    }
}
