/*
 * Shows exhibition news in a pull-to-refresh list, filled either from LitePal rows tagged
 * "exhibitionAll" or from paged HTTP requests. onCreateView builds the view once and picks a
 * source. If stored rows exist and are fresh enough, or the device is offline, it posts message 1
 * to show them. Otherwise it calls loadPage. loadPage's callback puts the parsed page in
 * cachedNews and posts message 1; on failure it steps page back and posts message 2. The handler
 * appends cachedNews to newsList, the list the adapter draws, and ends the spinners. The page
 * field is shared by every path: refresh resets it to 1 and load-more increments it.
 */
package com.garnenia.fragment.exhibition;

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
 * 展会全部页面
 */


public class ExhibitionAllFragment extends Fragment {
    /**
     * 列表相关
     */
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * The list the adapter renders. It only grows through the handler's addAll, and it is emptied
     * on pull-down refresh or when stale rows are discarded.
     */
    private List<News> newsList;//新闻数组
    /**
     * Holds the latest batch, either up to ten stored rows or the last parsed page. It is replaced
     * wholesale on each successful reply, and the handler copies it into newsList.
     */
    private List<News> cachedNews;

    /**
     * 界面相关
     */
    private LoadingView contentView;

    /**
     * 其它
     */
    private int page = 1;

