/*
 * Shows a paged, filterable list of second-hand cars fetched over HTTP. onCreate requests page 1
 * before the views are wired, then initViews sets up the pull-to-refresh list and initTabs starts
 * a second request for the filter options. Both network callbacks hand their results to the
 * main-thread handler: message 1 appends a page of cars to the list the adapter shares, and
 * message 2 builds six filter tab rows. Changing a tab or pulling to refresh clears the list and
 * requests page 1 again. The requestSeq counter makes the handler drop any result that is not from
 * the newest request.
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
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.adapter.CarMallAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

//二手车商场
public class SecondCarMallActivity extends Activity {

    /**
     * Six filter rows; each pairs with an options list, a selected value and an index below.
     */
    private TabLayout brandTabs;
    private TabLayout priceTabs;
    private TabLayout typeTabs;
    private TabLayout dipanTabs;
    private TabLayout ageTabs;
    private TabLayout tagTabs;
    private TextView noticeText;
    /**
     * All cars shown so far. The adapter is built on this same list, so it is changed in place and
     * then notifyDataSetChanged is called.
     */
    private List<Car_mall> cars;
    /**
     * The page most recently delivered to the handler; it is replaced, not merged, on each result.
     */
    private List<Car_mall> loadedCars;
    /**
     * Page last requested. Load more increments it before the request, a failed later page steps
     * it back, and refresh or a tab change resets it to 1.
     */
    private int page = 1;
    /**
     * Incremented by each loadCars call; the handler compares a result's tag with it.
     */
    private int requestSeq = 0;
    private SmartRefreshLayout refreshLayout;
    private ListView listCar;
    private LoadingView stateLayout;
    private CarMallAdapter adapter;

    /**
     * Each list gets "不限" at index 0 before the server values are appended, so index 0 means no
     * filter.
     */
    private List<String> brandOptions = new ArrayList<String>();
    private List<String> priceOptions = new ArrayList<String>();
    private List<String> typeOptions = new ArrayList<String>();
    private List<String> dipanOptions = new ArrayList<String>();
    private List<String> ageOptions = new ArrayList<String>();
    private List<String> tagOptions = new ArrayList<String>();
    /**
     * Filter values sent as query parameters; empty when index 0 is chosen. onCreate overwrites
     * selectedBrand with the intent extra.
     */
    private String selectedBrand = "";
    private String selectedPrice = "";
    private String selectedType = "";
    private String selectedDipan = "";
    private String selectedAge = "";
    private String selectedTag = "";
    /**
     * Positions of the selected tabs, used to reselect tabs and compute scroll offsets when the
     * rows are built.
     */
    private int brandIndex = 0;
    private int priceIndex = 0;
    private int typeIndex = 0;
    private int dipanIndex = 0;
    private int ageIndex = 0;
    private int tagIndex = 0;

    /**
     * Opens the screen with a preselected brand. onCreate reads the "brand" extra into
     * selectedBrand, and once the options arrive, the brand tab whose text equals it is selected.
     */
    public static void start(Context context, String brand) {
        Intent intent = new Intent(context, SecondCarMallActivity.class);
        intent.putExtra("brand", brand);
        context.startActivity(intent);
    }

    /**
     * Requests one page using all six current filter values. The result reaches the handler as
     * message 1, or a failure is shown in the loading view with a retry.
     */
    private void loadCars(int page) {
        String url;
        // Both branches build the same query; a page of 1 or less always sends page=1.
        if (page > 1) {
            url = "https://www.carmall-api.example/?m=app&c=app_mall_data&a=app_model_screen_data&catid=2&brand=" + selectedBrand
                    + "&price=" + selectedPrice + "&type=" + selectedType + "&dipan=" + selectedDipan
                    + "&age=" + selectedAge + "&tag=" + selectedTag + "&page=" + page;
        } else {
            url = "https://www.carmall-api.example/?m=app&c=app_mall_data&a=app_model_screen_data&catid=2&brand=" + selectedBrand
                    + "&price=" + selectedPrice + "&type=" + selectedType + "&dipan=" + selectedDipan
                    + "&age=" + selectedAge + "&tag=" + selectedTag + "&page=1";
        }
        // Tags this request. For example, if a tab change fires while page 2 is in flight, page 2
        // holds seq 2 and the new page 1 holds seq 3, so the late page 2 result is discarded in
        // handleMessage.
        final int seq = ++requestSeq;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request httpRequest) {
            }

            @Override
            public void onSuccess(Response httpResponse) {
                try {
                    String json = httpResponse.body().string();
                    // Only page 1 passes "secondcarmall", the same value whose LitePal rows
                    // refresh and tab changes delete; later pages pass an empty tag.
                    List<Car_mall> parsed = DataParser.parseCars(json, page == 1 ? "secondcarmall" : "");
                    // A null parse result takes the failure path, as does any exception from
                    // reading or parsing.
                    if (parsed == null) {
                        onFailure(httpResponse.request(), null);
                        return;
                    }
                    // arg1 carries this request's seq and obj carries the parsed page.
                    handler.sendMessage(handler.obtainMessage(1, seq, 0, parsed));
                } catch (Exception e) {
                    onFailure(httpResponse.request(), e);
                }
            }

            @Override
            public void onFailure(Request httpRequest, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so a later pull asks for the failed page
                        // again; page 1 is never decremented.
                        if (SecondCarMallActivity.this.page > 1) {
                            SecondCarMallActivity.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                stateLayout.showLoadFailed();
                // The reload action retries the page that failed. It does not clear cars, so any
                // pages already shown remain.
                stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateLayout.showLoading();
                        // Restores the page that failed, captured as this call's argument. For
                        // example, page 3 fails, page drops to 2, and reload requests 3 again.
                        SecondCarMallActivity.this.page = page;
                        loadCars(SecondCarMallActivity.this.page);
                    }
                });
            }

            @Override
            public void onError(Response httpResponse) {
                // HTTP error responses follow the same failure path.
                onFailure(httpResponse.request(), null);
            }
        });
    }

    /**
     * Created on the main thread during construction, so both messages are handled there, after
     * onCreate returns and the views and adapter exist.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Results from any request other than the latest are ignored.
                if (msg.arg1 != requestSeq) {
                    return;
                }
                loadedCars = (List<Car_mall>) msg.obj;
                stateLayout.hideLoading();
                // Nothing received and nothing shown: the list is hidden and the empty notice
                // takes its place.
                if (loadedCars.size() == 0 && cars.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无相关信息");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                } else {
                    noticeText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Disabled so adding rows does not make the list jump to the bottom.
                listCar.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty later page marks the end, so the footer stops offering more. A
                // non-empty page is appended and re-enables load more.
                if (loadedCars.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    cars.addAll(loadedCars);
                    refreshLayout.setNoMoreData(false);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            } else if (msg.what == 2) {
                // Runs once the filter options request succeeds; TabLayoutUtil.setupTabs fills
                // each row from its list.
                TabLayoutUtil.setupTabs(brandTabs, brandOptions);
                TabLayoutUtil.setupTabs(priceTabs, priceOptions);
                TabLayoutUtil.setupTabs(typeTabs, typeOptions);
                TabLayoutUtil.setupTabs(dipanTabs, dipanOptions);
                TabLayoutUtil.setupTabs(ageTabs, ageOptions);
                TabLayoutUtil.setupTabs(tagTabs, tagOptions);
                // All six listeners follow the same steps. Each stores the index and maps index 0
                // to an empty filter. It then clears the shown and last-received cars, deletes
                // LitePal Car_mall rows tagged "secondcarmall", and requests page 1 with the new
                // filters.
                brandTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        brandIndex = tab.getPosition();
                        // For example, tab 0 ("不限") gives "", and tab 3 gives brandOptions.get(3).
                        selectedBrand = brandIndex == 0 ? "" : brandOptions.get(brandIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                priceTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        priceIndex = tab.getPosition();
                        selectedPrice = priceIndex == 0 ? "" : priceOptions.get(priceIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                typeTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        typeIndex = tab.getPosition();
                        selectedType = typeIndex == 0 ? "" : typeOptions.get(typeIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                dipanTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        dipanIndex = tab.getPosition();
                        selectedDipan = dipanIndex == 0 ? "" : dipanOptions.get(dipanIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                ageTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        ageIndex = tab.getPosition();
                        selectedAge = ageIndex == 0 ? "" : ageOptions.get(ageIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                tagTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        tagIndex = tab.getPosition();
                        selectedTag = tagIndex == 0 ? "" : tagOptions.get(tagIndex);
                        cars.clear();
                        loadedCars.clear();
                        LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadCars(page);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                // Finds the tab whose text matches the brand passed to start; if none matches,
                // brandIndex keeps its value.
                for (int i = 0; i < brandOptions.size(); i++) {
                    String option = brandOptions.get(i);
                    if (option.equals(selectedBrand)) {
                        brandIndex = i;
                    }
                }
                // Selection runs after the listeners are attached. Choosing a tab that is not
                // already selected fires onTabSelected and reloads page 1, which makes the request
                // from onCreate stale. getTabAt returns null for an out-of-range index, and the
                // catch then skips the remaining selections.
                try {
                    brandTabs.getTabAt(brandIndex).select();
                    priceTabs.getTabAt(priceIndex).select();
                    typeTabs.getTabAt(typeIndex).select();
                    dipanTabs.getTabAt(dipanIndex).select();
                    ageTabs.getTabAt(ageIndex).select();
                    tagTabs.getTabAt(tagIndex).select();
                } catch (Exception ignored) {
                }
                // The dp offset from calcTabScrollOffset is scaled by screen density to pixels;
                // for example, 80 dp at density 2.0 gives 160.
                final int finalBrandOffset = (int) (calcTabScrollOffset(brandIndex, brandOptions) * getResources().getDisplayMetrics().density);
                final int finalPriceOffset = (int) (calcTabScrollOffset(priceIndex, priceOptions) * getResources().getDisplayMetrics().density);
                final int finalTypeOffset = (int) (calcTabScrollOffset(typeIndex, typeOptions) * getResources().getDisplayMetrics().density);
                final int finalDipanOffset = (int) (calcTabScrollOffset(dipanIndex, dipanOptions) * getResources().getDisplayMetrics().density);
                final int finalAgeOffset = (int) (calcTabScrollOffset(ageIndex, ageOptions) * getResources().getDisplayMetrics().density);
                final int finalTagOffset = (int) (calcTabScrollOffset(tagIndex, tagOptions) * getResources().getDisplayMetrics().density);
                // Posted to run after the current message, once the newly added tabs have been
                // laid out.
                brandTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        brandTabs.scrollTo(finalBrandOffset, 0);
                    }
                });
                priceTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        priceTabs.scrollTo(finalPriceOffset, 0);
                    }
                });
                typeTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        typeTabs.scrollTo(finalTypeOffset, 0);
                    }
                });
                dipanTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        dipanTabs.scrollTo(finalDipanOffset, 0);
                    }
                });
                ageTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        ageTabs.scrollTo(finalAgeOffset, 0);
                    }
                });
                tagTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        tagTabs.scrollTo(finalTagOffset, 0);
                    }
                });
            }
        }
    };

    // Rough scroll offset in dp: 14 per character of the preceding tabs plus 12 per tab
    private int calcTabScrollOffset(int index, List<String> options) {
        String text = "";
        for (int i = 0; i < index; i++) {
            text = text + options.get(i);
        }
        // For example, index 2 with options "不限","大众" gives a 4-character text, so 4*14 + 2*12 =
        // 80 dp; index 0 gives 0.
        return text.length() * 14 + index * 12;
    }

    /**
     * Must run after cars is created, because the adapter keeps that same list; it ends by
     * starting the filter options request.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load more happens only when the user pulls up, not when the list end is reached.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayer) {
                // Same reset as a tab change, but all current filters are kept.
                cars.clear();
                loadedCars.clear();
                LitePal.deleteAll(Car_mall.class, "t = ?", "secondcarmall");
                adapter.notifyDataSetChanged();
                page = 1;
                loadCars(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayer) {
                // Advanced before the request; onFailure steps it back.
                page++;
                loadCars(page);
            }
        });
        listCar = (ListView)findViewById(R.id.list_car);
        noticeText = (TextView)findViewById(R.id.txt_notice);
        adapter = new CarMallAdapter(this, cars);
        listCar.setAdapter(adapter);
        listCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map straight to cars, the list the adapter shows.
                CarDetailMallActivity.launch(SecondCarMallActivity.this, cars.get(i).mId, 2);
            }
        });
        initTabs();
    }

    public void initTabs() {
        // The rows are looked up inside the LoadingView that wraps the inflated layout.
        brandTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_brand);
        priceTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_price);
        typeTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_type);
        dipanTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_dipan);
        ageTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_age);
        tagTabs = (TabLayout)stateLayout.findViewById(R.id.tabLayout_tip);
        loadFilterOptions();
    }

    public void loadFilterOptions() {
        // Index 0 of each row is the no-filter choice; the tab listeners map it to an empty value.
        brandOptions.add("不限");
        priceOptions.add("不限");
        typeOptions.add("不限");
        dipanOptions.add("不限");
        ageOptions.add("不限");
        tagOptions.add("不限");
        HttpClient.getInstance().get("https://www.carmall-api.example/?m=app&c=app_mall_data&a=app_model_screen_list&catid=2", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request httpRequest) {
            }

            @Override
            public void onSuccess(Response httpResponse) {
                try {
                    String json = httpResponse.body().string();
                    JSONObject root = new JSONObject(json);
                    JSONObject data = root.getJSONObject("data");
                    JSONArray brandArray = data.getJSONArray("brand");
                    int j = 0;
                    while (j < brandArray.length()) {
                        brandOptions.add(brandArray.getString(j));
                        j++;
                    }
                    JSONArray priceArray = data.getJSONArray("price");
                    int j2 = 0;
                    while (j2 < priceArray.length()) {
                        priceOptions.add(priceArray.getString(j2));
                        j2++;
                    }
                    JSONArray typeArray = data.getJSONArray("type");
                    int j3 = 0;
                    while (j3 < typeArray.length()) {
                        typeOptions.add(typeArray.getString(j3));
                        j3++;
                    }
                    JSONArray dipanArray = data.getJSONArray("dipan");
                    int j4 = 0;
                    while (j4 < dipanArray.length()) {
                        dipanOptions.add(dipanArray.getString(j4));
                        j4++;
                    }
                    JSONArray ageArray = data.getJSONArray("age");
                    int j5 = 0;
                    while (j5 < ageArray.length()) {
                        ageOptions.add(ageArray.getString(j5));
                        j5++;
                    }
                    JSONArray tagArray = data.getJSONArray("tag");
                    int j6 = 0;
                    while (j6 < tagArray.length()) {
                        tagOptions.add(tagArray.getString(j6));
                        j6++;
                    }
                    // Sent only after all six arrays are read. A missing key or bad JSON is
                    // swallowed and the rows stay unbuilt, as they also do on failure or error.
                    handler.sendEmptyMessage(2);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Request httpRequest, Exception e) {
            }

            @Override
            public void onError(Response httpResponse) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The LoadingView wraps the screen layout and provides the loading, failed and reload
        // states that loadCars uses.
        stateLayout = new LoadingView(this, R.layout.activity_secondcarmall);
        setContentView(stateLayout);
        // Preselects the brand filter from start; the first request below already uses it.
        selectedBrand = getIntent().getStringExtra("brand");
        cars = new ArrayList<>();
        loadedCars = new ArrayList<>();
        page = 1;
        // Sent before initViews. A success reaches the handler only after onCreate returns, and
        // onFailure posts its refreshLayout calls for the same reason.
        loadCars(page);
        initViews();
    }
}
