/*
 * Shows a paged news list for self-drive routes, filtered by province, backed by a LitePal cache
 * and HTTP paging. onCreateView builds the view once and picks how to start: up to ten cached
 * routeFriend rows are shown as they are when the first one is at most three hours old by
 * DateUtil.getHoursSince, and missing, undated or older rows lead to a page-1 download. loadNews
 * callbacks put each parsed batch in cacheList and queue handler message 1, which appends it to
 * newsList and ends the refresh state. Message 2 builds the province tabs after loadProvinces
 * fetches them. Refresh, reload after a failure and a tab change all clear the list and cached
 * rows and restart at page 1, while load-more advances page.
 */
package com.garnenia.fragment.route;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.NewsListAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RouteFriendFragment extends Fragment {
    private NewsListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView txt_notice;
    /**
     * Backing list of the adapter: each successful batch is appended here, and it is emptied only
     * when loading restarts at page 1.
     */
    private List<News> newsList;
    /**
     * Latest batch handed from a callback to the handler. It starts as the cached rows, so showing
     * the cache uses the same message-1 path as a download.
     */
    private List<News> cacheList;
    /**
     * Page of the request in flight or last loaded; onSuccess compares against it to drop
     * responses that no longer match.
     */
    private int page = 1;
    private LoadingView loadingView;
    private TabLayout tabLayout_region;//地区
    /**
     * Tab labels. Index 0 is the no-filter entry that loadProvinces adds first, and the server's
     * provinces follow it.
     */
    private List<String> provinces = new ArrayList<>();
    /**
     * Province sent with each request; empty means no filter, which is what tab 0 selects.
     */
    private String p_name = "";
    /**
     * Selected tab index, kept so that message 2 can select the same tab again after it rebuilds
     * the tabs.
     */
    private int currentIndex = 0;
    // the first tab selection only records the filter, without reloading
    private boolean isFirst = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the view and starts loading; later calls reuse loadingView.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_route_friend);
            newsList = new ArrayList<>();
            cacheList = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                cacheList = LitePal.where("t = ?", "routeFriend").limit(10).offset(0).find(News.class);
                // With no rows, or an undated first row, the cache age can't be judged, so page 1
                // is fetched.
                if (cacheList.size() == 0 || cacheList.get(0).getSimpleDate() == null) {
                    page = 1;
                    loadNews(page, p_name);
                } else if (DateUtil.getHoursSince(cacheList.get(0).getSimpleDate()) <= 3) {
                    page = 1;
                    // Message 1 is queued rather than handled here, so it runs after initViews
                    // below has assigned the views it uses.
                    handler.sendEmptyMessage(1);
                } else {
                    // Rows that are too old are dropped from memory and from the database before
                    // the new download.
                    newsList.clear();
                    cacheList.clear();
                    LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                    page = 1;
                    loadNews(page, p_name);
                }
            } else {
                // Offline, any cached rows are shown; with none there is only the toast and no
                // request.
                cacheList = LitePal.where("t = ?", "routeFriend").limit(10).offset(0).find(News.class);
                if (cacheList.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            initViews(loadingView);
        }
        // A View can have only one parent, so the reused view is detached from the container it
        // was last returned to.
        ViewGroup vg = (ViewGroup) loadingView.getParent();
        if (vg != null) {
            vg.removeView(loadingView);
        }
        return loadingView;
    }

    /**
     * For p_id of 1 or less the URL asks for page 1. Results go back through cacheList and message
     * 1, and errors go through onFailure.
     */
    private void loadNews(int p_id, String pName) {
        String url = "";
        if (p_id > 1) {
            url = "https://www.travelportal.example/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname=车友游记&province=" + pName + "&page=" + p_id;
        } else {
            url = "https://www.travelportal.example/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname=车友游记&province=" + pName + "&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    // A response is dropped if page or p_name changed since the request. For
                    // example, a page-3 request that is still pending when the user picks another
                    // province would otherwise be appended to the new province's list.
                    if (p_id != page || !pName.equals(p_name)) {
                        return;
                    }
                    // Page 1 is parsed with the routeFriend tag, the same tag the cache queries
                    // and deletes use. Later pages are parsed with an empty tag.
                    if (page == 1) {
                        cacheList = DataParser.parseNews(json, "routeFriend");
                    } else {
                        cacheList = DataParser.parseNews(json, "");
                    }
                    // The UI is updated through the handler rather than from this callback. A read
                    // or parse error goes to onFailure, which shows the failure view and ends the
                    // refresh indicators.
                    if (cacheList == null) {
                        cacheList = new ArrayList<>();
                        throw new IllegalStateException("unparseable page");
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                // An error response is handled like a failure, with no exception.
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 is never rolled back. For example, if a load-more from 2 to 3
                        // fails, page returns to 2 and the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                loadingView.showLoadFailed();
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // The retry starts over: the list and the cached rows are cleared and page
                        // 1 is fetched with the current filter.
                        loadingView.showLoading();
                        newsList.clear();
                        cacheList.clear();
                        LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadNews(page, p_name);
                    }
                });
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * fragment. All list and refresh-view updates go through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    // The notice replaces the list only when nothing is shown and the batch is
                    // empty, that is, when a first page came back empty.
                    if (cacheList.size() == 0 && newsList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无相关信息");
                    } else {
                        txt_notice.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty batch after earlier pages marks the end, and the footer
                        // switches to its no-more-data state.
                        if (cacheList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            newsList.addAll(cacheList);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    break;
                case 2:
                    TabLayoutUtil.setupTabs(tabLayout_region, provinces);
                    try {
                        // The exception is ignored, so a missing tab at currentIndex, where
                        // getTabAt returns null, leaves the selection as it is.
                        tabLayout_region.getTabAt(currentIndex).select();
                    } catch (Exception e) {
                    }
                    // The offset is computed in dp and scaled by screen density to pixels. The
                    // scroll is posted so that it runs after the new tabs are laid out.
                    int offset = (int) (computeScrollOffset(currentIndex, provinces) * tabLayout_region.getResources().getDisplayMetrics().density);
                    tabLayout_region.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout_region.scrollTo(offset, 0);
                        }
                    });
                    break;
            }
        }
    };

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                newsList.clear();
                cacheList.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                adapter.notifyDataSetChanged();
                page = 1;
                loadNews(page, p_name);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // page is advanced before the request. A failed load-more moves it back, so the
                // next one asks for the same page; the retry restarts at page 1.
                page++;
                loadNews(page, p_name);
            }
        });
        listView = view.findViewById(R.id.list_friend);
        txt_notice = view.findViewById(R.id.txt_notice);
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's row id l is passed, not the position i.
                WebViewLauncher.openNewsDetail((int) l, newsList, getActivity());
            }
        });
        initTabs();
    }

    public void initTabs() {
        // Tabs are created only when message 2 arrives after loadProvinces succeeds; until then
        // the layout has no tabs.
        tabLayout_region = loadingView.findViewById(R.id.tabLayout_region);
        loadProvinces();
        tabLayout_region.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentIndex = tab.getPosition();
                // Tab 0 clears the filter; any other tab filters by its label.
                p_name = currentIndex == 0 ? "" : provinces.get(currentIndex);
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // Switching province discards the loaded list and cached rows and reloads page 1
                // with the new filter.
                newsList.clear();
                cacheList.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                adapter.notifyDataSetChanged();
                page = 1;
                loadNews(page, p_name);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void loadProvinces() {
        // Added before the request so that index 0 is the no-filter tab and server provinces start
        // at index 1.
        provinces.add("不限");
        HttpClient.getInstance().get("https://www.travelportal.example//?m=app&c=app_news_data&a=app_screen_list&type=自驾线路&catname=车友游记", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray provinceArray = jsonObject.getJSONObject("data").getJSONArray("province");
                    for (int i = 0; i < provinceArray.length(); i++) {
                        String province = provinceArray.getString(i);
                        provinces.add(province);
                    }
                    // Any read or JSON error is ignored, so message 2 is not sent and the tabs are
                    // not built.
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
        });
    }

    /**
     * Estimates the horizontal scroll, in dp, as 14 per character of the labels before the tab
     * plus 12 per preceding tab. For example, position 2 with labels of 2 and 3 characters before
     * it gives 5*14 + 2*12 = 94, or 188 px at density 2.0. Position 0 gives 0.
     */
    private int computeScrollOffset(int position, List<String> provinces) {
        String str = "";
        for (int i = 0; i < position; i++) {
            str += provinces.get(i);
        }
        return str.length() * 14 + position * 12;
    }
}
