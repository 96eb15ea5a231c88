/*
 * Shows a paged list of new cars from the mall server, with four rows of filter tabs (brand,
 * price, type, suspension) whose options also come from the server. onCreate sends the page-1
 * request and then builds the views, and building the views starts the filter-list request.
 * Network callbacks pass their results to `handler`, which updates the screen: message 1 carries a
 * parsed page and message 2 signals that the filter lists are ready. The page counter, the four
 * selected filter values and the request number are shared by the refresh listeners, the tab
 * listeners, the retry handler and the request code. A pull-to-refresh or a tab change clears the
 * list, deletes stored rows tagged "newcarmall" and reloads page 1.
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
import com.garnenia.model.Car_mall;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.CarMallAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 新车商城
 */
public class NewCarMallActivity extends Activity {

    /**
     * Page number last requested; reset to 1 on refresh, on a filter change and on reload,
     * raised by one on load-more and lowered back by one when a request fails.
     */
    private int page = 1;
    /**
     * Accumulated cars shown by the list. The adapter is built on this same list object, so
     * clear() and addAll() here followed by notifyDataSetChanged() are what change the screen.
     */
    private List<Car_mall> cars = null;
    /**
     * The most recently parsed page. The handler replaces it with each accepted reply, and it is
     * cleared together with `cars` whenever the data restarts.
     */
    private List<Car_mall> newCars = null;
    /**
     * Raised by one for each request sent. Replies carry the number of their request, and the
     * handler drops any whose number is no longer current, so only the newest request's page is
     * shown. Example: a tab change sends request 3 while request 2 is still pending; when reply 2
     * arrives it is ignored.
     */
    private int requestSeq = 0;
    private CarMallAdapter adapter;
    private LoadingView statusLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView carList;
    private TextView noticeText;
    private TabLayout brandTab,priceTab,typeTab,suspensionTab;
    /**
     * Tab labels for each filter. Index 0 is always "不限", added by loadFilters before the server
     * values are appended, so tab position i maps to list element i.
     */
    private List<String> brands = new ArrayList<>();
    private List<String> prices = new ArrayList<>();
    private List<String> types = new ArrayList<>();
    private List<String> suspensions = new ArrayList<>();
    /**
     * Filter values sent in the page URL. An empty string means no filter and matches tab 0.
     * selectedBrand is replaced in onCreate by the "brand" intent extra.
     */
    private String selectedBrand = "";
    private String selectedPrice = "";
    private String selectedType = "";
    private String selectedSuspension = "";
    /**
     * Selected tab positions. They are used to reselect the tabs and to compute their scroll
     * offsets once the tabs are built.
     */
    private int brandIndex = 0;      // 品牌选中索引
    private int priceIndex = 0;      // 价格选中索引
    private int typeIndex = 0;       // 车型选中索引
    private int suspensionIndex = 0; // 悬挂方式选中索引


    /**
     * Opens the car list with a brand preselected. The value is read back as selectedBrand in
     * onCreate and matched against the brand labels once they arrive.
     */
    public static void start(Context context, String brand) {
        Intent intent = new Intent(context, NewCarMallActivity.class);
        intent.putExtra("brand", brand);
        context.startActivity(intent);
    }

