/*
 * Shows a paged, pull-to-refresh list of classic self-drive routes that can be filtered by a
 * region tab row and a type tab row. The first page is cached in LitePal under the
 * "routeClassical" tag. onCreateView decides between that cache and the network, and initViews
 * wires the list, the refresh callbacks and initTabs. loadFilters fetches the tab labels, and
 * handler message 2 then builds and selects the tabs. A tab selection, a refresh and a load-more
 * each call loadPage with the current page, type and region fields. A response is applied through
 * cachedNews and handler message 1 only if those three fields still match the request.
 */
package com.garnenia.fragment.route;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.NewsListAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 经典线路
 */
public class RouteClassicalFragment extends Fragment {

    /**
     * These fields are assigned in initViews. Until it runs, only the handler's posted and queued
     * work may use them.
     */
    private SmartRefreshLayout refreshLayout;
    //文章列表
    private ListView listView;
    /**
     * 数据适配器
     */
    private NewsListAdapter adapter;
    /**
     * 列表数据集合
     */
    private List<News> newsList;
    /**
     * 缓存
     */
    private List<News> cachedNews;
    /**
     * 加载过渡
     */
    private LoadingView loadingLayout;
    /**
     * 请求的页数
     */
    private int page = 1;

    /**
     * 地区和类型筛选对应的tabLayout
     */
    private TabLayout regionTabs, typeTabs;

    /**
     * 类型和省份数据
     */
    private List<String> provinces = new ArrayList<>();
    /**
     * Both lists start with the unrestricted label added by loadFilters, so a tab's position is
     * also its index in its list.
     */
    private List<String> types = new ArrayList<>();
    /**
     * 当前筛选的搜索条件
     */
    private String region = "";
    /**
     * The default type equals the value that type tab 0 maps back to, so the first request and the
     * unrestricted type tab ask for the same data.
     */
    private String type = "经典线路";
    /**
     * These indexes are remembered so that message 2 can reselect and scroll to the same tabs.
     */
    private int regionIndex = 0;
    private int typeIndex = 0;
    /**
     * One for each tab row, so each row's first (automatic) selection event is skipped.
     */
    private boolean ignoreFirstSelection = true; // 忽略首次进入时的自动选择事件
    /**
     * Both flags start true. Each one is cleared by its row's first selection event, which the
     * select() calls in message 2 trigger.
     */
    private boolean ignoreFirstTypeSelection = true;

    /**
     * category and region are put into the query string as given, without encoding.
     */
    private void loadPage(final int page, final String category, final String region){

        /**请求网络数据**/
        String url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname="+category+"&province="+region+"&page=1";
        // As in the unfiltered list, the URLs differ only in the page number, and a page of 1 or
        // less uses page=1.
        if (page > 1){
            url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname="+category+"&province="+region+"&page="+page;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request call) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    // Compares the request's arguments with the current fields. For example, if
                    // the type tab changes while the page-1 request for the default type is in
                    // flight, that response is dropped here. The newer request that the tab change
                    // started is the one shown.
                    if (page != RouteClassicalFragment.this.page
                            || !category.equals(RouteClassicalFragment.this.type)
                            || !region.equals(RouteClassicalFragment.this.region)){
                        //筛选条件或页数已变化，丢弃过期的响应
                        return;
                    }
                    List<News> parsed;
                    // Only the first page is parsed with the "routeClassical" tag that the cache
                    // queries and deletes use; later pages get an empty tag.
                    if (RouteClassicalFragment.this.page == 1){
                        //直接解析出文章，并存放到list中
                        parsed = DataParser.parseNews(responseData,"routeClassical");
                    }else {
                        //直接解析出文章，并存放到list中
                        parsed = DataParser.parseNews(responseData,"");
                    }
                    // A null parse result is routed to the failure path with a null request, which
                    // that path never reads.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    cachedNews = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(null, e);
                }
            }

