/*
 * Shows a paged, pull-to-refresh news list filtered by two tab rows, region and category, and both
 * filters go into each request URL. onCreateView builds the LoadingView once, serves cached rows
 * when they are fresh or the device is offline, and otherwise fetches page 1, then calls initView
 * to wire the listeners, the adapter and both tab rows. Network callbacks pass each batch through
 * the shared tempList and handler message 1, which appends it to list and settles the refresh
 * header and footer. loadFilters fills both title lists from one response and sends message 2 to
 * build both tab rows and restore their saved positions. A refresh, a reload or a later tab
 * selection wipes the cache and restarts at page 1 with the current region and category.
 */
package com.garnenia.fragment.camp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.NewsListAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Fragment listing camp information news, filtered by region (regionTabs) and by category
 * (categoryTabs). Results are cached locally under the type "campInformation".
 */
public class CampInformationFragment extends Fragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView txtNotice;
    private NewsListAdapter newsListAdapter;
    /**
     * Backing list of the adapter; message 1 appends to it, and refresh or a filter change empties
     * it.
     */
    private List<News> list;
    /**
     * Latest batch, either one parsed page or up to ten cached rows; it is replaced rather than
     * appended.
     */
    private List<News> tempList;

    /**
     * Root view and the marker of first creation; once it is non-null, onCreateView reuses it and
     * starts no load.
     */
    private LoadingView layout;


    /**
     * 1-based page of the last request; raised on load-more, lowered on failure only while above
     * 1, and reset to 1 by refresh, reload and filter changes.
     */
    private int page = 1;
    private TabLayout regionTabs;
    private TabLayout categoryTabs;

    private List<String> regionTitles = new ArrayList<>();
    private List<String> categoryTitles = new ArrayList<>();

    private String selectedProvince = "";
    /**
     * Starts as the category name that loadFilters also puts in its URL, and is reset to that name
     * whenever tab 0 is chosen.
     */
    private String selectedCategory = "营地资讯";
    /**
     * Tab indexes kept so message 2 can select them again after rebuilding the rows.
     */
    private int regionPosition = 0;
    private int categoryPosition = 0;
    // the first selection in each tab row only records the filter, without reloading
    private boolean firstRegionSelection = true;
    private boolean firstCategorySelection = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment; all
     * view changes from network callbacks go through it.
     */
    Handler handler = new Handler() {
        // 重写handlerMessage()方法，用于接收消息后的操作
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    layout.hideLoading();
                    // Empty list and empty batch, e.g. a first load with zero results, so the
                    // notice replaces the list.
                    if (tempList.size() == 0 && list.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        txtNotice.setVisibility(View.VISIBLE);
                        txtNotice.setText("暂无相关信息");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        txtNotice.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Disabled so that appending a page does not scroll the list to its end.
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // The list already has rows but the new batch is empty, so the end was
                        // reached; a non-empty batch turns load-more back on.
                        if (tempList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            list.addAll(tempList);
                            refreshLayout.setNoMoreData(false);
                        }

                        newsListAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
                case 2:
                    // Both rows are rebuilt from their title lists, which loadFilters filled from
                    // the same response.
                    TabLayoutUtil.setupTabs(regionTabs, regionTitles);
                    TabLayoutUtil.setupTabs(categoryTabs, categoryTitles);
                    // If the region tab does not exist, the throw also skips the category
                    // selection.
                    try{
                        regionTabs.getTabAt(regionPosition).select();
                        categoryTabs.getTabAt(categoryPosition).select();
                    }
                    catch (Exception e){}

                    // dp estimates converted to pixels; e.g. category position 1 with a
                    // 4-character first title gives 4*14 + 12 = 68 dp, which is 136 px at density
                    // 2.
                    final int regionOffset = (int) (calcTabScrollOffset(regionPosition, regionTitles) * regionTabs.getResources().getDisplayMetrics().density);
                    final int categoryOffset = (int) (calcTabScrollOffset(categoryPosition, categoryTitles) * categoryTabs.getResources().getDisplayMetrics().density);
                    // Posted so that each scroll runs after the current message, once the rebuilt
                    // tabs have been handed to the view.
                    regionTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            regionTabs.scrollTo(regionOffset, 0);
                        }
                    });
                    categoryTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            categoryTabs.scrollTo(categoryOffset, 0);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Requests one page for the given region and category; a parsed batch goes to tempList and
     * message 1, and anything else goes to onFailure.
     */
    private void loadFromNet(int page, String province, String category) {
        String url;
        // Any page of 1 or less is sent as page=1; the category and province are joined into the
        // URL as given.
        if (page > 1)
            url = "https://www.camp-portal.example/" + "?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=" + category + "&province=" + province + "&page=" + page;
        else
            url = "https://www.camp-portal.example/" + "?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=" + category + "&province=" + province + "&page=1";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String str = response.body().string();
                    List<News> parsed;
                    // The tag follows the fragment's current page field, not the page this request
                    // was built with; page 1 gets the tag the cache queries use, and later pages
                    // get an empty tag.
                    if (CampInformationFragment.this.page == 1)
                        parsed = DataParser.parseNews(str, "campInformation");
                    else
                        parsed = DataParser.parseNews(str, "");
                    // A null parse is handled as a failed request.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The response is used without comparing its filters to the current ones.
                    tempList = parsed;
                    handler.sendEmptyMessage(1);


                } catch (Exception e) {
                    // Read or parse errors go to onFailure directly, whose view updates are partly
                    // posted.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initView assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so the next pull retries the same page;
                        // e.g. page 4 fails, page becomes 3, and the next pull asks for 4 again.
                        if (CampInformationFragment.this.page > 1) {
                            CampInformationFragment.this.page--;
                        }
                        // Passing false ends the header and footer animations as failed.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // The failed state replaces the content, and its reload restarts at page 1 with
                // both current filters.
                layout.showLoadFailed();
                layout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        layout.showLoading();
                        CampInformationFragment.this.page = 1;
                        loadFromNet(CampInformationFragment.this.page, CampInformationFragment.this.selectedProvince, CampInformationFragment.this.selectedCategory);
                    }
                });

            }
        });
    }
    // Approximate horizontal offset (in dp) of the tab at the given index, from the titles before it
    private int calcTabScrollOffset(int mOffset, List<String> titles) {
        // Joins the titles before the given index; index 0 gives 0, and an index past the end of
        // the list throws.
        String str = "";
        for (int i = 0; i < mOffset; i++) {
            String s = titles.get(i);
            str += s;
        }

        // 14 dp per character plus 12 dp of padding per earlier tab.
        return str.length() * 14 + mOffset * 12;

    }
    private void initView(View root) {
        // Must run after onCreateView creates list, because the adapter wraps it.
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new com.scwang.smart.refresh.footer.ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more fires only when the user pulls the footer.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Drops memory and cached rows before page 1 so no stale rows remain.
                list.clear();
                tempList.clear();
                LitePal.deleteAll(News.class, "t = ? ","campInformation");
                newsListAdapter.notifyDataSetChanged();
                page = 1;
                loadFromNet(page, selectedProvince,selectedCategory);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; onFailure lowers it again on failure.
                page++;
                loadFromNet(page, selectedProvince,selectedCategory);
            }
        });
        listView = root.findViewById(R.id.list_information);
        txtNotice = root.findViewById(R.id.txt_notice);
        newsListAdapter = new NewsListAdapter(getActivity(), list);
        listView.setAdapter(newsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
                // Row id narrowed to int, passed with the whole list to open the detail view.
                WebViewLauncher.openNewsDetail((int) id, list, getActivity());
            }
        });
        // Needs layout, which onCreateView assigns before it calls initView.
        setupTabs();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root = null;
            // Runs once per instance; a recreated view returns the same layout with its list and
            // page kept.
            if (layout == null)
            {
                layout = new LoadingView(getActivity(),R.layout.fragment_camp_information);
                list = new ArrayList<>();
                tempList = new ArrayList<>();
                root = layout;
                if (!NetworkUtils.isNetworkAvailable(getActivity()))
                {
                    // Cached rows are read by tag only, without region or category filters.
                    tempList = LitePal.where("t = ?", "campInformation").limit(10).offset(0).find(News.class);
                    if (tempList.size() == 0) {
                        Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Offline, the cached rows count as page 1, so the first load-more asks
                        // for page 2.
                        page = 1;
                        handler.sendEmptyMessage(1);
                    }
                }
                else
                {
                    // Online: a cache whose first row has a date and is at most 3 hours old is
                    // shown; otherwise page 1 is fetched.
                    tempList = LitePal.where("t = ?", "campInformation").limit(10).offset(0).find(News.class);
                    // Missing rows, or a first row without a date, count as no usable cache.
                    if(tempList.size()==0 || tempList.get(0).getSimpleDate()==null)
                    {
                        page = 1;
                        loadFromNet(page, selectedProvince,selectedCategory);
                    }
                    else
                    {
                        // e.g. a first row dated 5 hours ago fails the 3-hour check, so the cache
                        // is deleted and page 1 is fetched.
                        long hours = DateUtil.getHoursSince(tempList.get(0).getSimpleDate());
                        if(hours<=3)
                        {
                            page = 1;
                            handler.sendEmptyMessage(1);
                        }
                        else
                        {
                            list.clear();
                            tempList.clear();
                            LitePal.deleteAll(News.class, "t = ? ","campInformation");
                            page = 1;
                            loadFromNet(page, selectedProvince,selectedCategory);
                        }
                    }
                }

                initView(root);
            }

            // The reused view may still belong to the previous container and must be detached
            // before it is returned.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) parent.removeView(layout);

            return layout;
        }



    /**
     * Binds both tab rows, starts loading their titles, and installs listeners that reload the
     * list on filter changes.
     */
    public void setupTabs() {
        // 设置TabLayout
        regionTabs = (TabLayout) layout.findViewById(R.id.tabLayout_region);
        categoryTabs = (TabLayout) layout.findViewById(R.id.tabLayout_type);

        // Asynchronous; the tabs are built only when message 2 arrives.
        loadFilters();

        regionTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 maps to an empty region; other indexes look up regionTitles, whose order
                // matches the tabs.
                regionPosition = tab.getPosition();
                if (regionPosition == 0) {
                    selectedProvince = "";

                } else {
                    selectedProvince = regionTitles.get(regionPosition);
                }
                // The first selection from each row only records the filter. Every later
                // selection clears the cache and reloads page 1 with both filters.
                if (firstRegionSelection)
                    firstRegionSelection = false;
                else {
                    list.clear();
                    tempList.clear();
                    LitePal.deleteAll(News.class, "t = ? ","campInformation");
                    newsListAdapter.notifyDataSetChanged();
                    page = 1;
                    loadFromNet(page, selectedProvince,selectedCategory);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        categoryTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 maps back to the default category; other indexes look up categoryTitles in
                // tab order.
                categoryPosition = tab.getPosition();
                if (categoryPosition == 0) {
                    selectedCategory = "营地资讯";

                } else {
                    selectedCategory = categoryTitles.get(categoryPosition);
                }
                // This row keeps its own first-selection flag, so a first pick here only records
                // the category even after region tabs have reloaded.
                if (firstCategorySelection)
                    firstCategorySelection = false;
                else {
                    // Wipes cache and list so that page 1 of the new category starts from an empty
                    // list.
                    list.clear();
                    tempList.clear();
                    LitePal.deleteAll(News.class, "t = ? ","campInformation");
                    newsListAdapter.notifyDataSetChanged();
                    page = 1;
                    loadFromNet(page, selectedProvince,selectedCategory);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    // 从网络加载所有栏目
    public void loadFilters() {
                // Fixed first title in each list, so the server titles start at index 1 and match
                // the tab positions.
                regionTitles.add("不限");
        categoryTitles.add("不限");

        // One request returns both filter lists; its catname is the same fixed name as the default
        // category.
        HttpClient.getInstance().get("https://www.camp-portal.example/" + "/?m=app&c=app_news_data&a=app_screen_list&type=营地生活&catname=营地资讯", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String str = response.body().string();
                    JSONObject jsonObject = new JSONObject(str);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // Expects data.province and data.type to be string arrays; a parse error stops
                    // before message 2, so neither row is rebuilt.
                    JSONArray jsonArray = jsonObject1.getJSONArray("province");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String string = jsonArray.getString(i);
                        regionTitles.add(string);
                    }
                    // Region titles are already added at this point, so a bad type array still
                    // leaves them in regionTitles.
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("type");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        String str1 = jsonArray1.getString(i);
                        categoryTitles.add(str1);
                    }

                    // Tab building is handed to the handler instead of running in this callback.
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {


                }
            }

            @Override
            public void onError(Response response) {

            }

            // Failures are ignored, and both title lists keep only their first entry.
            @Override
            public void onFailure(Request request, Exception e) {

            }
        });


    }
}
