/*
 * Shows a paged list of route news items, taken from the LitePal cache tagged routeAll or from the
 * news server, with pull to refresh and load more. onCreateView chooses cached rows or a page 1
 * fetch once per fragment instance. getData fetches a page and stores the parsed rows in listTemp,
 * and handler appends listTemp to list, which the adapter displays. pageNum holds the last page
 * asked for and is stepped back when a load fails. Refresh and the failure screen's reload both
 * clear the list and cache and restart at page 1.
 */
package com.garnenia.fragment.route;

import android.content.Intent;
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

public class Fragment_route_all extends Fragment {

    private NewsAdapter adapter;
    private XListView listView;
    private Intent intent;
    /**
     * list backs the adapter and grows only in handler; listTemp carries the next batch, taken
     * from the cache query or a parsed reply.
     */
    private List<News> list,listTemp;
    private int pageNum = 1;
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs once per fragment instance; a recreated view reuses this LoadingView and the rows
        // already loaded.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_route_all);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Only the first 10 cached routeAll rows are read, and the first row's date stands
                // for the age of all of them.
                listTemp = LitePal.where("t = ?","routeAll").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0){
                    if (listTemp.get(0).getSimpleDate() != null){
                        // cached entries older than 3 hours are discarded and reloaded
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?","routeAll");
                            pageNum = 1;
                            getData(pageNum);
                        }else {
                            pageNum = 1;
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        // With no date on the first row the cache age is unknown, so page 1 is
                        // requested.
                        pageNum = 1;
                        getData(pageNum);
                    }
                }else {
                    pageNum = 1;
                    getData(pageNum);
                }
            }else {
                // Without a network the cache is shown at any age; an empty cache leaves just a
                // long toast.
                listTemp = LitePal.where("t = ?","routeAll").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0){
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                }else {
                    Toast.makeText(getActivity(),"网络走丢了，请检查网络设置",Toast.LENGTH_LONG).show();
                }
            }

            // The message queued by the cache branch is handled after this method returns, so
            // listView and adapter exist by then.
            initView(mLoadingFramelayout);
        }
        // Detaches the kept view from its old container, since a view that already has a parent
        // cannot be added to another.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true);
        adapter = new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter's id for the tapped row rather than its position.
                StartActionUtils.startNewsWebDetail((int) id,list,getActivity());
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing the shown list and the cached routeAll rows first means page 1 replaces
                // the data instead of following it.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?","routeAll");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }
            @Override
            public void onLoadMore() {
                // Raised before the request, so a reply for page 2 is appended after the page 1
                // rows already in list.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    /**
     * Handles what 1 on the thread the fragment was created on, appending the ready batch,
     * refreshing the adapter and stopping both spinners.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                // Keeps the list from scrolling to the bottom as rows are appended.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

    private void getData(final int pagenum){
        String url = null;
        // Values of 1 or lower all map to page 1.
        if (pagenum > 1){
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+pagenum;
        }else {
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+1;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // This checks the pagenum argument, so the page this response answers decides
                    // whether the rows are cached.
                    List<News> parsed;
                    // Only page 1 is handled with the routeAll tag that the cache query and
                    // deleteAll use.
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "routeAll");
                    }else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    // An unparsable reply takes the failure path so the spinners stop and the
                    // failure screen shows.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(null, e);
                }
            }
            @Override
            public void onError(Response response) {
                onFailure(null, null);
            }
            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed page 4 leaves pageNum at 3, so the next load more asks for page
                        // 4 again; a pageNum of 1 is never lowered.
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
                        // Unlike a pull refresh, reload also shows the loading state before it
                        // clears list, listTemp and the cached rows and fetches page 1.
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?","routeAll");
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }
            @Override
            public void onStart(Request request) {
            }
        });
    }
}
