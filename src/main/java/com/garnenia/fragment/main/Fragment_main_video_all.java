/*
 * Shows a paged list of videos with an empty catname filter, backed by a LitePal cache whose rows
 * are tagged "videoAll". When the view is created, it shows up to eight cached rows if they are
 * fresh or the device is offline, and otherwise it asks the server for page 1. Pull-to-refresh and
 * reload wipe the list and cache and start again at page 1, while load-more asks for the next
 * page. Each finished load puts its rows in listTemp and sends message 1 to handler, which appends
 * them to the adapter's list. pageNum is shared by all of these paths and is stepped back when a
 * request fails.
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

public class Fragment_main_video_all extends Fragment {

    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Backing list for the adapter. Rows are only added in handleMessage and only removed on
     * refresh or reload, so it grows page by page.
     */
    private List<News> list;
    /**
     * Holds the latest batch, from the cache or a parsed reply, until handleMessage appends it to
     * list.
     */
    private List<News> listTemp;
    private Intent intent;
    /**
     * Page the next request asks for; 1 is the page whose rows get the cache tag.
     */
    private  int pageNum = 1;

    private LoadingView mLoadingFramelayout;

    /**
     * Only what == 1 is acted on, and it means listTemp holds a new batch ready to show.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // Appends rather than replaces, so a load-more page lands below the rows already
                // shown.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingFramelayout = new LoadingView(getActivity(),R.layout.fragment_main_video_all);
        list = new ArrayList<News>();
        listTemp = new ArrayList<News>();
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            // Reads at most eight rows whose t column is "videoAll"; only the first row's date is
            // used to judge the age of the cache.
            listTemp = LitePal.where("t = ?","videoAll").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                // A first row with no date can't be aged, so page 1 is fetched from the network
                // instead of showing the cache.
                if (listTemp.get(0).getSimpleDate()!=null){
                    //缓存超过3小时则清除并重新请求
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate())>3){
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "videoAll");
                        pageNum = 1;
                        getData(pageNum);
                    }else {
                        pageNum = 1;
                        // The message is queued rather than handled now, so handleMessage runs
                        // after initView below has set listView and adapter.
                        handler.sendEmptyMessage(1);
                    }
                }else {
                    pageNum = 1;
                    getData(pageNum);
                }
            }else {
                pageNum = 1;
                getData(pageNum);
            }
        }else {
            // Offline, cached rows are shown whatever their age.
            listTemp = LitePal.where("t = ?","videoAll").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                pageNum = 1;
                handler.sendEmptyMessage(1);
            }else {
                // No request is made here, but pull-to-refresh, set up in initView, can still
                // start one later.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_allvideo);
        listView.setPullLoadEnable(true);
        // The adapter is given list itself, and later changes reach the screen through
        // notifyDataSetChanged.
        adapter = new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id reported by the list view, cast to int, together with the
                // whole list.
                StartActionUtils.startNewsWebDetail((int)id,list,getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class,"t = ?","videoAll");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // pageNum is raised before the request and is lowered if it fails, so a retry
                // asks for the same page.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {
        String url;
        // A pagenum of 1 or less asks for page 1; for example, pagenum 3 ends the URL with
        // "page=3".
        if(pagenum>1){
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=&page=" + pagenum;
        }else {
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String data = response.body().string();
                    // The pagenum argument, the page this response answers, decides which tag is
                    // used, whatever load starts before the response arrives.
                    List<News> parsed;
                    if (pagenum == 1){
                        parsed = Utility.handleNewsResponse(data,"videoAll");
                    }else {
                        parsed = Utility.handleNewsResponse(data,"");
                    }
                    // A null parse result takes the failure path, so pageNum is rolled back and
                    // the failed screen is shown.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception ex){
                    onFailure(null, ex);
                }

            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The rollback and the indicator stops are posted to handler, so they run on its
                // thread in order with message 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only load-more pages are given back. If page 3 fails, pageNum goes from
                        // 3 to 2 and the next load-more asks for page 3 again. A failed page 1
                        // leaves pageNum at 1.
                        if(pageNum>1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
            // Reload always restarts from page 1 and first clears list and the cached rows, so
            // page 1 is not shown or stored twice.
            mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                @Override
				public void onReload() {
                    mLoadingFramelayout.showLoading();
                    list.clear();
                    listTemp.clear();
                    LitePal.deleteAll(News.class,"t = ?","videoAll");
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    getData(pageNum);
                }
            });
            }

            @Override
            public void onError(Response response) {
                // A server error reply takes the same path as a network failure.
                onFailure(null, null);
            }
        });
    }


}
