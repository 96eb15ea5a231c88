/*
 * Shows a paged list of enterprise entries that can be filtered by brand and area, built like the
 * dealer mall screen but calling company endpoints. loadFilters fetches the filter values behind a
 * "不限" entry, and message 2 builds the tabs from them. A tab selection, a refresh, a load-more or
 * a reload calls loadPage, which tags each request with a new sequence number. The handler's
 * message 1 drops replies that are no longer the latest and appends a page only when not all of
 * its items are already listed. Tapping a row opens DealerDetailMallActivity for that entry's
 * cs_id.
 */
package com.garnenia.activity;

import android.app.Activity;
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

public class EnterpriseWindowActivity extends Activity {

    /**
     * Shown instead of the refresh layout when a page arrives empty and nothing is listed yet.
     */
    private TextView noticeText;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private DealerAdapter adapter;

    /**
     * Every entry shown so far, grown by message 1 and emptied on refresh or on a filter change;
     * the adapter is handed this list, and each change to it is followed by notifyDataSetChanged.
     */
    private List<Dealer_mall> companies;
    private List<Dealer_mall> loadedCompanies;

    private LoadingView statusLayout;

    /**
     * Page currently requested or shown; load-more raises it first, and a failed request lowers it
     * again but never below 1.
     */
    private int page = 1;

    /**
     * Bumped by each loadPage call; message 1 is applied only when its arg1 still equals this
     * value, so only the newest request's reply reaches the list.
     */
    private int requestSeq = 0;

    /**
     * Read from the "id" intent extra in onCreate.
     */
    private String entryId;

    private TabLayout brandTabs;
    private TabLayout regionTabs;
    /**
     * Index 0 holds the "不限" entry from loadFilters, so tab positions match list indices.
     */
    private List<String> brands = new ArrayList<>();
    private List<String> areas = new ArrayList<>();
    /**
     * An empty string means that field is not filtered; the values are placed in the page URL as
     * they are.
     */
    private String selectedBrand = "";
    private String selectedArea = "";
    /**
     * Remembered so that message 2 can select and scroll to the same tabs after rebuilding them.
     */
    private int brandIndex = 0;
    private int areaIndex = 0;
    /**
     * One flag for both bars: the first selection event from either bar is absorbed without a
     * request.
     */
    private boolean initialSelect = true;
    /**
     * Built on the thread that creates the activity, so page results (message 1), tab building
     * (message 2) and posted runnables all run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A newer loadPage call has started, so this older reply is discarded.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    loadedCompanies = (List<Dealer_mall>) msg.obj;
                    statusLayout.hideLoading();
                    // The notice replaces the list only when both this page and the accumulated
                    // list are empty.
                    if (loadedCompanies.size() == 0 && companies.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Stops the list from scrolling to its bottom as rows are added.
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

                        // containsAll compares with Dealer_mall's equals. An empty page is always
                        // contained and so adds nothing. A page whose every item is already
                        // present is skipped; otherwise the whole page is appended, including
                        // items that were already there.
                        if (!companies.containsAll(loadedCompanies)) {
                            companies.addAll(loadedCompanies);
                        }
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
                        // A position beyond the rebuilt tabs gives null from getTabAt. The
                        // exception is swallowed, and the region selection is skipped with it.
                        brandTabs.getTabAt(brandIndex).select();
                        regionTabs.getTabAt(areaIndex).select();
                    } catch (Exception ignored) {
                    }
                    // Pixel offsets from the dp estimate in tabOffset, scaled by the screen
                    // density.
                    final int scrollX = (int) (tabOffset(brandIndex, brands) * getResources().getDisplayMetrics().density);
                    final int regionScrollX = (int) (tabOffset(areaIndex, areas) * getResources().getDisplayMetrics().density);
                    // Posted so the scroll happens after this message, once the new tabs can have
                    // been laid out.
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
     * Requests one page for the current filters; a page of 1 or less is sent as page=1. The new
     * sequence number travels with the reply so the handler can tell whether a later request has
     * replaced this one.
     */
    private void loadPage(int page) {
        final int seq = ++requestSeq;
        String url;
        if (page > 1) {
           url = "https://www.dealer-portal.example/?m=app&c=app_company_data&a=app_company_screen_data&brand=" + selectedBrand + "&area=" + selectedArea + "&page=" + page;
        } else {
            url = "https://www.dealer-portal.example/?m=app&c=app_company_data&a=app_company_screen_data&brand=" + selectedBrand + "&area=" + selectedArea + "&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {

            @Override
            public void onStart(Request httpRequest) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String jsonResult = response.body().string();
                    // The parsed list is handed to the main thread through message 1, which
                    // replaces the field unless a newer request has started.
                    List<Dealer_mall> parsed = DataParser.parseDealers(jsonResult);
                    // A null parse result takes the failure path, which also rolls back the page
                    // counter.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    handler.obtainMessage(1, seq, 0, parsed).sendToTarget();
                } catch (Exception e) {
                    // Exceptions from reading or parsing the body end up in the same failure
                    // handling.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request httpRequest, Exception exception) {
                // Reverses load-more's increment. For example, a failed request for page 4 sets
                // page back to 3, so the next pull asks for 4 again.
                if (EnterpriseWindowActivity.this.page > 1) {
                    EnterpriseWindowActivity.this.page--;
                }
                // Both finish calls pass false, so whichever gesture was in progress stops in its
                // failed state.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                statusLayout.showLoadFailed();

                // Reloading always starts again from page 1 with the selected filters.
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {

                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        EnterpriseWindowActivity.this.page = 1;
                        loadPage(EnterpriseWindowActivity.this.page);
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
     * Needs setContentView to have run and companies to exist, since it finds views and gives
     * companies to the adapter; initTabs at the end starts the filter request.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more is off, so a new page is requested only by pulling the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayer) {
               // Clears the rows before requesting page 1, so the refreshed first page is not
               // appended below the old ones.
               companies.clear();
                loadedCompanies.clear();
                adapter.notifyDataSetChanged();

                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayer) {
                // Page is incremented before the request; a failed request puts it back, so the
                // next load-more asks for the same page again.
                page++;
                loadPage(page);
            }
        });

