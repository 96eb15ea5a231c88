/*
 * Shows a paged, filterable list of rental listings in a pull-to-refresh layout. onCreateView
 * builds the view once and reuses it: it starts the first page load, then runs initViews, which
 * wires the list, the refresh callbacks and six filter tab bars. Filter options come from a
 * separate request and become tabs in handler message 2, while listing pages come through
 * loadRents and are applied in message 1. The six filter strings, page and rents are shared by
 * these paths: a filter change, refresh or reload clears rents and restarts at page 1, while
 * load-more only increments page.
 */
package rent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.activity.RentDetailActivity;
import com.garnenia.model.Rent;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.RentListAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentListFragment extends Fragment {

    private LoadingView statusView;
    private ListView listView;
    private TextView noticeText;
    private SmartRefreshLayout refreshLayout;
    /**
     * rents is the list the adapter shows, and each delivered page is appended to it; newRents
     * holds the page most recently delivered.
     */
    private List<Rent> rents;
    private List<Rent> newRents;
    private RentListAdapter adapter;
    /**
     * Page number of the latest request; load-more increments it before calling loadRents, and
     * every reset path sets it back to 1.
     */
    private int page = 1;
    private String pageType;
    private RelativeLayout titleLayout;
    private TabLayout carLocationTab;
    private TabLayout carChassisTab;
    private TabLayout levelModelTab;
    private TabLayout loadNumberTab;
    private TabLayout drivingLicenseTab;
    private TabLayout transmissionTab;
    /**
     * Options for the six filter bars. Index 0 of each is the placeholder added in
     * loadScreenOptions, followed by the server values, so a tab position indexes its list
     * directly.
     */
    private List<String> provinces = new ArrayList<>();
    private List<String> dipanOptions = new ArrayList<>();
    private List<String> typeOptions = new ArrayList<>();
    private List<String> hezaiOptions = new ArrayList<>();
    private List<String> paizhaoOptions = new ArrayList<>();
    private List<String> biansuxiangOptions = new ArrayList<>();
    /**
     * Current filter values, inserted into every listing URL; each is empty while its position-0
     * tab is selected.
     */
    private String province = "";
    private String dipan = "";
    private String type = "";
    private String hezai = "";
    private String paizhao = "";
    private String biansuxiang = "";
    /**
     * Selected tab positions, kept on the fragment so that message 2 can restore the selection and
     * scroll when the tabs are built.
     */
    private int selectedProvince = 0;
    private int selectedDipan = 0;
    private int selectedType = 0;
    private int selectedHezai = 0;
    private int selectedPaizhao = 0;
    private int selectedBiansuxiang = 0;
    /**
     * Incremented by each loadRents call. The response carries the value in arg1, and message 1
     * drops any response that is no longer the latest, so an old page cannot be appended after a
     * filter change or refresh.
     */
    private int requestSeq = 0;

    // 1：根据新数据的多少刷新界面；2：初始化筛选标签
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: a filter tap starts request 5 while request 4 is still pending;
                    // when page 4 arrives, arg1 is 4, which is not requestSeq 5, so it is ignored.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    newRents = (List<Rent>) msg.obj;
                    statusView.hideLoading();
                    // No new rows and no existing rows means nothing matches the filters, so the
                    // notice replaces the list.
                    if (newRents.size() == 0 && rents.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无相关信息");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty page after earlier pages marks the end, so the footer stops
                        // offering more.
                        if (newRents.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            rents.addAll(newRents);
                        }
                        adapter.notifyDataSetChanged();
                        // Both are finished because this message serves pull-to-refresh, load-more
                        // and filter loads alike, and nothing records which one started the
                        // request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
                case 2:
                    // Runs after loadScreenOptions has filled the lists, so tab position i matches
                    // list entry i.
                    TabLayoutUtil.setupTabs(carLocationTab, provinces);
                    TabLayoutUtil.setupTabs(carChassisTab, dipanOptions);
                    TabLayoutUtil.setupTabs(levelModelTab, typeOptions);
                    TabLayoutUtil.setupTabs(loadNumberTab, hezaiOptions);
                    TabLayoutUtil.setupTabs(drivingLicenseTab, paizhaoOptions);
                    TabLayoutUtil.setupTabs(transmissionTab, biansuxiangOptions);

                    // Every listener below follows one pattern: record the position, map it to a
                    // filter value (empty at 0), clear both lists and notify the adapter so old
                    // rows vanish at once, then reload from page 1.
                    carLocationTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedProvince = tab.getPosition();

                            // Example: picking the third tab sets selectedProvince to 2 and
                            // province to provinces.get(2), the second server value, because index
                            // 0 is the placeholder.
                            province = selectedProvince == 0 ? "" : provinces.get(selectedProvince);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    carChassisTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedDipan = tab.getPosition();
                            dipan = selectedDipan == 0 ? "" : dipanOptions.get(selectedDipan);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    levelModelTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedType = tab.getPosition();
                            type = selectedType == 0 ? "" : typeOptions.get(selectedType);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    loadNumberTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedHezai = tab.getPosition();
                            hezai = selectedHezai == 0 ? "" : hezaiOptions.get(selectedHezai);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    drivingLicenseTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedPaizhao = tab.getPosition();
                            paizhao = selectedPaizhao == 0 ? "" : paizhaoOptions.get(selectedPaizhao);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    transmissionTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedBiansuxiang = tab.getPosition();
                            biansuxiang = selectedBiansuxiang == 0 ? "" : biansuxiangOptions.get(selectedBiansuxiang);
                            rents.clear();
                            newRents.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRents(page);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });


                    // Restores the saved positions. Selecting a tab that is not already selected
                    // fires its listener, which reloads page 1 with that filter. An exception
                    // here, such as a null tab at an out-of-range position, skips the selections
                    // after it.
                    try {
                        TabLayout.Tab tab = carLocationTab.getTabAt(selectedProvince);
                        tab.select();

                        tab = carChassisTab.getTabAt(selectedDipan);
                        tab.select();

                        tab = levelModelTab.getTabAt(selectedType);
                        tab.select();

                        tab = loadNumberTab.getTabAt(selectedHezai);
                        tab.select();

                        tab = drivingLicenseTab.getTabAt(selectedPaizhao);
                        tab.select();

                        tab = transmissionTab.getTabAt(selectedBiansuxiang);
                        tab.select();
                    } catch (Exception e) {

                    }

                    // measureTabWidth gives a distance in dp, and multiplying by the screen
                    // density turns it into pixels for scrollTo; all six use the same display
                    // metrics.
                    int provinceScroll = (int) (measureTabWidth(selectedProvince, provinces) * carLocationTab.getResources().getDisplayMetrics().density);
                    int dipanScroll = (int) (measureTabWidth(selectedDipan, dipanOptions) * carLocationTab.getResources().getDisplayMetrics().density);
                    int typeScroll = (int) (measureTabWidth(selectedType, typeOptions) * carLocationTab.getResources().getDisplayMetrics().density);
                    int hezaiScroll = (int) (measureTabWidth(selectedHezai, hezaiOptions) * carLocationTab.getResources().getDisplayMetrics().density);
                    int paizhaoScroll = (int) (measureTabWidth(selectedPaizhao, paizhaoOptions) * carLocationTab.getResources().getDisplayMetrics().density);
                    int biansuxiangScroll = (int) (measureTabWidth(selectedBiansuxiang, biansuxiangOptions) * carLocationTab.getResources().getDisplayMetrics().density);

                    // Posted to the view's queue rather than run now, so that the scroll happens
                    // after the newly added tabs have had a chance to lay out.
                    carLocationTab.post(new Runnable() {
                        @Override
                        public void run() {
                            carLocationTab.scrollTo(provinceScroll, 0);
                        }
                    });

                    carChassisTab.post(new Runnable() {
                        @Override
                        public void run() {
                            carChassisTab.scrollTo(dipanScroll, 0);
                        }
                    });

                    levelModelTab.post(new Runnable() {
                        @Override
                        public void run() {
                            levelModelTab.scrollTo(typeScroll, 0);
                        }
                    });

                    loadNumberTab.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNumberTab.scrollTo(hezaiScroll, 0);
                        }
                    });

                    drivingLicenseTab.post(new Runnable() {
                        @Override
                        public void run() {
                            drivingLicenseTab.scrollTo(paizhaoScroll, 0);
                        }
                    });

                    transmissionTab.post(new Runnable() {
                        @Override
                        public void run() {
                            transmissionTab.scrollTo(biansuxiangScroll, 0);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Builds the listing URL from the six current filters and the page, then requests it. A parsed
     * page goes to message 1 tagged with this call's sequence number. The two branches differ only
     * in the page value, so any page of 1 or less requests page 1.
     */
    private void loadRents(int page) {
        // Captured so that the asynchronous callbacks can report which request they answer.
        final int seq = ++requestSeq;
        String url;

        if (page > 1) {
            url = "https://www.rv-portal.example/?m=app&c=app_zulin_data&a=app_zulin_screen_data&province=" + province + "&dipan=" + dipan + "&type=" + type + "&hezai=" + hezai + "&paizhao=" + paizhao + "&biansuxiang=" + biansuxiang + "&page=" + page;
        } else {
            url = "https://www.rv-portal.example/?m=app&c=app_zulin_data&a=app_zulin_screen_data&province=" + province + "&dipan=" + dipan + "&type=" + type + "&hezai=" + hezai + "&paizhao=" + paizhao + "&biansuxiang=" + biansuxiang + "&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String result = response.body().string();
                    // The parsed page is handed over in message 1, which stores it in newRents
                    // and appends it to rents on the main thread.
                    List<Rent> parsed = DataParser.parseRents(result, "");
                    // A null parse result is treated like a network failure, so the user gets the
                    // reload screen.
                    if (parsed == null) {
                        // Null arguments are enough here because onFailure uses neither of them.
                        onFailure(null, null);
                        return;
                    }
                    handler.obtainMessage(1, seq, 0, parsed).sendToTarget();

                } catch (Exception e) {
                    onFailure(null, e);
                }

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Called off the main thread, so the view work is posted to the handler. A reload
                // always restarts from page 1 with the current filters.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusView.showLoadFailed();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A fresh reload listener is set on each failure; reloading clears the
                        // list and starts again from page 1.
                        statusView.setOnReloadListener(new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                statusView.showLoading();
                                rents.clear();
                                newRents.clear();
                                adapter.notifyDataSetChanged();
                                RentListFragment.this.page = 1;
                                loadRents(RentListFragment.this.page);
                            }
                        });
                    }
                });
            }

            // Nothing is done here, so loading and refresh state stay as they were.
            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * Estimates in dp how far to scroll so the selected tab reaches the start: 14 per character of
     * all earlier labels plus 12 per earlier tab. Example: at index 2 with earlier labels of 2 and
     * 3 characters, (2+3)*14 + 2*12 = 94 dp; index 0 gives 0. The index must not exceed
     * options.size().
     */
    private int measureTabWidth(int selectedTabIndex, List<String> options) {
        String concatenatedOptions = "";
        for (int i = 0; i < selectedTabIndex; i++) {
            concatenatedOptions += options.get(i);
        }

        int scrollDistance = concatenatedOptions.length() * 14 + selectedTabIndex * 12;

        return scrollDistance;
    }

    /**
     * Looks up and wires the list, refresh layout and title bar inside the inflated layout, then
     * sets up the filter tabs.
     */
    private void initViews(View contentView) {
        titleLayout = (RelativeLayout) contentView.findViewById(R.id.relayout_title);
        // The title bar is hidden only when the type argument is "home"; a missing argument or any
        // other value shows it.
        if (pageType != null) {
            if (pageType.equals("home")) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // With auto load-more off, the next page is requested only when the user pulls up the
        // footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                rents.clear();
                newRents.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadRents(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps the current filters and rows and asks only for the next page.
                page++;
                loadRents(page);
            }
        });

        listView = (ListView) contentView.findViewById(R.id.list_rent);
        noticeText = (TextView) contentView.findViewById(R.id.txt_notice);

        // The adapter shares the rents list itself, so clearing or appending to rents and then
        // calling notifyDataSetChanged is how the screen updates.
        adapter = new RentListAdapter(getActivity(), rents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes rents directly because no header views are added to the list.
                RentDetailActivity.launch(getActivity(), rents.get(position).rId);
            }
        });

        initTabs();
    }

    public void initTabs() {
        carLocationTab = (TabLayout) statusView.findViewById(R.id.tabLayout_car_location);
        carChassisTab = (TabLayout) statusView.findViewById(R.id.tabLayout_car_chassis);
        levelModelTab = (TabLayout) statusView.findViewById(R.id.tabLayout_level_model);
        loadNumberTab = (TabLayout) statusView.findViewById(R.id.tabLayout_load_number);
        drivingLicenseTab = (TabLayout) statusView.findViewById(R.id.tabLayout_driving_license);
        transmissionTab = (TabLayout) statusView.findViewById(R.id.tabLayout_transmission);

        // Options are requested only after the tab views are found, because message 2 uses them.
        loadScreenOptions();
    }


    /**
     * Adds the placeholder to each option list first, then appends the server arrays in order and
     * sends message 2 to build the tabs. A failed request or parse error leaves only the
     * placeholders, and no tabs are built. It runs once per fragment through the first-build path
     * in onCreateView; another call would add a second placeholder.
     */
    public void loadScreenOptions() {
        provinces.add("不限");
        dipanOptions.add("不限");
        typeOptions.add("不限");
        hezaiOptions.add("不限");
        paizhaoOptions.add("不限");
        biansuxiangOptions.add("不限");
        HttpClient.getInstance().get("https://www.rv-portal.example/?m=app&c=app_zulin_data&a=app_zulin_screen_list", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    // The data object must hold all six arrays; a missing key throws, so message 2
                    // is not sent.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray provinceArray = dataObject.getJSONArray("province");

                    for (int i = 0; i < provinceArray.length(); i++) {
                        String p = provinceArray.getString(i);
                        provinces.add(p);
                    }

                    JSONArray dipanArray = dataObject.getJSONArray("dipan");
                    for (int i = 0; i < dipanArray.length(); i++) {
                        String dipan = dipanArray.getString(i);
                        dipanOptions.add(dipan);
                    }

                    JSONArray typeArray = dataObject.getJSONArray("type");
                    for (int i = 0; i < typeArray.length(); i++) {
                        String type = typeArray.getString(i);
                        typeOptions.add(type);
                    }

                    JSONArray hezaiArray = dataObject.getJSONArray("hezai");
                    for (int i = 0; i < hezaiArray.length(); i++) {
                        String hezai = hezaiArray.getString(i);
                        hezaiOptions.add(hezai);
                    }

                    JSONArray paizhaoArray = dataObject.getJSONArray("paizhao");
                    for (int i = 0; i < paizhaoArray.length(); i++) {
                        String paizhao = paizhaoArray.getString(i);
                        paizhaoOptions.add(paizhao);
                    }

                    JSONArray biansuxiangArray = dataObject.getJSONArray("biansuxiang");
                    for (int i = 0; i < biansuxiangArray.length(); i++) {
                        String biansuxiang = biansuxiangArray.getString(i);
                        biansuxiangOptions.add(biansuxiang);
                    }

                    handler.sendEmptyMessage(2);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        // getArguments returns null when none were set; the caught NullPointerException leaves
        // pageType null, which shows the title bar.
        try {
            Bundle args = getArguments();
            pageType = args.getString("type");
        } catch (NullPointerException npe) {

        }

        // Only the first creation builds the view; later calls reuse statusView along with its
        // list, page, filters and tab selections.
        if (statusView == null) {
            statusView = new LoadingView(getActivity(), R.layout.fragment_main_rent);
            rents = new ArrayList<>();
            newRents = new ArrayList<>();
            page = 1;
            // The load starts before initViews sets the adapter and views. This works because the
            // result arrives later through the handler, after this setup has finished.
            loadRents(page);

            initViews(statusView);
        }

        // A view can have only one parent, and the cached view may still be attached to the
        // previous container, so it is detached before being returned.
        ViewGroup parentViewGroup = (ViewGroup) statusView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(statusView);
        }

        return statusView;
    }

}
