/*
 * Shows a paged list of vehicle-modification news items, using cached first-page rows when they
 * are fresh enough and fetching from the server otherwise. onCreateView chooses between database
 * rows whose t column is "articleVehicle" and a request through getData. getData parses one page
 * into listTemp and posts message 1. The handler then appends that batch to list on the main
 * looper and stops the XListView indicators. Pull-to-refresh and reload both empty list and the
 * cached rows before asking for page 1 again; load-more raises pageNum first, and the failure path
 * steps it back.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 用车改装
 */

public class Fragment_main_article_vehicle extends Fragment {

    /**
     * NewsAdapter holds this same instance, so it is only ever cleared or appended to in place,
     * never reassigned.
     */
    private List<News> list;// 新闻列表
    /**
     * Holds the latest batch, either cached rows or one parsed server page, until the handler
     * appends it to list.
     */
    private List<News> listTemp;
    private XListView listView;
    private NewsAdapter adapter;

    private LoadingView mLoadingFramelayout;

    /**
     * Page most recently requested; every refresh or reload resets it to 1.
     */
    private int pageNum = 1;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LoadingView wraps the layout and is returned as the root, so its loading and failed
        // states sit over the list.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_article_vehicle);
        list = new ArrayList<>();
        listTemp = new ArrayList<>();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Only the first 10 cached rows tagged "articleVehicle" are read, and the first row's
            // simpleDate decides whether the cache is still used.
            listTemp = LitePal.where("t = ?", "articleVehicle").limit(10).offset(0).find(News.class);
            if (listTemp.size() != 0) {
                if (listTemp.get(0).getSimpleDate() != null) {
                    // A value above 3 from getHour treats the cache as stale: the rows are deleted
                    // and page 1 is fetched. A value of 3 or less shows the cached rows unchanged.
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articleVehicle");
                        pageNum = 1;
                        getData(pageNum);
                    } else {
                        pageNum = 1;
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // A first cached row with no date cannot be aged, so it is treated like an
                    // empty cache and page 1 is fetched.
                    pageNum = 1;
                    getData(pageNum);
                }
            } else {
                pageNum = 1;
                getData(pageNum);
            }
        } else {
            listTemp = LitePal.where("t = ?", "articleVehicle").limit(10).offset(0).find(News.class);
            if (listTemp.size() != 0) {
                pageNum = 1;
                // The message is queued rather than handled at once, so initView below has set
                // listView and adapter before handleMessage touches them.
                handler.sendEmptyMessage(1);
            } else {
                // Offline with no cached rows, nothing is loaded and no request is made.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_vehicle);
        listView.setPullLoadEnable(true);

        adapter = new NewsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id reported for the tapped item, together with the whole list, to
                // StartActionUtils.
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clears both lists and the cached rows, and notifies the adapter so the empty
                // list is drawn, before page 1 is requested.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "articleVehicle");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, and lowered again if the load-more fails.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    /*
     * 加载数据
     *
     * */
    private void getData(final int pagenum) {
        String url;
        // The test reads the pageNum field while the URL appends the pagenum argument; every call
        // here passes pageNum, so both hold the same value.
        if (pageNum > 1) {
            url = "http://www.app-portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=用车改装&page=" + pagenum;
        } else {
            url = "http://www.app-portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=用车改装&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    List<News> parsed;
                    // Only page 1 is parsed with "articleVehicle", the t value that the cache
                    // reads and deletes filter on; later pages get an empty tag.
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(json, "articleVehicle");
                    } else {
                        parsed = Utility.handleNewsResponse(json, "");
                    }
                    // A null parse result goes through onFailure, so it gets the same page
                    // rollback and failed view as a network error.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // The field is replaced rather than extended, so the handler appends exactly
                    // this page.
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(null, null);
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from onLoadMore without going below 1. For example,
                        // a failed request for page 3 leaves pageNum at 2, so the next load-more
                        // asks for page 3 again.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // 转菊花
                        mLoadingFramelayout.showLoading();
                        // Reload always restarts from page 1, with an empty list and no cached
                        // rows, whichever page failed.
                        list.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articleVehicle");
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }
        });
    }

    /**
     * 加入数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 serves both the first display and later pages; the loading overlay is
            // hidden each time.
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);

                // Disabling transcript mode keeps the list from jumping to the bottom when a page
                // is appended.
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

}
