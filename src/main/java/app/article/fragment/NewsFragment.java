/*
 * Shows a paged news list with pull-to-refresh, load-more and a row of category buttons, backed by
 * a local database cache. onCreateView builds its view once per instance. Depending on network
 * state and cache age, it then shows cached rows tagged "article" or asks loadNews for page 1.
 * loadNews parses the response into cachedNews and sends message 1, and handler then appends
 * cachedNews to newsList, the adapter's list, and ends both spinners. The page field holds the
 * last page requested, and a failure rolls it back and swaps in a failure view with a reload
 * action.
 */
package app.article.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.ArticleActivity;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.TextViewFactory;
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

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class NewsFragment extends Fragment {
    private SmartRefreshLayout refreshLayout;
    private ListView articleList;
    private NewsListAdapter newsAdapter;
    private FlowLayout hotTopics;
    private LinearLayout topicLayout;
    // newsList is what the adapter shows. cachedNews holds the latest batch, from the database or
    // the server, until handler appends it.
    private List<News> newsList;
    private List<News> cachedNews;
    private String[] categories = {"全部", "今日焦点", "文旅要闻", "厂商动态", "房车评测", "车市纵横"};
    // Pages count from 1, and refresh, reload and the first load all reset the counter to 1.
    private int page = 1;
    private String keyword = null;
    private LoadingView loadingView;


    // The URL uses the parameter, with anything up to 1 sent as page 1. The parse tag, however,
    // follows the page field, and every caller passes that field, so the two agree.
    private void loadNews(int page) {
        String url;
        if (page > 1) {
            url = "https://www.newsportal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=&page=" + page;
        } else {
            url = "https://www.newsportal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=&page=" + 1;
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // Results are parsed under the "article" tag only on page 1, which matches the
                    // tag that cache reads and deletes use. A read or parse error shows the
                    // failure view.
                    String htmlContent = response.body().string();

                    List<News> parsed;
                    if (NewsFragment.this.page == 1) {
                        parsed = DataParser.parseNews(htmlContent, "article");
                    } else {
                        parsed = DataParser.parseNews(htmlContent, "");
                    }
                    // A null parse result goes through the same path as a network failure.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The whole batch is replaced, not merged. Appending to the list on screen
                    // happens only in handler.
                    cachedNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // On failure, the spinners end and the loading view offers a reload that always
                // restarts from page 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The guard keeps the counter at 1 or more: page 3 falls back to 2, while
                        // page 1 stays 1.
                        if (NewsFragment.this.page > 1) {
                            NewsFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                loadingView.showLoadFailed();
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingView.showLoading(); // 显示加载中状态
                        // 重新加载数据
                        NewsFragment.this.page = 1; // 重置为第一页
                        loadNews(NewsFragment.this.page);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                // A response that is not a success gets the same rollback and failure view, with
                // no exception attached.
                onFailure(response.request(), null);
            }
        });
    }

    private void initViews(View view) {
        //下拉刷新
        refreshLayout =  view.findViewById(R.id.refreshLayout);
        // The header lingers 50 ms after a refresh ends, and the footer closes at once.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The in-memory lists and the cached "article" rows are emptied first, so the
                // page-1 batch that handler appends replaces the list instead of following it.
                newsList.clear();
                cachedNews.clear();
                LitePal.deleteAll(News.class, "t = ?", "article");
                newsAdapter.notifyDataSetChanged();
                page = 1;
                loadNews(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more increments the page before requesting it. A failed request moves
                // it back, so the next load-more asks the same page again.
                page += 1;
                loadNews(page);
            }
        });

        articleList = view.findViewById(R.id.list_article);
        topicLayout = view.findViewById(R.id.lay_topic);
        hotTopics = view.findViewById(R.id.layout_hot);

        newsAdapter = new NewsListAdapter(getActivity(), newsList);
        articleList.setAdapter(newsAdapter);

        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and passed with the whole list, so the id must work as
                // an index into newsList.
                WebViewLauncher.openNewsDetail((int) id,newsList,getActivity());
            }
        });

        // Each category label becomes a button that opens ArticleActivity for that label.
        for (int i = 0; i < categories.length; i++) {

            TextView textView = TextViewFactory.createWideTextView(getActivity(), categories[i]);
            textView.setTextColor(getResources().getColorStateList(R.color.black));
            textView.setBackgroundResource(R.drawable.rounded_edittext);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.start(getActivity(), textView.getText().toString());
                }
            });

            textView.setTag(i);
            textView.setClickable(true);

            hotTopics.addView(textView);

        }

    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree and the first data load happen only once per instance. Later calls return
        // the same loadingView.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_main_article);
            newsList = new ArrayList<News>();
            cachedNews = new ArrayList<News>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // 在这里获取缓存数据，并判断时间
                cachedNews = LitePal.where("t = ?", "article").limit(10).offset(0).find(News.class);

                // 判断缓存数据的时间
                if (cachedNews.size() != 0 && cachedNews.get(0).getSimpleDate() != null) {
                    // Freshness is judged only by the first row. For example, 2 hours gives 2 ≤ 3
                    // and the cache is shown, while 4 hours clears the cache and fetches page 1.
                    long hours = DateUtil.getHoursSince(cachedNews.get(0).getSimpleDate());
                    if (hours <= 3) {
                        // 缓存数据在有效期内，直接显示缓存数据
                        page = 1;
                        // The message is queued rather than handled now, so on the main thread it
                        // runs after initViews below has set the views handleMessage uses.
                        handler.sendEmptyMessage(1);
                    } else {
                        // 缓存数据已过期，重新加载
                        newsList.clear();
                        cachedNews.clear();
                        LitePal.deleteAll(News.class, "t = ?", "article");
                        page = 1;
                        loadNews(page);
                    }
                } else {
                    // 没有缓存数据，重新加载
                    page = 1;
                    loadNews(page);
                }
            } else {
                // 无网状态，直接从数据库里取10条
                cachedNews = LitePal.where("t = ?", "article").limit(10).offset(0).find(News.class);
                // Offline with an empty cache, only a toast appears and no request is made.
                if (cachedNews.size() == 0) {
                    // 如果数据库也没有数据，提示网络问题
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    // 显示数据库中的数据
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            // The views are looked up inside loadingView, which was built with the article layout.
            initViews(loadingView);
        }
        // 如果 loadingView 已经设置了父视图，先将其移除
        ViewParent viewParent = loadingView.getParent();
        // A view can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so the reused view is detached first.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(loadingView);
        }
        return loadingView;
    }


    // Built with the no-argument constructor, so it delivers messages on the looper of the thread
    // that created the fragment. Message 1 is the only one handled.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what ==1){
                loadingView.hideLoading(); // 隐藏加载中状态
                topicLayout.setVisibility(View.VISIBLE);
                articleList.setVisibility(View.VISIBLE);
                // Disabling transcript mode stops the list from jumping to the bottom when a batch
                // is appended.
                articleList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch marks the end of the data, so the footer stops offering load-more
                // until something resets it.
                if (cachedNews.size() == 0) {
                    // 如果没有更多数据可加载，显示没有更多数据的提示
                    refreshLayout.setNoMoreData(true);
                } else {
                    newsList.addAll(cachedNews);
                }
                newsAdapter.notifyDataSetChanged();
                // Both spinners are ended because message 1 serves the first load, pull-to-refresh
                // and load-more alike.
                refreshLayout.finishRefresh();//结束刷新
                refreshLayout.finishLoadMore();//结束加载
            }
        }
    };
}