    /**
     * Relies on statusLayout, cars and the first request already being set up by onCreate.
     * initTabs at the end looks the tab rows up inside statusLayout.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more runs only when the user pulls the footer, not automatically when the list
        // reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayer) {
                // Refresh discards everything loaded so far and restarts from page 1. It also
                // deletes stored News rows whose t column is "newcarmall", the same tag passed to
                // DataParser for first pages.
                cars.clear();
                newCars.clear();
                LitePal.deleteAll(News.class, "t = ?", "newcarmall");
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayer) {
                // The counter advances before the request; a failed load-more puts it back, so
                // the next attempt asks for the same page again.
                page = page + 1;
                loadPage(page);
            }
        });

        carList = (ListView) findViewById(R.id.list_car);
        noticeText = (TextView) findViewById(R.id.txt_notice);

        // The adapter shares the `cars` list instead of copying it; the handler's addAll on that
        // list is what fills the adapter.
        adapter = new CarMallAdapter(this, cars);
        carList.setAdapter(adapter);
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Positions map straight into `cars` because the adapter shows exactly that list.
                // The detail screen receives the car's mId and the constant 1.
                CarDetailMallActivity.launch(NewCarMallActivity.this, cars.get(position).mId, 1);
            }
        });
        initTabs();
    }

    /**
     * 加载数据
     */
    private void loadPage(int page) {
        // The two URLs differ only in the page parameter. Any page value below 2 requests page=1,
        // so a page of 0 or less still asks for the first page.
        String url = page > 1 ?
                "https://www.carmall.example/?m=app&c=app_mall_data&a=app_model_screen_data"
                        + "&catid=1"
                        + "&brand=" + selectedBrand
                        + "&price=" + selectedPrice
                        + "&type=" + selectedType
                        + "&dipan=" + selectedSuspension
                        + "&tag="
                        + "&page=" + page
                : "https://www.carmall.example/?m=app&c=app_mall_data&a=app_model_screen_data"
                        + "&catid=1"
                        + "&brand=" + selectedBrand
                        + "&price=" + selectedPrice
                        + "&type=" + selectedType
                        + "&dipan=" + selectedSuspension
                        + "&tag="
                        + "&page=1";
        // Captured per request so the reply can be matched against requestSeq when it reaches the
        // handler.
        final int seq = ++requestSeq;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // The network callback may run off the main thread. The parsed page and its
                    // request number are handed to the handler through message 1.
                    String responseBody = response.body().string();
                    // The tag is chosen from the activity's page field when the reply arrives, not
                    // from the method parameter. Only a first page is parsed with "newcarmall";
                    // later pages get an empty tag.
                    String type = NewCarMallActivity.this.page == 1 ? "newcarmall" : "";
                    List<Car_mall> parsed = DataParser.parseCars(responseBody, type);
                    // A null parse result goes through the same failure path as a network error.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(1, seq, 0, parsed));
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                // A reply with an error status is handled like a transport failure.
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so a retry asks for the same page. Page 1
                        // is never lowered to 0.
                        if (NewCarMallActivity.this.page > 1) {
                            NewCarMallActivity.this.page--;
                        }
                        // Both indicators are ended as failed, because the callback does not know
                        // whether a refresh or a load-more started the request.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // A failed request, an error status or an unreadable reply shows the retry
                // screen. Reload always restarts from page 1 with the current filters.
                statusLayout.showLoadFailed();
                // The listener is set again on every failure. Each time it replaces the previous
                // one, so one reload sends one new request.
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        NewCarMallActivity.this.page = 1;
                        loadPage(NewCarMallActivity.this.page);
                    }
                });
            }

            @Override
            public void onStart(Request request) {
            }
        });
    }

    /**
     * Created during construction of the activity, so it runs on the main thread. Every change to
     * views and to `cars` after a network reply goes through this handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops replies to requests that a newer refresh, tab change or reload has
                    // replaced.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    newCars = (List<Car_mall>) msg.obj;
                    statusLayout.hideLoading();
                    // Shows the notice text instead of the list only when nothing has been loaded
                    // at all. An empty first result with a filter set ends up here.
                    if (newCars.size() == 0 && cars.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Stops the list from jumping to its bottom when rows are appended.
                        carList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty later page marks the end of the data. Through setNoMoreData(true) the
                        // footer stops offering load-more, and nothing is appended.
                        if (newCars.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            cars.addAll((newCars));
                            refreshLayout.setNoMoreData(false);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case 2:
                    // Runs once, after loadFilters has filled all four label lists.
                    TabLayoutUtil.setupTabs(brandTab, brands);
                    TabLayoutUtil.setupTabs(priceTab, prices);
                    TabLayoutUtil.setupTabs(typeTab, types);
                    TabLayoutUtil.setupTabs(suspensionTab, suspensions);
                    // The four listeners below share one pattern: store the tab position, map
                    // position 0 to an empty filter and any other position to its label, then
                    // clear the lists and stored rows and reload page 1.
                    brandTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            brandIndex = tab.getPosition();
                            // Example: with brands = ["不限", "A", "B"], selecting tab 2 sets
                            // selectedBrand to "B" and tab 0 sets it to "".
                            selectedBrand = brandIndex == 0 ? "" : brands.get(brandIndex);

                            // 清空旧数据
                            cars.clear();
                            newCars.clear();

                            // 删除 SQLite 数据库中的数据
                            LitePal.deleteAll(News.class, "t = ?", "newcarmall");

                            // 通知 adapter 数据已经被清空
                            adapter.notifyDataSetChanged();
                            page = 1;
                            // 重置页码并加载新数据
                            loadPage(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    priceTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            priceIndex = tab.getPosition();
                            selectedPrice = priceIndex == 0 ? "" : prices.get(priceIndex);

                            // 清空旧数据
                            cars.clear();
                            newCars.clear();

                            // 删除 SQLite 数据库中的数据
                            LitePal.deleteAll(News.class, "t = ?", "newcarmall");

                            // 通知 adapter 数据已经被清空
                            adapter.notifyDataSetChanged();
                            page = 1;
                            // 重置页码并加载新数据
                            loadPage(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            typeIndex = tab.getPosition();
                            selectedType = typeIndex == 0 ? "" : types.get(typeIndex);

                            // 清空旧数据
                            cars.clear();
                            newCars.clear();

                            // 删除 SQLite 数据库中的数据
                            LitePal.deleteAll(News.class, "t = ?", "newcarmall");

                            // 通知 adapter 数据已经被清空
                            adapter.notifyDataSetChanged();
                            page = 1;
                            // 重置页码并加载新数据
                            loadPage(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    suspensionTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            suspensionIndex = tab.getPosition();
                            selectedSuspension = suspensionIndex == 0 ? "" : suspensions.get(suspensionIndex);

                            // 清空旧数据
                            cars.clear();
                            newCars.clear();

                            // 删除 SQLite 数据库中的数据
                            LitePal.deleteAll(News.class, "t = ?", "newcarmall");

                            // 通知 adapter 数据已经被清空
                            adapter.notifyDataSetChanged();
                            page = 1;
                            // 重置页码并加载新数据
                            loadPage(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    // Finds the tab that matches the brand from the intent. If no label matches,
                    // brandIndex keeps its previous value (0 at start), and if several match, the
                    // last one wins.
                    for (int i = 0; i < brands.size(); i++) {
                        if(brands.get(i).equals(selectedBrand)){
                            brandIndex = i;
                        }
                    }
                    // Selecting tabs with select() after the listeners are attached may fire onTabSelected and
                    // reload page 1. Exceptions from a missing tab index are ignored.
                    try {
                        brandTab.getTabAt(brandIndex).select();
                        priceTab.getTabAt(priceIndex).select();
                        typeTab.getTabAt(typeIndex).select();
                        suspensionTab.getTabAt(suspensionIndex).select();
                    } catch (Exception ignored) {}
                    // Converts the estimated dp width of the tabs before the selected one into
                    // pixels. Example: index 2 with labels "不限" and "奥迪" gives (4 × 14 + 2 × 12) =
                    // 80 dp, which is 160 px at a density of 2.
                    final int brandScroll = (int) (tabWidth(brandIndex, brands) * getResources().getDisplayMetrics().density);
                    final int priceScroll = (int) (tabWidth(priceIndex, prices) * getResources().getDisplayMetrics().density);
                    final int typeScroll = (int) (tabWidth(typeIndex, types) * getResources().getDisplayMetrics().density);
                    final int suspensionScroll = (int) (tabWidth(suspensionIndex, suspensions) * getResources().getDisplayMetrics().density);
                    // Scrolling is posted so that it runs after the tab row has been laid out with
                    // its new tabs.
                    brandTab.post(new Runnable() {
                        public void run() {
                            brandTab.scrollTo(brandScroll, 0);
                        }
                    });
                    priceTab.post(new Runnable() {
                        public void run() {
                            priceTab.scrollTo(priceScroll, 0);
                        }
                    });
                    typeTab.post(new Runnable() {
                        public void run() {
                            typeTab.scrollTo(typeScroll, 0);
                        }
                    });
                    suspensionTab.post(new Runnable() {
                        public void run() {
                            suspensionTab.scrollTo(suspensionScroll, 0);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    // 估算选中标签之前的标签总宽度(dp)，用于横向滚动定位
    private int tabWidth(int index, List<String> arr){
        String tmp = "";
        for(int i = 0; i < index; i++){
            tmp += arr.get(i);
        }
        // Estimates 14 dp per character of the earlier labels plus 12 dp per earlier tab. Example:
        // index 1 with "不限" gives 2 × 14 + 12 = 40 dp; index 0 gives 0.
        return tmp.length() * 14 + 12 * index;
    }

    /**
     * The label lists must start empty, since the "不限" entries are prepended here and tab
     * positions depend on that. Any failure, error status or parse error is silently dropped, so
     * message 2 is never sent and the tabs stay unconfigured.
     */
    public void loadFilters(){
        brands.add("不限");
        prices.add("不限");
        types.add("不限");
        suspensions.add("不限");

        HttpClient.getInstance().get("https://www.carmall.example/?m=app&c=app_mall_data&a=app_model_screen_list"
                        + "&catid=1",
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String body = response.body().string();
                            // The reply must hold a "data" object with "brand", "price", "type"
                            // and "dipan" arrays. If any key is missing, an exception is thrown,
                            // and labels added before that point remain in the lists.
                            org.json.JSONObject json = new org.json.JSONObject(body);
                            org.json.JSONObject data = json.getJSONObject("data");

                            org.json.JSONArray brandArr = data.getJSONArray("brand");
                            for(int i = 0; i < brandArr.length(); i++) brands.add(brandArr.getString(i));
                            org.json.JSONArray priceArr = data.getJSONArray("price");
                            for(int i = 0; i < priceArr.length(); i++) prices.add(priceArr.getString(i));
                            org.json.JSONArray typeArr = data.getJSONArray("type");
                            for(int i = 0; i < typeArr.length(); i++) types.add(typeArr.getString(i));
                            org.json.JSONArray dipanArr = data.getJSONArray("dipan");
                            for(int i = 0; i < dipanArr.length(); i++) suspensions.add(dipanArr.getString(i));

                            // The lists are filled on the callback's thread, and the tabs are
                            // built only after this message reaches the main thread.
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onError(Response response) {
                    }
                    @Override
                    public void onFailure(Request request, Exception e) {
                    }
                    @Override
                    public void onStart(Request request) {
                    }
                });
    }

    public void initTabs(){
        // The tab rows are looked up through statusLayout, which wraps the inflated
        // activity_newcarmall layout.
        brandTab = statusLayout.findViewById(R.id.tabLayout_brand);
        priceTab = statusLayout.findViewById(R.id.tabLayout_price);
        typeTab = statusLayout.findViewById(R.id.tabLayout_type);
        suspensionTab = statusLayout.findViewById(R.id.tabLayout_dipan);

        loadFilters();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout is wrapped in LoadingView, which provides the loading and load-failed
        // states used by the request code.
        statusLayout = new LoadingView(this, R.layout.activity_newcarmall ) ;
        setContentView(statusLayout);
        
        Intent intent = getIntent();
        // Overrides the empty default. The brand filter is applied to the very first request,
        // before the tabs exist.
        selectedBrand = intent.getStringExtra("brand");

        // Both lists must exist before loadPage and initViews: the adapter captures `cars`, and
        // the handler and listeners use both.
        cars = new ArrayList<Car_mall>();
        newCars = new ArrayList<Car_mall>();
        page = 1;
        // The first request is sent before initViews, which is why the failure path posts its
        // refreshLayout calls instead of making them directly.
        loadPage(page);
        initViews();
    }
}
