/*
 * Lists news items for one category, with paging and a LitePal cache keyed by the tag
 * "articlePolicy". On creation it shows recent cached rows or fetches page 1, depending on network
 * state and cache age. After that, initView's refresh and load-more listeners drive getData.
 * Fetched items travel through listTemp to message 1 on the handler, which appends them to list
 * and notifies the adapter. pageNum is reset to 1 by creation, refresh and reload, raised by
 * load-more, and lowered when a request fails.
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
 * type=资讯&catname=政策动态
 */

public class Fragment_main_article_policy extends Fragment {


    private LoadingView mLoadingFramelayout;
    private Intent intent;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Holds the last page requested. The failure path lowers it, while getData uses only its own
     * argument.
     */
    private int pageNum = 1;
    /**
     * NewsAdapter receives this instance, so it is changed only by clear and addAll, never
     * reassigned.
     */
    private List<News> list;//列表listview的数据
    private List<News> listTemp;//临时的数据


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Becomes the fragment's root view. It carries the loading and failed states and contains
        // the list found in initView.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_article_policy);
        list = new ArrayList<>();
        listTemp = new ArrayList<>();

        if (NetworkUtils.isNetworkAvailable(getActivity())){

            // Reads up to ten rows stored with column t equal to this tag, which only page 1
            // responses write.
            listTemp = LitePal.where("t = ?", "articlePolicy")
                    .limit(10)//查询10条数据
                    .offset(0)//忽略前0条数据
                    .find(News.class);

            if (listTemp.size() != 0){//有缓存
                // Only the first cached row's date is checked. A missing date leads to a refetch,
                // the same as an old cache.
                if (listTemp.get(0).getSimpleDate() != null){
                    // Example: if getHour returns 5, the tagged rows are deleted and page 1 is
                    // fetched. A value of 2 uses the cache.
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3){//大于3个小时，清除缓存更新
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articlePolicy");
                        pageNum = 1;
                        getData(pageNum);
                    }else {//没有超过3小时，直接拿缓存使用
                        pageNum = 1;
                        // The message is only queued, so handleMessage runs after initView has
                        // created listView and adapter, and listTemp still holds the cached rows.
                        handler.sendEmptyMessage(1);
                    }
                }else {//时间为null，再一次请求网络数据
                    pageNum = 1;
                    getData(pageNum);
                }
            }else {//没有缓存，直接请求网络数据
                pageNum = 1;
                getData(pageNum);
            }
        }else {
            // Without a network, any cached rows are used regardless of age.
            listTemp = LitePal.where("t = ?", "articlePolicy")
                    .limit(10)
                    .offset(0)
                    .find(News.class);
            if(listTemp.size() != 0){
                pageNum = 1;
                handler.sendEmptyMessage(1);
            }else {
                Toast.makeText(getActivity(),"网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }

        // Called on every path, so even an empty offline start has a working list for
        // pull-to-refresh.
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {

        listView = (XListView) view.findViewById(R.id.list_policy);
        listView.setPullLoadEnable(true);
        adapter = new NewsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the row id, cast to int, and the full list to the detail starter.
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
            }
        });

        //下拉刷新上拉加载的监听；
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Clearing memory and the cached rows first means page 1 replaces the old items
                // and is stored afresh.
                list.clear();
                listTemp.clear();
                //删除以前缓存的数据
                LitePal.deleteAll(News.class, "t = ?", "articlePolicy");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {

                // Rolled back on failure, so a failed load-more asks that page again.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum){

        String url;

        // A pagenum of 1 or below, such as 0, requests page 1.
        if (pagenum > 1){
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=政策动态&page="+pagenum;
        }else {
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=政策动态&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {

                try {
                    String data = response.body().string();
                    // Checks the argument pagenum; only page 1 is saved under the tag.
                    List<News> parsed;
                    if (pagenum == 1){
                        parsed = Utility.handleNewsResponse(data, "articlePolicy");
                    }else {
                        parsed = Utility.handleNewsResponse(data, "");//传入空字符串，不进行存储到数据库的操作
                    }
                    // A null parse goes through the failure path, which rolls back pageNum and
                    // shows the failed state.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // Replacing listTemp means handleMessage appends only this page.
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(null, e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // pageNum drops only while it is above 1. Example: a failed load of page 4 sets it
                // to 3, while a failed refresh stays at 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNum > 1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // Reload resets to page 1 and discards the shown items and the cached rows, as
                // refresh does.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articlePolicy");
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onError(Response response) {
                // An error response takes the failure path, with no request and no exception.
                onFailure(null, null);
            }
        });
    }

    /**
     * Message 1 is the only way cached or fetched items reach the screen.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                // Disabling transcript mode keeps appended pages from scrolling the list to its
                // end.
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // Appends to what is shown. Refresh and reload empty list first to start over.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

}
