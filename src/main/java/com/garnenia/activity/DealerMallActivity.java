/*
 * Shows a paged list of mall dealers that can be filtered by brand and area, with pull-to-refresh
 * and pull-to-load-more. loadFilters fetches the brand and area values, puts a "不限" entry first in
 * each list, and message 2 turns the lists into tabs. A tab selection, a refresh, a load-more or a
 * reload then calls loadPage with the current filters. Each page request takes a new sequence
 * number, and the handler's message 1 ignores any reply whose number is no longer the latest
 * before appending the page to dealers. Tapping a row opens DealerDetailMallActivity for that
 * dealer's cs_id.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DealerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.Dealer_mall;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

public class DealerMallActivity extends Activity {

    /**
     * Shown in place of the refresh layout when a page arrives empty and nothing is listed yet.
     */
    private TextView noticeText;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private DealerAdapter adapter;

    /**
     * All dealers shown so far, grown page by page by message 1 and emptied on refresh or on a
     * filter change; the adapter is handed this list, and each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<Dealer_mall> dealers;
    /**
     * The last page accepted by message 1; the handler replaces it with each parsed list, so
     * clearing it only empties that page.
     */
    private List<Dealer_mall> loadedDealers;

    private LoadingView statusLayout;

    /**
     * Page currently requested or shown; load-more raises it before the request, and a failed
     * request lowers it again but never below 1.
     */
    private int page = 1;

    /**
     * Sequence number of the latest page request; responses carrying an older number are dropped.
     */
    private int requestSeq = 0;

    /**
     * Taken from the "id" extra that start() puts into the intent.
     */
    private String entryId;

    private TabLayout brandTabs;
    private TabLayout regionTabs;
    /**
     * Filter labels in tab order; index 0 is the "不限" entry added by loadFilters, so a tab
     * position is also an index into its list.
     */
    private List<String> brands = new ArrayList<>();
    private List<String> areas = new ArrayList<>();
    /**
     * An empty string means no filter on that field; both values are put into the page URL as they
     * are.
     */
    private String selectedBrand = "";
    private String selectedArea = "";
    /**
     * Last selected tab positions, kept so message 2 can select and scroll back to them after the
     * tabs are rebuilt.
     */
    private int brandIndex = 0;
    private int areaIndex = 0;
    /**
     * Shared by both tab bars: only the first selection event from either bar is absorbed without
     * loading a page, and every later selection reloads.
     */
    private boolean initialSelect = true;

    /**
     * Starts an asynchronous page request with the current brand and area filters; any page at or
     * below 1 is sent as page=1. Because requestSeq is bumped here, a reply to an earlier request
     * still in flight is dropped by the handler when it arrives.
     */
    private void loadPage(int page) {
        final int seq = ++requestSeq;
        String url;
        if (page > 1) {
            url = "https://www.dealer-portal.example/?m=app&c=app_mall_data&a=app_shop_screen_data&brand=" + selectedBrand + "&area=" + selectedArea + "&page=" + page;
        } else {
            url = "https://www.dealer-portal.example/?m=app&c=app_mall_data&a=app_shop_screen_data&brand=" + selectedBrand + "&area=" + selectedArea +"&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {

            @Override
            public void onStart(Request httpRequest) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String jsonResult = response.body().string();
                    // The parsed list travels in the message, tagged with this request's sequence
                    // number.
                    List<Dealer_mall> parsed = DataParser.parseDealers(jsonResult);
                    // A null parse result takes the failure path, so the page counter and the
                    // refresh state are rolled back the same way.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    handler.obtainMessage(1, seq, 0, parsed).sendToTarget();
                } catch (Exception e) {
                    // Reading the body or parsing can throw; this sends that into the same failure
                    // handling.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request httpRequest, Exception exception) {
                // Undoes the increment made by load-more. For example, a failed load of page 3
                // leaves page at 2, while a failed first page stays at 1.
                if (DealerMallActivity.this.page > 1) {
                    DealerMallActivity.this.page--;
                }
                // Both finish calls pass false, so whichever of refresh or load-more was running
                // ends in its failed state.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                statusLayout.showLoadFailed();

                // The reload button restarts from page 1 with the current filters, whatever page
                // had failed.
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {

                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        DealerMallActivity.this.page = 1;
                        loadPage(DealerMallActivity.this.page);
                    }
                });
            }

            @Override
            public void onError(Response data) {
                onFailure(data.request(), null);
            }
        });
    }

    /**
     * Must run after setContentView and after dealers exists, because it looks up views and hands
     * dealers to the adapter. It ends by setting up the tabs, which starts the filter request.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // With auto load-more off, the next page is requested only when the footer is pulled, not
        // when the list reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayer) {
                // Empties both lists and redraws before asking for page 1, so the fresh first page
                // is not appended after the old rows.
                dealers.clear();
                loadedDealers.clear();
                adapter.notifyDataSetChanged();

                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayer) {
                // Page is incremented before the request; a failed load-more puts it back, so the
                // next attempt asks for the same page again.
                page++;
                loadPage(page);
            }
        });

        listView = (ListView) findViewById(R.id.list_car);
        noticeText = (TextView) findViewById(R.id.txt_notice);

        adapter = new DealerAdapter(this, dealers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dealers directly; the string after cs_id is a fixed label for
                // this screen.
                DealerDetailMallActivity.start(DealerMallActivity.this, dealers.get(position).cs_id, "商家" );
            }
        });
        initTabs();
    }
    /**
     * Created with the no-argument constructor while the activity is being built, so messages and
     * posted runnables run on that thread. Message 1 delivers a page of dealers and message 2
     * builds the filter tabs.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Stale reply: a newer loadPage call has started, so this page must not be
                    // appended under the newer filters.
                    if (msg.arg1 != requestSeq) break;
                    loadedDealers = (List<Dealer_mall>) msg.obj;
                    statusLayout.hideLoading();
                    // The list is hidden for the notice only when the page is empty and nothing is
                    // listed yet. An empty page after earlier rows instead marks the footer as
                    // having no more data.
                    if (loadedDealers.size() == 0 && dealers.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Keeps the list from jumping to the bottom when rows are appended.
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

                        if (loadedDealers.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else
                            dealers.addAll(loadedDealers);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case 2: {
                    // 构建品牌和地区的标签
                    TabLayoutUtil.setupTabs(brandTabs, brands);
                    TabLayoutUtil.setupTabs(regionTabs, areas);
                    try {
                        // getTabAt returns null for a position outside the new tabs. The catch
                        // then also skips the region selection, leaving both bars as built.
                        brandTabs.getTabAt(brandIndex).select();
                        regionTabs.getTabAt(areaIndex).select();
                    } catch (Exception ignored) {
                    }
                    // Converts the dp estimate from tabOffset to pixels with the screen density.
                    final int scrollX = (int) (tabOffset(brandIndex, brands) * getResources().getDisplayMetrics().density);
                    final int regionScrollX = (int) (tabOffset(areaIndex, areas) * getResources().getDisplayMetrics().density);
                    // Posted to each tab bar so that the scroll runs after this message, when the
                    // newly added tabs can have been laid out.
                    brandTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            brandTabs.scrollTo(scrollX, 0);
                        }
                    });
                    regionTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            regionTabs.scrollTo(regionScrollX, 0);
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Launches this screen, passing id as the "id" extra that onCreate reads into entryId.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, DealerMallActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 初始化TAB栏
     */
    public void initTabs() {
        // The tab bars are looked up through the LoadingView that wraps the content.
        brandTabs = (TabLayout) statusLayout.findViewById(R.id.tabLayout_brand);
        regionTabs = (TabLayout) statusLayout.findViewById(R.id.tabLayout_region);
        // 加载品牌和地区数据
        loadFilters();

        // 监听品牌和地区的切换
        brandTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                brandIndex = tab.getPosition();
                // Position 0 is the "不限" entry and becomes an empty filter; any other position
                // takes the label at the same index.
                selectedBrand = brandIndex == 0 ? "" : brands.get(brandIndex);
                // The filter is updated before this check, so even the absorbed first selection is
                // used by the next request.
                if (initialSelect) { initialSelect = false; return; }
                // A filter change drops the old rows and restarts at page 1; loadPage bumps
                // requestSeq, so a reply for the old filters that is still in flight is ignored.
                dealers.clear();
                loadedDealers.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        regionTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                areaIndex = tab.getPosition();
                // Same mapping as the brand bar: position 0 sends an empty area.
                selectedArea = areaIndex == 0 ? "" : areas.get(areaIndex);
                if (initialSelect) { initialSelect = false; return; }
                dealers.clear();
                loadedDealers.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
    }

    /**
     * Seeds each list with "不限", then appends the server's brand and area arrays in order and
     * sends message 2 to build the tabs. Any failure, including a missing "data", "brand" or
     * "area" key, goes to postFilterFailed. Calling it again without clearing would add a second
     * "不限" entry.
     */
    public void loadFilters() {
        brands.add("不限");
        areas.add("不限");
        HttpClient.getInstance().get("https://www.dealer-portal.example/?m=app&c=app_mall_data&a=app_shop_screen_list", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request httpRequest) {}
            @Override
            public void onSuccess(Response response) {
                try {
                    String jsonResult = response.body().string();
                    org.json.JSONObject result = new org.json.JSONObject(jsonResult);
                    org.json.JSONObject data = result.getJSONObject("data");

                    org.json.JSONArray brandArray = data.getJSONArray("brand");
                    for (int i = 0; i < brandArray.length(); i++) {
                        String brand = brandArray.getString(i);
                        brands.add(brand);
                    }

                    org.json.JSONArray areaArray = data.getJSONArray("area");
                    for (int i = 0; i < areaArray.length(); i++) {
                        String area = areaArray.getString(i);
                        areas.add(area);
                    }

                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    postFilterFailed();
                }
            }
            @Override
            public void onFailure(Request httpRequest, Exception exception) {
                postFilterFailed();
            }
            @Override
            public void onError(Response data) {
                postFilterFailed();
            }
        });
    }

    /**
     * Switches to the handler's thread before touching the LoadingView. The reload clears both
     * lists because loadFilters adds "不限" again, and a failed parse may already have appended some
     * labels.
     */
    private void postFilterFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusLayout.showLoadFailed();
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        brands.clear();
                        areas.clear();
                        loadFilters();
                    }
                });
            }
        });
    }

    /**
     * Estimates in dp how far to scroll so that tab index comes into view: 14 per character of the
     * earlier labels plus 12 per earlier tab. For labels ["不限","ABC","XY"] and index 2, the prefix
     * "不限ABC" has 5 characters, giving 5*14 + 2*12 = 94. Index 0 gives 0.
     */
    private int tabOffset(int index, List<String> labels) {
        String prefix = "";
        for (int i = 0; i < index; i++) prefix = prefix + labels.get(i);
        return prefix.length() * 14 + index * 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

        // Wraps the activity layout in a LoadingView, which provides the loading and failed states
        // and the reload callback.
        statusLayout = new LoadingView(this, R.layout.activity_dealermall);
        setContentView(statusLayout);

        Intent intent = getIntent();
        entryId = intent.getStringExtra("id");

        // Both lists must exist before initViews, which hands dealers to the adapter and lets
        // listeners clear them.
        dealers = new ArrayList<>();
        loadedDealers = new ArrayList<>();

        initViews();
    }

}
