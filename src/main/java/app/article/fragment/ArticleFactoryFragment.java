/*
 * Shows a paged list of news items for the "articleFactory" category, using cached rows when they
 * are recent enough and the network otherwise. onCreateView looks at up to ten cached rows. It
 * then either queues a display message or calls loadPage for page 1, and after that setupViews
 * builds the refresh layout, list and adapter. A successful request puts its parsed batch in
 * pageItems and signals uiHandler, which appends the batch to articles and ends the refresh and
 * load-more indicators. Refresh, reload and stale caches all restart at page 1, while load-more
 * steps page forward and a failure steps it back.
 */
package app.article.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * 厂商页面
 */
public class ArticleFactoryFragment extends Fragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * The list the adapter displays. Once created it is only cleared or appended to, so the
     * adapter and this field always share one object.
     */
    private List<News> articles;
    /**
     * Holds the most recent batch, from the cache or from a parsed response. The handler appends
     * it to articles, and an empty batch means no more data.
     */
    private List<News> pageItems;
    private LoadingView loadingView;
    /**
     * Page number of the latest request. It starts at 1, is raised by load-more and is lowered by
     * a failure only when above 1.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This LoadingView is both the returned root view and the container in which setupViews
        // finds its children.
        loadingView = new LoadingView(getActivity(), R.layout.fragment_main_article_factory);
        articles = new ArrayList<News>();
        pageItems = new ArrayList<News>();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Reads at most ten rows tagged "articleFactory". Only the first row's date is checked
            // for freshness.
            pageItems = LitePal.where("t = ?", "articleFactory").limit(10).offset(0).find(News
                    .class);
            // Without a date on the first row the age cannot be measured, so the cache is ignored
            // and page 1 is fetched.
            if (pageItems.size() == 0 || pageItems.get(0).getSimpleDate() == null) {
                page = 1;
                loadPage(page);
            } else {
                // 本地缓存较新时直接展示，否则清空缓存后重新加载
                if (DateUtil.getHoursSince(pageItems.get(0).getSimpleDate()) <= 3) {
                    page = 1;
                    // The message is queued, so the handler runs only after setupViews below has
                    // assigned listView, refreshLayout and adapter.
                    uiHandler.sendEmptyMessage(1);
                } else {
                    articles.clear();
                    pageItems.clear();
                    // Example: rows 4 hours old fail the check above, so they are deleted here and
                    // replaced by a fresh page 1.
                    LitePal.deleteAll(News.class, "t = ?", "articleFactory");
                    page = 1;
                    loadPage(page);
                }
            }
        } else {
            pageItems = LitePal.where("t = ?", "articleFactory").limit(10).offset(0).find(News
                    .class);
            // Without a network connection the cache is shown regardless of age. An empty cache
            // leads only to a toast.
            if (pageItems.size() == 0)
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast
                        .LENGTH_LONG).show();
            else {
                page = 1;
                uiHandler.sendEmptyMessage(1);
            }
        }
        setupViews(loadingView);
        return loadingView;
    }

    /**
     * The parameter hides the field page. The URL is built from the parameter, but the callbacks
     * use the field.
     */
    private void loadPage(final int page) {
        String url;
        // Page numbers of 1 or less all map to page=1. For example, 0 or -1 both request the first
        // page.
        if (page > 1)
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=厂商动态&page=" + page;
        else
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=厂商动态&page=" + 1;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String body = response.body().string();
                    List<News> parsed;
                    // Only first-page results get the category tag that the cache queries filter
                    // on. Any later page is parsed with an empty tag.
                    if (ArticleFactoryFragment.this.page == 1)
                        parsed = DataParser.parseNews(body, "articleFactory");
                    else
                        parsed = DataParser.parseNews(body, "");
                    // A null parse is routed to onFailure, which rolls page back and shows the
                    // failure view.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // Stored before signalling, since the handler takes the batch from this field
                    // rather than from the message.
                    pageItems = parsed;
                    uiHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // A read error shows the failure view and ends both indicators.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Page rollback happens on the handler's thread. Example: page goes from 3 to 4 on
                // load-more, the request fails, and page drops back to 3 so the next attempt
                // retries page 4.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ArticleFactoryFragment.this.page > 1) {
                            ArticleFactoryFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                loadingView.showLoadFailed();
                // The reload resets everything to the state of a first load, whatever page failed.
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {

                    @Override
                    public void onReload() {
                        loadingView.showLoading();
                        // A reload always starts again from page 1, with the list and cache cleared.
                        articles.clear();
                        pageItems.clear();
                        // Removing the tagged rows here mirrors pull-to-refresh, so the next
                        // page-1 response is not mixed with older cached rows.
                        LitePal.deleteAll(News.class, "t = ?", "articleFactory");
                        adapter.notifyDataSetChanged();
                        ArticleFactoryFragment.this.page = 1;
                        loadPage(ArticleFactoryFragment.this.page);

                    }
                });
            }
        });
    }

    /**
     * Only message 1 is handled. It means pageItems holds rows to show, and other values do
     * nothing.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    listView.setVisibility(View.VISIBLE);
                    // Disabling transcript mode keeps newly added rows from scrolling the list to
                    // the end.
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    // An empty batch tells the footer there is no more data, and articles is left
                    // unchanged.
                    if (pageItems.size() == 0) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        articles.addAll(pageItems);
                    }

                    adapter.notifyDataSetChanged();
                    // Both indicators are closed since the same message follows a cached display,
                    // a refresh or a load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    break;
            }
        }
    };


    /**
     * Must finish before the first queued message 1 is processed, because the handler depends on
     * every field assigned here.
     */
    private void setupViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The header's finish animation is given 50 ms and the footer's 0 ms.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh empties the shown list and the cached rows, so page 1 rebuilds the list
                // from nothing.
                articles.clear();
                pageItems.clear();
                LitePal.deleteAll(News.class, "t = ?", "articleFactory");
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request is sent. onFailure undoes this if the load fails.
                page++;
                loadPage(page);
            }
        });
        listView = (ListView) view.findViewById(R.id.list_factory);
        adapter = new NewsListAdapter(getActivity(), articles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the adapter's row id as an int, along with the full articles list.
                WebViewLauncher.openNewsDetail((int) id, articles, getActivity());
            }
        });

    }
}
