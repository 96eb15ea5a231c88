/*
 * Shows the signed-in user's liked or collected articles in a pull-to-refresh list, first from up
 * to 10 LitePal rows cached under a tag, otherwise from server pages requested with sort=1.
 * onCreateView builds the view once, resolves the type argument and the user id, and either posts
 * message 1 for the cached rows or starts loadPage. The HTTP callback parses a response into
 * pendingNews and posts message 1, and the handler then appends that batch to newsList, the list
 * the adapter displays. Refresh, load-more, reload and the callbacks all read and write the shared
 * page field.
 */
package com.garnenia.fragment.mine;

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

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class CollectionLikeArticleFragment extends Fragment {
    /**
     * Label from the "type" argument. "我的获赞" selects the likeArticle tag and type=2; any other
     * value selects collectionArticle and type=1.
     */
    private String type;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noticeText;
    private LoadingView statusLayout;
    private NewsListAdapter adapter;
    /**
     * Rows on screen. The adapter holds this very list, so it is cleared or appended in place and
     * never replaced.
     */
    private List<News> newsList;
    /**
     * One batch handed to the handler, from the cache or a parsed response. Each assignment
     * replaces the previous batch, so one message adds one batch.
     */
    private List<News> pendingNews;
    /**
     * Page of the latest request; refresh, cache load and reload all set it back to 1.
     */
    private int page = 1;
    private String userId = null;
    private String loginState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds everything; later calls, made when the view is recreated, reuse
        // the cached view and lists without loading again.
        if (null == statusLayout) {
            statusLayout = new LoadingView(getActivity(), R.layout.fragment_mine_collectionlike_article);
            newsList = new ArrayList<>();
            pendingNews = new ArrayList<>();

            type = getArguments().getString("type");

            try {
                // The stored login state must parse as a JSON object with an "id" field; otherwise
                // a JSONException is thrown.
                loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                JSONObject jsonObject = new JSONObject(loginState);
                userId = jsonObject.getString("id");
            } catch (JSONException e) {
                //未登录时userId保持为null
            }
            //判断是否联网
            boolean bConnectNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (bConnectNetwork) {
                // Online and offline both query the same tagged cache; they differ only when the
                // cache is empty.
                if (type.equals("我的获赞")) {
                    pendingNews = LitePal.where("t = ?", "likeArticle")
                            .limit(10).offset((0)).find(News.class);
                } else {
                    pendingNews = LitePal.where("t = ?", "collectionArticle")
                            .limit(10).offset((0)).find(News.class);
                }
                // Online, a non-empty cache is shown without any request. Only an empty cache
                // triggers page 1, and the first load-more afterwards requests page 2.
                if (pendingNews.size() == 0) {
                    page = 1;
                    loadPage(page);
                } else {
                    page = 1;
                    // Handled later on the main looper, after setupViews has run, so the views the
                    // handler touches already exist.
                    handler.sendEmptyMessage(1);
                }
            } else {
                if (type.equals("我的获赞")) {
                    pendingNews = LitePal.where("t = ?", "likeArticle")
                            .limit(10).offset((0)).find(News.class);
                } else {
                    pendingNews = LitePal.where("t = ?", "collectionArticle")
                            .limit(10).offset((0)).find(News.class);
                }
                // Offline with nothing cached, a toast is the only feedback and the handler is
                // never messaged.
                if (pendingNews.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            setupViews(statusLayout);
        }
        //复用缓存的视图前先从原父布局中移除
        ViewGroup parent = (ViewGroup) statusLayout.getParent();
        if (parent != null) {
            parent.removeView(statusLayout);
        }
        return statusLayout;
    }

    private void setupViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);//启用下拉刷新
        refreshLayout.setEnableLoadMore(true);//启用上拉加载
        // Clears the shown rows, the pending batch and this tag's cached rows before loading page
        // 1 again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                newsList.clear();//清空newsList里面的内容
                pendingNews.clear();
                if (type.equals("我的获赞")) {
                    LitePal.deleteAll(News.class, "t = ?", "likeArticle");
                } else {
                    LitePal.deleteAll(News.class, "t = ?", "collectionArticle");
                }
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before loading. If the request fails, it is put back, so the next
                // load-more asks for the same page again.
                page++;
                loadPage(page);
            }
        });

        listView = (ListView) view.findViewById(R.id.list_article);
        noticeText = (TextView) view.findViewById(R.id.txt_notice);
        // Wraps newsList itself, so notifyDataSetChanged is all that is needed after that list
        // changes.
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);

        //设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Passes the clicked row's id, cast to int, with the full list to open the detail
            // page.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开资讯详情
                WebViewLauncher.openNewsDetail((int) id, newsList, getActivity());
            }
        });
    }

    /**
     * Requests pageNum for the current type with sort=1. Success reaches the screen only via
     * handler message 1, and errors, null parses and exceptions all end in onFailure.
     */
    private void loadPage(int pageNum) {
        String url;
        if (type.equals("我的获赞")) {
            // A pageNum of 1 or less is always sent as page=1, so pageNum 0 and pageNum 1 give the
            // same URL.
            if (pageNum <= 1) {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&sort=1" + "&page=1";
            } else {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&sort=1" + "&page=" + pageNum;
            }
        } else {
            if (pageNum <= 1) {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&sort=1" + "&page=1";
            } else {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&sort=1" + "&page=" + pageNum;
            }
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    List<News> parsed;
                    // Reads the page field when the response arrives. Page 1 is parsed with
                    // likeArticle or collectionArticle, matching the tag the cache query reads and
                    // refresh deletes; every other page passes an empty tag.
                    if (page == 1) {
                        if (type.equals("我的获赞")) {
                            parsed = DataParser.parseNews(responseData, "likeArticle");
                        } else {
                            parsed = DataParser.parseNews(responseData, "collectionArticle");
                        }
                    } else {
                        parsed = DataParser.parseNews(responseData, "");
                    }
                    // A null result counts as a failure, just like an error response or an
                    // exception.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // Stored before sending the message so the handler finds this batch.
                    pendingNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before setupViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // Shows the failure state. Its reload listener resets to page 1 and loads again,
                // leaving newsList as it is.
                statusLayout.showLoadFailed();
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        page = 1;
                        loadPage(page);
                    }
                });
            }
        });
    }

    /**
     * The no-argument constructor binds this handler to the creating thread's Looper, the main
     * thread here, so the list and view updates below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                statusLayout.hideLoading();

                // If the new batch and the shown list are both empty, the empty notice replaces
                // the list.
                if (pendingNews.size() == 0 && newsList.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无相关信息");
                } else {
                    noticeText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    // An empty batch with rows already shown is taken as the last page. For
                    // example, if page 4 returns nothing, load-more is turned off.
                    if (pendingNews.size() == 0) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        newsList.addAll(pendingNews);
                    }
                    adapter.notifyDataSetChanged();
                    // Called for every batch, so whichever of the refresh or load-more indicators
                    // is running is stopped.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        }
    };
}