        listView = (ListView) findViewById(R.id.list_car);
        noticeText = (TextView) findViewById(R.id.txt_notice);

        adapter = new DealerAdapter(this,companies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into companies; the text after cs_id is
                // this screen's fixed label.
                DealerDetailMallActivity.start(EnterpriseWindowActivity.this, companies.get(position).cs_id, "企业" );
            }
        });
        initTabs();
    }

    /**
     * Adds "不限" to each list, then appends the server's brand and area arrays and sends message 2.
     * Any failure, including a missing "data", "brand" or "area" key, goes to postFilterFailed,
     * whose reload clears both lists so that "不限" is not added twice.
     */
    public void loadFilters() {
        brands.add("不限");
        areas.add("不限");
        HttpClient.getInstance().get("https://www.dealer-portal.example/?m=app&c=app_company_data&a=app_company_screen_list", new HttpClient.HttpCallback() {
            @Override public void onStart(Request httpRequest) {}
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
     * Runs the failed-state display on the handler's thread. The reload empties both lists first,
     * because labels may have been partly appended before a failure and loadFilters adds "不限"
     * again.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content layout sits inside a LoadingView that supplies the loading, failed and
        // reload behaviour.
        statusLayout = new LoadingView(this, R.layout.activity_enterprisewindow);
        setContentView(statusLayout);

        Intent intent = getIntent();
        entryId = intent.getStringExtra("id");
        // Created before initViews, whose adapter and listeners use both lists.
        companies = new ArrayList<>();
        loadedCompanies = new ArrayList<>();
        initViews();

    }

    /**
     * 初始化TAB栏
     */
    public void initTabs() {
        // Both tab bars are found through the LoadingView wrapping the content.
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
                // Tab 0 ("不限") clears the brand filter; any other tab uses its label.
                selectedBrand = brandIndex == 0 ? "" : brands.get(brandIndex);
                // The selected index and filter are stored before this check, so the absorbed
                // first selection still counts for the next request.
                if (initialSelect) { initialSelect = false; return; }
                // A filter change empties the list and starts again at page 1; the requestSeq bump
                // in loadPage makes any reply for the old filters be ignored.
                companies.clear();
                loadedCompanies.clear();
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
                // Tab 0 clears the area filter, as on the brand bar.
                selectedArea = areaIndex == 0 ? "" : areas.get(areaIndex);
                if (initialSelect) { initialSelect = false; return; }
                companies.clear();
                loadedCompanies.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
    }

    /**
     * Estimates the dp scroll needed to bring tab index into view: 14 per character of the
     * preceding labels plus 12 per preceding tab. For ["不限","North"] and index 1, the prefix "不限"
     * has 2 characters, giving 2*14 + 1*12 = 40; at density 3.0 the handler scrolls 120 pixels.
     */
    private int tabOffset(int index, List<String> labels) {
        String prefix = "";
        for (int i = 0; i < index; i++) prefix = prefix + labels.get(i);
        return prefix.length() * 14 + index * 12;
    }

}
