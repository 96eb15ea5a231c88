/*
 * Shows a paged news list of self-drive route guides, with no filter, backed by a LitePal cache
 * and HTTP paging. onCreateView builds the view once: up to ten cached routeMethod rows are shown
 * when the first one is at most three hours old by DateUtil.getHoursSince, and otherwise they are
 * cleared and page 1 is fetched. loadNews puts each parsed batch in cacheList and queues handler
 * message 1, which appends the batch to newsList and ends refresh or load-more. Failures roll page
 * back and show the failure view with a reload action. Refresh and reload clear the list and
 * cached rows and restart at page 1, while load-more advances page.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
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

import org.litepal.LitePal;

public class RouteMethodFragment extends Fragment {
    private NewsListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list of the adapter. Batches are appended to it, and it is cleared only when loading
     * restarts at page 1.
     */
    private List<News> newsList;
    /**
     * Batch passed from a callback to the handler. It starts as the cached rows, so the cache is
     * shown through message 1 too.
     */
    private List<News> cacheList;
    private int page = 1;
    private LoadingView loadingView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the view and starts loading; later calls reuse loadingView
        // and detach it from its previous parent.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_route_method);
            newsList = new ArrayList<>();
            cacheList = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                cacheList = LitePal.where("t = ?", "routeMethod").limit(10).offset(0).find(News.class);
                // With no rows, or an undated first row, the cache age can't be judged, so page 1
                // is downloaded.
                if (cacheList.size() == 0 || cacheList.get(0).getSimpleDate() == null) {
                    page = 1;
                    loadNews(page);
                } else if (DateUtil.getHoursSince(cacheList.get(0).getSimpleDate()) <= 3) {
                    page = 1;
                    // Queued rather than handled at once, so it runs after initViews below has
                    // assigned listView and refreshLayout.
                    handler.sendEmptyMessage(1);
                } else {
                    newsList.clear();
                    cacheList.clear();
                    LitePal.deleteAll(News.class, "t = ?", "routeMethod");
                    page = 1;
                    loadNews(page);
                }
            } else {
                // Offline, cached rows are shown if there are any; with none there is only the
                // toast.
                cacheList = LitePal.where("t = ?", "routeMethod").limit(10).offset(0).find(News.class);
                if (cacheList.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            initViews(loadingView);
        }
        ViewGroup vg = (ViewGroup) loadingView.getParent();
        if (vg != null) {
            vg.removeView(loadingView);
        }
        return loadingView;
    }

    /**
     * For p_id of 1 or less the URL asks for page 1. Unlike a filtered list, there is no check
     * here that the response still matches page.
     */
    private void loadNews(int p_id) {
        String url = "";
        if (p_id > 1) {
            url = "https://www.travelportal.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=自驾攻略&page=" + p_id;
        } else {
            url = "https://www.travelportal.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=自驾攻略&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    // Page 1 is parsed with the routeMethod tag, the tag the cache queries and
                    // deletes use; later pages get an empty tag.
                    if (page == 1) {
                        cacheList = DataParser.parseNews(json, "routeMethod");
                    } else {
                        cacheList = DataParser.parseNews(json, "");
                    }
                    // A parse error is handled like a request failure.
                    if (cacheList == null) {
                        cacheList = new ArrayList<>();
                        onFailure(response.request(), null);
                        return;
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
                        // A failed load-more moves page back by one so the same page is requested
                        // again; page 1 stays as it is.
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
                        // 1 is fetched.
                        loadingView.showLoading();
                        newsList.clear();
                        cacheList.clear();
                        LitePal.deleteAll(News.class, "t = ?", "routeMethod");
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadNews(page);
                    }
                });
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * fragment. Message 1 is its only case.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    listView.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    // An empty batch switches the footer to no-more-data. On a first page this
                    // leaves an empty list, since there is no notice view here.
                    if (cacheList.size() == 0) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        newsList.addAll(cacheList);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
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
                LitePal.deleteAll(News.class, "t = ?", "routeMethod");
                adapter.notifyDataSetChanged();
                page = 1;
                loadNews(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // page is incremented before the request, and a failure rolls it back.
                page++;
                loadNews(page);
            }
        });
        listView = view.findViewById(R.id.list_method);
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's row id l is passed, not the position i.
                WebViewLauncher.openNewsDetail((int) l, newsList, getActivity());
            }
        });
    }
}
