/*
 * Shows news related to one celebrity, whose id is passed in the fragment arguments, in a
 * RecyclerView. onCreateView starts the page-1 request before initViews builds the views. A
 * successful parse stores the batch in fetchedNews and signals the handler, which appends it or
 * shows an empty notice. Failures show the LoadingView's failure state with a reload that requests
 * page 1 again.
 */
package com.garnenia.fragment.bigshot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.views.LoadingView;

import app.adapter.RecommendedAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

public class CelebrityNewsFragment extends Fragment {
    private TextView emptyText;
    private LoadingView stateLayout;
    private List<News> news;
    private List<News> fetchedNews;
    private RecyclerView recyclerView;
    private RecommendedAdapter adapter;
    /**
     * Read from the arguments under "celebrityId" and sent as the id query parameter of every
     * request.
     */
    private String celebrityId;
    private int page = 1;//页面标记


    //通过handler将数据加载到页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stateLayout.hideLoading();
                // The empty notice appears only when both the new batch and the shown list are
                // empty. An empty batch with news already shown leaves the list as it is.
                if (fetchedNews.size() == 0 && news.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("暂无相关信息");
                } else {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    news.addAll(fetchedNews);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateLayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_celebrity_all);
        news = new ArrayList<News>();
        fetchedNews = new ArrayList<News>();
        Bundle arguments = getArguments();
        // Requires arguments to be set. A null Bundle makes this line throw.
        celebrityId = arguments.getString("celebrityId");
        page = 1;
        // The request starts before initViews. handleMessage relies on its message being handled
        // after onCreateView has returned and the views are assigned.
        loadNews(page);
        initViews(stateLayout);
        return stateLayout;
    }

    //加载相关资讯
    private void loadNews(int page) {
        String url;
        // Any page of 1 or less requests page 1. For example, page 2 gives "&page=2".
        if (page > 1) {
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_wanghong&id=" + celebrityId + "&page=" + page;
        } else {
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_wanghong&id=" + celebrityId + "&page=" + 1;
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onError(Response response) {
                // An HTTP error response is handled like a transport failure, with no request
                // passed.
                onFailure(null, null);
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                stateLayout.showLoadFailed();
                stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateLayout.showLoading();
                        // A reload resets the page field to 1 before requesting again.
                        CelebrityNewsFragment.this.page = 1;
                        loadNews(CelebrityNewsFragment.this.page);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                // A read or parse error shows the failure view.
                try {
                    String responseData = response.body().string();
                    List<News> parsed = DataParser.parseNews(responseData,"");
                    // A null parse result counts as a failure, so no handler message is sent.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    fetchedNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }
        });
    }


    //初始化组件
    private void initViews(View view) {
        // The adapter is created from the news list, which handleMessage appends to before calling
        // notifyDataSetChanged.
        recyclerView = view.findViewById(R.id.recycler_all);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()); // 默认为垂直方向列表
        recyclerView.setLayoutManager(linearLayoutManager); // RecyclerView布置列表
        emptyText = view.findViewById(R.id.txt_notice);
        adapter = new RecommendedAdapter(getActivity(), news);
        recyclerView.setAdapter(adapter); // RecyclerView适配数据
    }
}
