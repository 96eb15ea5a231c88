/*
 * Shows a paged list of videos for the catname in its URL, with a LitePal cache tagged
 * "videoInterview". On view creation, up to eight cached rows are shown when they are fresh or the
 * device is offline; otherwise page 1 is fetched. Pull-to-refresh clears the list and cache and
 * restarts at page 1, while load-more requests the next page. Every completed load stores its rows
 * in listTemp and sends message 1 to handler, which appends them to the adapter's list. pageNum is
 * shared by all loads and is stepped back on failure.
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

public class Fragment_main_video_interview extends Fragment {

    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Rows on screen, shared with the adapter; handleMessage only ever appends to it.
     */
    private List<News> list;
    /**
     * Staging list for the newest batch until handleMessage copies it into list.
     */
    private List<News> listTemp;
    private Intent intent;
    /**
     * Page to request next; page 1 replies are the ones given the cache tag.
     */
    private  int pageNum = 1;

    private LoadingView mLoadingFramelayout;

    /**
     * Message 1 signals a ready batch in listTemp; other messages do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingFramelayout = new LoadingView(getActivity(),R.layout.fragment_main_video_interview);
        list = new ArrayList<News>();
        listTemp = new ArrayList<News>();
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            // Up to eight "videoInterview" rows are read, and the first row's date decides whether
            // they are still fresh.
            listTemp = LitePal.where("t = ?","videoInterview").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                // With no date on the first row, the cache can't be aged, so page 1 is requested.
                if (listTemp.get(0).getSimpleDate()!=null){
                    //缓存超过3小时则清除并重新请求
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate())>3){
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "videoInterview");
                        pageNum = 1;
                        getData(pageNum);
                    }else {
                        pageNum = 1;
                        // Queued rather than handled now, so the append happens after initView has
                        // created adapter.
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
            // Offline, any cached rows are shown regardless of age.
            listTemp = LitePal.where("t = ?","videoInterview").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                pageNum = 1;
                handler.sendEmptyMessage(1);
            }else {
                // No request is made; pull-to-refresh can still start one once initView has run.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_interview);
        listView.setPullLoadEnable(true);
        // Gets list itself, so appends followed by notifyDataSetChanged show up in the view.
        adapter = new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the clicked row's id, cast to int, and the whole list.
                StartActionUtils.startNewsWebDetail((int)id,list,getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                list.clear();
                listTemp.clear();
                // Drops the cached rows before page 1 is fetched again.
                LitePal.deleteAll(News.class,"t = ?","videoInterview");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request and undone on failure.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {
        String url;
        // pagenum 1 or below requests page 1; pagenum 2 produces "page=2".
        if(pagenum>1){
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=人物访谈&page=" + pagenum;
        }else {
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=人物访谈&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String data = response.body().string();
                    // Uses the pagenum argument, the page this request asked for, to decide whether
                    // rows are cached.
                    List<News> parsed;
                    if (pagenum == 1){
                        parsed = Utility.handleNewsResponse(data,"videoInterview");
                    }else {
                        parsed = Utility.handleNewsResponse(data,"");
                    }
                    // Treated as a failure, which rolls back pageNum and shows the failed screen.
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
                // Run through handler, so it happens on the handler's thread after any queued
                // message 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed page 5 brings pageNum back to 4; page 1 is never lowered.
                        if(pageNum>1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // Reload resets pageNum to 1 and refetches; list and the cache are not cleared
                // here.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                // Error replies share the failure handling.
                onFailure(null, null);
            }
        });
    }


}
