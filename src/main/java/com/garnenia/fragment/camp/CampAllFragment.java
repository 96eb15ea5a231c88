/*
 * Shows a paged list of camp-life news and keeps the first page in a LitePal table, with its rows
 * tagged "campAll". On first creation it reads up to ten cached rows: with a network it shows them
 * only when the first row's date is no more than 3 hours old by DateUtil.getHoursSince, and
 * otherwise fetches page 1; offline it shows whatever is cached. Cached or fetched, a page passes
 * through pageNews to the Handler, which appends it to newsList, the list given to the adapter.
 * Pull-to-refresh clears both lists and the cached rows before fetching page 1, and load-more
 * raises page before fetching.
 */
package com.garnenia.fragment.camp;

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

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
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

import org.litepal.LitePal;

/**
 * camp - all news list
 */

public class CampAllFragment extends Fragment {

    private LoadingView loadingView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private NewsListAdapter newsAdapter;
    /**
     * Rows handed to the adapter; after creation the code only clears it and appends to it.
     */
    private List<News> newsList;
    private int page;
    /**
     * Holds either the latest fetched page or the rows read from the cache; the Handler reads it
     * when message 1 arrives.
     */
    private List<News> pageNews;

    public CampAllFragment() {
        this.page = 1;
    }

    /**
     * Only message 1 is handled here; onFailure posts its own Runnable to this handler instead of
     * sending a message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingView.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty page ends paging: load-more is switched off and newsList is left
                // unchanged.
                if (pageNews.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    newsList.addAll(pageNews);
                }
                newsAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    };

    /**
     * Page numbers of 1 or less are sent as page=1; the page field itself is not changed here.
     */
    private void loadPage(int page) {
        String url = "https://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=";
        if(page > 1){
            url= url+page;
        }else{
            url= url+"1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response res) {
                try {
                    String dataStr = res.body().string();
                    // only the first page is tagged for the local cache
                    List<News> parsed = DataParser.parseNews(dataStr,CampAllFragment.this.page == 1?"campAll":"");
                    if (parsed == null) {
                        onFailure(res.request(), null);
                        return;
                    }
                    pageNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(res.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initView assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes load-more's increment, e.g. a failed page 3 leaves page at 2, so
                        // the next load-more asks for 3 again.
                        if (CampAllFragment.this.page > 1) {
                            CampAllFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // Reload shows the loading state and requests page 1 again; unlike refresh, it
                // clears neither newsList nor the cached rows.
                loadingView.showLoadFailed();
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingView.showLoading();
                        CampAllFragment.this.page = 1;
                        loadPage(CampAllFragment.this.page);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }
        });
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                newsList.clear();
                pageNews.clear();
                // Cached rows tagged campAll are deleted along with the in-memory lists before
                // page 1 is fetched.
                LitePal.deleteAll(News.class,"t = ?","campAll");
                newsAdapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Paging goes by number only; e.g. after cached rows were shown as page 1, this
                // asks for page 2.
                page = page + 1;
                loadPage(page);
            }
        });

        listView = view.findViewById(R.id.list_all);
        newsAdapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, cast to int, together with the whole newsList.
                WebViewLauncher.openNewsDetail((int)id,newsList,getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_camp_all);
            newsList = new ArrayList<>();
            pageNews = new ArrayList<>();
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (hasNetwork) {
                // Up to ten cached rows are read before any request, so a fresh cache is shown
                // without going to the network.
                pageNews = LitePal.where("t = ?", "campAll")
                        .limit(10).offset(0)
                        .find(News.class);
                // A first row with no date is treated like an empty cache: page 1 is fetched and
                // no rows are deleted.
                if (pageNews.size() == 0 || pageNews.get(0).getSimpleDate() == null) {
                    page = 1;
                    loadPage(page);
                } else if (DateUtil.getHoursSince(pageNews.get(0).getSimpleDate()) > 3) {
                    // cached first page is outdated: drop it and reload
                    newsList.clear();
                    pageNews.clear();
                    LitePal.deleteAll(News.class,"t = ?","campAll");
                    page = 1;
                    loadPage(page);
                } else {
                    // Fresh cache: the cached rows become page 1 and are shown through the same
                    // Handler path as a fetched page.
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            } else {
                pageNews = LitePal.where("t = ?", "campAll")
                        .limit(10).offset(0)
                        .find(News.class);
                if(pageNews.size() == 0){
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }else{
                    // Offline, the cached rows count as page 1, so the first load-more asks for page 2.
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }

            // Runs before the queued message is handled, so the Handler finds refreshLayout,
            // listView and the adapter assigned.
            initView(loadingView);
        }

        // The reused view may still be attached to its last container; it is detached because
        // Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }

        return loadingView;
    }
}