            @Override
            public void onError(Response response) {
                // A non-success HTTP response is treated exactly like a transport failure.
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request call, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Lowers the page that load-more raised, so the next load-more asks for
                        // the same page again.
                        if (RouteClassicalFragment.this.page > 1){
                            RouteClassicalFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // The reload button restarts from page 1 with whatever type and region are current
                // at the time it is pressed.
                loadingLayout.showLoadFailed();
                loadingLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingLayout.showLoading();
                        RouteClassicalFragment.this.page = 1;
                        loadPage(RouteClassicalFragment.this.page,RouteClassicalFragment.this.type,RouteClassicalFragment.this.region);
                    }
                });
            }
        });
    }

    /**
     * 更新数据和UI的handler
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // fragment. Message 1 applies a fetched or cached batch, and message 2 builds the filter
        // tabs.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                //显示主页面
                loadingLayout.hideLoading();
                listView.setVisibility(View.VISIBLE);

                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch means there are no more pages. It switches off load-more and
                // leaves the list unchanged.
                if (cachedNews.size() == 0){
                    //已加载到最后页面
                    refreshLayout.setNoMoreData(true);
                }else {
                    newsList.addAll(cachedNews);
                }
                //更新显示
                adapter.notifyDataSetChanged();
                /**
                 * 请求完成后，刷新状态
                 */
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            } else if (msg.what == 2) {
                // 设置标签
                TabLayoutUtil.setupTabs(regionTabs, provinces);
                // The labels come from the lists that loadFilters filled before sending message 2.
                TabLayoutUtil.setupTabs(typeTabs, types);

                // 设置默认选中
                try {
                    // Selecting the remembered tabs fires the selection listeners, which is why
                    // the ignoreFirst flags are needed; a missing tab is ignored by the empty catch.
                    regionTabs.getTabAt(regionIndex).select();
                    typeTabs.getTabAt(typeIndex).select();
                } catch (Exception e) {}

                // 滚动标签到指定位置
                final int regionScrollX = (int) (measureTabWidth(regionIndex, provinces) * regionTabs.getResources().getDisplayMetrics().density);
                final int typeScrollX = (int) (measureTabWidth(typeIndex, types) * typeTabs.getResources().getDisplayMetrics().density);

                // The scroll is posted so that it runs after the tabs just added have been laid
                // out.
                regionTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        regionTabs.scrollTo(regionScrollX, 0);
                    }
                });

                typeTabs.post(new Runnable() {
                    @Override
                    public void run() {
                        typeTabs.scrollTo(typeScrollX, 0);
                    }
                });
            }
        }
    };

    /**
     * Estimates the offset, in dp, of the tab at position by allowing 14 per character of every
     * earlier label plus 12 per earlier tab. For example, at position 2 with earlier labels of 2
     * and 3 characters: 5 × 14 + 2 × 12 = 94. Position 0 gives 0.
     */
    private int measureTabWidth(int position, List<String> tabs) {
        String str = "";
        for (int i = 0; i < position; i++) {
            str = str + tabs.get(i);
        }
        return str.length() * 14 + position * 12;
    }

    /**
     * Like the unfiltered list, this runs only once per fragment instance and ends by setting up
     * the filter tabs.
     */
    private void initViews(View view){
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        /**
         * 下拉刷新的回调
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新时，清空原列表数据
                newsList.clear();
                cachedNews.clear();
                //清空数据库中自驾线路的缓存数据
                String condition[] = {"t = ?","routeClassical"};
                // Only the rows for this list's tag are deleted. A refresh keeps the current
                // region and type filters.
                LitePal.deleteAll(News.class, condition);
                //并更新显示
                adapter.notifyDataSetChanged();
                //加载第一页
                RouteClassicalFragment.this.page = 1;
                loadPage(RouteClassicalFragment.this.page,RouteClassicalFragment.this.type,RouteClassicalFragment.this.region);
            }
        });

        /**
         * 加载更多的回调
         */
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page counter is raised before the request is sent; on failure, the failure
                // path lowers it again.
                RouteClassicalFragment.this.page = RouteClassicalFragment.this.page + 1;
                loadPage(RouteClassicalFragment.this.page,RouteClassicalFragment.this.type,RouteClassicalFragment.this.region);
            }
        });

        //找到列表，并为其绑定数据源
        listView = view.findViewById(R.id.list_classical);
        // The adapter is given newsList itself, so every clear or append must be followed by
        // notifyDataSetChanged.
        adapter = new NewsListAdapter(getActivity(),newsList);
        //设置适配器
        listView.setAdapter(adapter);
        /**
         * item监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后跳转文章详情页面
                WebViewLauncher.openNewsDetail((int)id,newsList, getActivity());
            }
        });
        // Called last, once the list and adapter exist, because the tab listeners clear newsList
        // and notify the adapter.
        initTabs();
    }

    /**
     * 设置标签布局
     */
    public void initTabs() {
        // 获取标签布局
        regionTabs = (TabLayout) loadingLayout.findViewById(R.id.tabLayout_region);
        // Both rows are looked up in loadingLayout, which is the view that initViews received.
        typeTabs = (TabLayout) loadingLayout.findViewById(R.id.tabLayout_type);

        // 从网络动态加载标签数据
        loadFilters();

        regionTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int newRegion = tab.getPosition();
                regionIndex = newRegion;
                // Position 0 is the unrestricted tab, so it maps to an empty region, which sends
                // an empty province parameter.
                if (regionIndex == 0) {
                    region = "";
                } else {
                    region = provinces.get(regionIndex);
                }
                // 如果是首次自动选择，忽略加载
                if (ignoreFirstSelection) {
                    ignoreFirstSelection = false;
                    return;
                } else {
                    //清空所有
                    newsList.clear();
                    cachedNews.clear();
                    //清空数据库中自驾线路的缓存数据
                    String condition[] = {"t = ?","routeClassical"};
                    LitePal.deleteAll(News.class, condition);
                    //并更新显示
                    adapter.notifyDataSetChanged();
                    //加载第一页
                    RouteClassicalFragment.this.page = 1;
                    loadPage(RouteClassicalFragment.this.page,RouteClassicalFragment.this.type,RouteClassicalFragment.this.region);
                }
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
                int newType = tab.getPosition();
                typeIndex = newType;
                // Position 0 maps back to the default type rather than to the label, so
                // "unrestricted" queries the default type.
                if (typeIndex == 0) {
                    type = "经典线路";
                } else {
                    type = types.get(typeIndex);
                }
                // 如果是首次自动选择，忽略加载
                if (ignoreFirstTypeSelection) {
                    ignoreFirstTypeSelection = false;
                    return;
                } else {
                    //清空所有
                    newsList.clear();
                    cachedNews.clear();
                    //清空数据库中自驾线路的缓存数据
                    String condition[] = {"t = ?","routeClassical"};
                    LitePal.deleteAll(News.class, condition);
                    //并更新显示
                    adapter.notifyDataSetChanged();
                    //加载第一页
                    RouteClassicalFragment.this.page = 1;
                    loadPage(RouteClassicalFragment.this.page,RouteClassicalFragment.this.type,RouteClassicalFragment.this.region);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The unrestricted labels are added first, so they become position 0 in both tab rows. The
     * lists are filled on the callback's thread, and the handler reads them only after receiving
     * message 2.
     */
    public void loadFilters() {
        provinces.add("不限");
        types.add("不限");
        String url = "https://www.garnenia.com//?m=app&c=app_news_data&a=app_screen_list&type=自驾线路&catname=经典线路";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request call) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    // Expects an object whose data object holds province and type arrays of
                    // strings.
                    JSONObject jObject = new JSONObject(responseData);
                    JSONObject dataObject = jObject.getJSONObject("data");

                    // 解析省份数据
                    JSONArray provinceArray = dataObject.getJSONArray("province");
                    for (int i = 0; i < provinceArray.length(); i++) {
                        provinces.add(provinceArray.getString(i));
                    }

                    // 解析类型数据
                    JSONArray typeArray = dataObject.getJSONArray("type");
                    for (int i = 0; i < typeArray.length(); i++) {
                        types.add(typeArray.getString(i));
                    }
                    // Message 2 is sent only after both arrays have been read, so any parse error
                    // skips tab setup entirely.
                    RouteClassicalFragment.this.handler.sendEmptyMessage(2);
                } catch (Exception e) {}
            }

            // HTTP errors and failures are ignored, so the tab rows are left without tabs and no
            // reload is offered.
            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request call, Exception e) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls the kept view is reused, so no cache check, fetch or filter request
        // happens again.
        if (loadingLayout == null){
            //加载过渡显示，并加载内容
            loadingLayout = new LoadingView(getActivity(),R.layout.fragment_route_classical);
            newsList = new ArrayList<News>();
            cachedNews = new ArrayList<News>();

            //请求网络获取列表数据，在loading层显示
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                //网络状态良好
                cachedNews = LitePal.where("t = ?","routeClassical")
                        .limit(10).offset(0).find(News.class);
                //检查时间戳，看缓存是否过期
                if (cachedNews.size() == 0
                        || cachedNews.get(0).getSimpleDate() == null){
                    //没有缓存
                    page = 1;
                    loadPage(page,type,region);
                }else {
                    //检查是否过期
                    long hours = DateUtil.getHoursSince(cachedNews.get(0).getSimpleDate());
                    // Only the first cached row's date is checked. A 4-hour-old cache is deleted
                    // and refetched, while one at exactly 3 hours is shown.
                    if (hours > 3L){
                        //缓存过期
                        newsList.clear();
                        cachedNews.clear();
                        //清空缓存
                        String condition[] = {"t = ?","routeClassical"};
                        LitePal.deleteAll(News.class, condition);
                        page = 1;
                        loadPage(page,type,region);
                    }else {
                        //没有过期
                        page = 1;
                        // The message is queued, so it is handled after initViews below has set up
                        // the list, the adapter and refreshLayout.
                        handler.sendEmptyMessage(1);
                    }
                }
            }else {
                //网络不可用
                //尝试加载缓存
                List<News> cached = LitePal.where("t = ?", "routeClassical")
                        .limit(10).offset(0).find(News.class);
                // Offline with no stored rows: a toast is shown and nothing is loaded. initViews
                // still runs, so the filter request is made anyway.
                if (cached.size() == 0){
                    Toast.makeText(getActivity(),"网络走丢了，请检查网络设置",Toast.LENGTH_LONG).show();
                }else {
                    //有缓存
                    cachedNews = cached;
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            initViews(loadingLayout);
        }

        // The kept view may still be attached to the previous container, and it has to be detached
        // before it can be returned again.
        ViewGroup parent = (ViewGroup)loadingLayout.getParent();
        if (parent != null){
            parent.removeView(loadingLayout);
        }
        return loadingLayout;
    }
}
