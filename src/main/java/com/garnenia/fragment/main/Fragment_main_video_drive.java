/*
 * Shows a paged list of videos filtered by the catname in its URL, cached in LitePal under the tag
 * "videoDrive". On view creation, up to eight cached rows are shown when fresh or when offline;
 * otherwise page 1 is requested. Refresh clears the list and cache and starts at page 1, and
 * load-more asks for the next page. Each load leaves its rows in listTemp and sends message 1 to
 * handler, which either appends them or, when there is nothing at all to show, hides the list and
 * shows a notice. pageNum is shared by every path and is stepped back when a request fails.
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
import android.widget.TextView;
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

public class Fragment_main_video_drive extends Fragment {

    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Backing list for the adapter; it grows by appends in handleMessage and is emptied only by
     * refresh.
     */
    private List<News> list;
    /**
     * Latest batch waiting to be appended. It starts empty, so the empty test in handleMessage
     * works before any load finishes.
     */
    private List<News> listTemp;
    private Intent intent;
    private  int pageNum = 1;

    private LoadingView mLoadingFramelayout;
    /**
     * Notice view, shown in place of the list when there are no videos at all.
     */
    private TextView txt_notice;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The loading view is hidden in both branches, so an empty result still ends the
                // loading state.
                mLoadingFramelayout.hideLoading();
                //既无已显示数据也无新数据时显示提示
                if (list.size()==0 && (listTemp == null || listTemp.isEmpty())){
                    listView.setVisibility(View.GONE);
                    txt_notice.setVisibility(View.VISIBLE);
                    txt_notice.setText("暂无相关视频");
                }else {
                    // The notice is hidden again here, so a later non-empty load brings the list
                    // back after an empty one.
                    txt_notice.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    list.addAll(listTemp);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingFramelayout = new LoadingView(getActivity(),R.layout.fragment_main_video_drive);
        list = new ArrayList<News>();
        listTemp = new ArrayList<News>();
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            // At most eight rows tagged "videoDrive" are read, and the age check uses only the
            // first of them.
            listTemp = LitePal.where("t = ?","videoDrive").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                // A first row without a date forces a network fetch of page 1 instead of using the
                // cache.
                if (listTemp.get(0).getSimpleDate()!=null){
                    //缓存超过3小时则清除并重新请求
                    if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate())>3){
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "videoDrive");
                        pageNum = 1;
                        getData(pageNum);
                    }else {
                        pageNum = 1;
                        // Queued, so it is handled after initView below has found listView and
                        // txt_notice.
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
            // Offline, cached rows are shown no matter how old they are.
            listTemp = LitePal.where("t = ?","videoDrive").limit(8).offset(0).find(News.class);
            if (listTemp.size()!=0){
                pageNum = 1;
                handler.sendEmptyMessage(1);
            }else {
                // Nothing is fetched here; a pull-to-refresh set up in initView can still start a
                // request later.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        txt_notice = (TextView) view.findViewById(R.id.txt_notice);
        listView = (XListView) view.findViewById(R.id.list_drive);
        listView.setPullLoadEnable(true);
        // list itself goes to the adapter; handleMessage and onRefresh then change it and call
        // notifyDataSetChanged.
        adapter = new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands over the id from the click, cast to int, along with the full list.
                StartActionUtils.startNewsWebDetail((int)id,list,getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                list.clear();
                listTemp.clear();
                // Removes every cached "videoDrive" row before page 1 is fetched again.
                LitePal.deleteAll(News.class,"t = ?","videoDrive");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // It is rolled back if the request fails, so a retry asks the same page.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {
        String url;
        // Pages of 1 or less all become page 1; pagenum 4, for example, gives a URL ending
        // "page=4".
        if(pagenum>1){
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=自驾生活&page=" + pagenum;
        }else {
            url = "http://api.videofeed.example/?m=app&c=app_video&a=app_video_list&catname=自驾生活&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String data = response.body().string();
                    // The argument pagenum is read, so only the reply to page 1 gets the cache tag,
                    // even when a load-more or refresh overlaps it.
                    List<News> parsed;
                    if (pagenum == 1){
                        parsed = Utility.handleNewsResponse(data,"videoDrive");
                    }else {
                        parsed = Utility.handleNewsResponse(data,"");
                    }
                    // A null parse result goes down the failure path, so the page is rolled back
                    // and the retry screen shown.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // Set before the message is sent, so handleMessage appends this batch.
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
                // Posted to handler so the rollback and the stop calls run on its thread, queued
                // behind any pending message 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Guards page 1: only a failed load-more is undone, for example 2 back to
                        // 1.
                        if(pageNum>1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // Reload only resets pageNum and fetches page 1; it leaves list and the cached
                // rows as they are.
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
                // An error reply is handled exactly like a failed request.
                onFailure(null, null);
            }
        });
    }


}
