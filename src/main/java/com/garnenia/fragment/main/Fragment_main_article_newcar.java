/*
 * Shows one news category as a paged list with pull-to-refresh and load-more, backed by LitePal
 * rows tagged "articleNewcar". onCreateView chooses between cached rows and a network fetch, and
 * initView then wires the list and its listeners. getData fetches one page and places the parsed
 * items in listTemp; message 1 on the handler appends them to list and refreshes the adapter.
 * pageNum holds the last page asked for. Creation, refresh and reload reset it to 1, load-more
 * raises it, and a failed request lowers it again.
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
 * type=资讯&catname=新车评测
 */

public class Fragment_main_article_newcar extends Fragment {

    private LoadingView mLoadingFramelayout;
    private Intent intent;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Holds the last page requested. getData reads its argument, while the failure path adjusts
     * this field.
     */
    private int pageNum = 1;
    /**
     * After this list is handed to NewsAdapter, it is only cleared and appended to in place, never
     * reassigned.
     */
    private List<News> list;//列表listview的数据
    private List<News> listTemp;//临时的数据



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The LoadingView wraps this fragment's layout and is returned as the root view. The list
        // is looked up inside it, and the loading and failure states are shown on it.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_article_newcar);
        list = new ArrayList<>();
        listTemp = new ArrayList<>();

        if (NetworkUtils.isNetworkAvailable(getActivity())){

            // Reads the first ten rows whose column t holds this fragment's tag. Only a page 1
            // response writes rows under that tag.
            listTemp = LitePal.where("t = ?", "articleNewcar")
                    .limit(10)//查询10条数据
                    .offset(0)//忽略前0条数据
                    .find(News.class);

            if (listTemp.size() != 0){//有缓存
                // Freshness is judged by the first cached row alone. A row without a date is
                // handled like a stale cache and fetched again.
                if (listTemp.get(0).getSimpleDate() != null){
                    // Example: if getHour returns 4, the rows are deleted and page 1 is requested.
                    // A value of 3 or less keeps them.
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3){//大于3个小时，清除缓存更新
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articleNewcar");
                        pageNum = 1;
                        getData(pageNum);
                    }else {//没有超过3小时，直接拿缓存使用
                        pageNum = 1;
                        // sendEmptyMessage only queues message 1, so handleMessage runs after
                        // initView has set listView and adapter. At that point listTemp still
                        // holds the cached rows.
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
            // Offline, cached rows are shown whatever their age.
            listTemp = LitePal.where("t = ?", "articleNewcar")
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

        // Runs on every branch, including the empty offline one, so a later pull-to-refresh still
        // has a list and listeners.
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {

        listView = (XListView) view.findViewById(R.id.list_newcar);
        listView.setPullLoadEnable(true);
        adapter = new NewsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, cast to int, together with the whole list.
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
            }
        });

        //下拉刷新上拉加载的监听；
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Both lists and the cached rows are emptied before the fetch. The new page 1
                // therefore replaces the old items instead of being added to them, and its
                // response is cached again.
                list.clear();
                listTemp.clear();
                //删除以前缓存的数据
                LitePal.deleteAll(News.class, "t = ?", "articleNewcar");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {

                // pageNum is raised before the request and lowered on failure, so a failed
                // load-more asks that page again next time.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum){

        String url;

        // Any pagenum of 1 or less, including 0, requests page 1.
        if (pagenum > 1){
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=新车评测&page="+pagenum;
        }else {
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=新车评测&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {

                try {
                    String data = response.body().string();
                    // This reads the pagenum argument, the page this response answers; only page 1
                    // is saved under the tag, later pages stay in memory.
                    List<News> parsed;
                    if (pagenum == 1){
                        parsed = Utility.handleNewsResponse(data, "articleNewcar");
                    }else {
                        parsed = Utility.handleNewsResponse(data, "");//传入空字符串，不进行存储到数据库的操作
                    }
                    // A null parse is treated as a failure. pageNum is rolled back and the failure
                    // view is shown.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // listTemp is replaced here, not appended to, so handleMessage adds each
                    // page's items once.
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(null, e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The rollback only happens while pageNum is above 1. Example: a failed refresh at
                // page 1 stays at 1, while a failed load of page 3 brings pageNum back to 2.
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
                // Reload starts over from page 1, the same way pull-to-refresh does, dropping
                // shown items and cached rows.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "articleNewcar");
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
                // An error response follows the failure path, with no request and no exception.
                onFailure(null, null);
            }
        });
    }

    /**
     * Message 1 is the single route by which cached or fetched items reach the list.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                // Disabling transcript mode keeps the list from jumping to the bottom when
                // load-more appends items.
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // Appends rather than replaces. Refresh and reload clear list first when they need
                // a fresh page.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };


}