    /**
     * 分页功能获取数据
     */
    private void loadPage(int page) {
        // Both branches build the same query; only the page number differs. Any page of 1 or less,
        // including 0, is requested as page 1, while page 3 is sent as page=3.
        String url = page > 1
                ? "https://www.rvnews.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=" + page
                : "https://www.rvnews.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=1";

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response httpResponse) {
                try {
                    // The body is read once into a string, so it must not be read again later.
                    String result = httpResponse.body().string();
                    // The tag is only set when the fragment's page field is 1 at the time the
                    // reply arrives. Later pages get an empty tag. "exhibitionAll" is the same tag
                    // the LitePal queries in this class filter on.
                    String t = "";
                    if (ExhibitionAllFragment.this.page == 1) {
                        t = "exhibitionAll";
                    }
                    List<News> parsed = DataParser.parseNews(result, t);
                    // A null parse takes the failure path, so page is stepped back and the failure
                    // view appears instead of an empty append.
                    if (parsed == null) {
                        onFailure(httpResponse.request(), null);
                        return;
                    }
                    // Assigns rather than appends; the append into newsList happens in the
                    // handler.
                    cachedNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(httpResponse.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Undoes the increment done by load-more so the same page is asked for again. For
                // example, if page 3 fails, page becomes 2, and the next pull-up requests 3 once
                // more. Page 1 is never lowered to 0.
                if (ExhibitionAllFragment.this.page > 1) {
                    ExhibitionAllFragment.this.page--;
                }
                /**
                 * 显示加载失败提示布局
                 * 设置reload监听
                 */
                contentView.showLoadFailed();
                // The reload listener restarts from the first page behind the loading view.
                contentView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        /**
                         * 显示加载提示布局
                         * 重新加载数据
                         */
                        contentView.showLoading();
                        ExhibitionAllFragment.this.page = 1;
                        loadPage(ExhibitionAllFragment.this.page);
                    }
                });
                // Queues message 2 so the handler closes whichever spinner is open, marking it as
                // failed.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(Response httpResponse) {
                // Error responses take the same route as failures: step page back, show the
                // failure view, end the spinners.
                onFailure(httpResponse.request(), null);
            }
        });
    }

    /**
     * 组件初始化
     */
    private void initView(View view) {
        /**
         * 刷新加载设置
         */
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // 设置头部
        refreshLayout.setRefreshHeader(new ClassicsHeader(
                getActivity()).setFinishDuration(50));
        // 设置脚部
        refreshLayout.setRefreshFooter(new ClassicsFooter(
                getActivity()).setFinishDuration(0));
        // Both gestures are on; each listener below drives loadPage with the shared page counter.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Passing false to setEnableAutoLoadMore at setup, while setNoMoreData(true) in the handler marks no more data.
        refreshLayout.setEnableAutoLoadMore(false);

        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout1) {
                /**
                 * 下拉重新加载数据
                 * 清空旧数据 整体刷新
                 */
                newsList.clear();
                // Empties both lists and deletes the stored rows for this tag before asking for
                // page 1. The list shows blank until message 1 arrives.
                cachedNews.clear();
                LitePal.deleteAll(News.class, "t = ?", "exhibitionAll");
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        // 加载更多监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                /**
                 * 上拉加载更多
                 * 数据追加
                 */
                page++;
                loadPage(page);
            }
        });
        /**
         * 初始化新闻列表
         */
        listView = view.findViewById(R.id.list_all);
        adapter = new NewsListAdapter(getActivity(), newsList);//适配新闻列表
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the row id, cast to int, and the whole newsList to the detail launcher.
                WebViewLauncher.openNewsDetail((int) id, newsList, getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is null only on the first call. Later calls reuse the built view, so the
        // data load and initView run once per fragment instance.
        if (contentView == null) {
            contentView = new LoadingView(getActivity(), R.layout.fragment_exhibition_all);
            newsList = new ArrayList<>();
            cachedNews = new ArrayList<>();

            /**
             * 判断网络
             */
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                /**
                 * 网络在线时,判断当前是否有数据
                 * 有数据时，判断最新数据更新时间是否超过
                 * 未超过时读取本地数据显示在页面上，超过时就请求数据
                 */
                cachedNews = LitePal.where("t = ?", "exhibitionAll").limit(10).offset(0).find(News.class);
                if (cachedNews.size() != 0 && cachedNews.get(0).getSimpleDate() != null) {
                    long dif = DateUtil.getHoursSince(cachedNews.get(0).getSimpleDate());
                    // Freshness is judged by the first row's date. For example, 2 hours since
                    // means the cache is shown; 5 hours means the rows are deleted and page 1 is
                    // fetched.
                    if (dif <= 3) {
                        page = 1;
                        // sendEmptyMessage only queues the message. handleMessage runs after
                        // onCreateView returns, by which time initView has set listView, adapter
                        // and refreshLayout.
                        handler.sendEmptyMessage(1);
                    } else {
                        newsList.clear();
                        cachedNews.clear();
                        LitePal.deleteAll(News.class, "t = ?", "exhibitionAll");
                        page = 1;
                        loadPage(page);
                    }
                } else {
                    page = 1;
                    loadPage(page);
                }
            } else {
                /**
                 * 无网络情况下，判断本地是否有数据
                 * 有数据时，显示数据
                 * 无数据时，提示网路问题
                 */
                cachedNews = LitePal.where("t = ?", "exhibitionAll").limit(10).offset(0).find(News.class);
                // When offline with nothing stored, only a toast is shown and no message is
                // posted, so the loading view stays up.
                if (cachedNews.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            // Runs after the source is chosen. This is safe because any message 1 posted above is
            // handled later on the looper.
            initView(contentView);
        }

        //Fragment保存视图优化
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A view can have only one parent, so the reused view is detached from its old container
        // before being returned again.
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    /**
     * Message 1 shows a batch and ends both spinners as successful; message 2 ends them as failed.
     * Created on the thread that builds the fragment, so UI work runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /**
             * 页面数据显示
             */
            if (msg.what == 1) {
                contentView.hideLoading();//隐藏加载布局
                listView.setVisibility(View.VISIBLE);
                // Keeps the list from jumping to the bottom when a page is appended.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch marks the footer as having no more data instead of appending. A
                // non-empty one is added after the existing items.
                if (cachedNews.size() == 0)
                    refreshLayout.setNoMoreData(true);
                else
                    newsList.addAll(cachedNews);
                adapter.notifyDataSetChanged();
                // Both finishes are called because this message serves refresh, load-more and the
                // first load alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            } else if (msg.what == 2) {
                // A failed reply ends both spinners here, on the main thread; onFailure has shown
                // the failure view.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }
    };
}
