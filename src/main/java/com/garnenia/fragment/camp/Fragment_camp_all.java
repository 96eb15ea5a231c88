/*
 * Shows a paged news list for one fixed category, filled from a local LitePal cache or from the
 * network. onCreateView builds the view once. It reuses up to 10 cached rows when they are recent
 * enough or the device is offline, and otherwise calls getData for page 1. getData and the
 * pull-to-refresh listeners keep pageNum in step with the page last asked for; each reply is
 * parsed into listTemp and handed to the Handler, which appends it to list on the main thread.
 * list is shared with the adapter, so it has to be cleared before a refresh or rows repeat.
 */
package com.garnenia.fragment.camp;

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

public class Fragment_camp_all extends Fragment {

    private LoadingView mLoadingFramelayout;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Rows the adapter draws. The adapter holds this same list object, so it is changed in place
     * and never reassigned after onCreateView.
     */
    private List<News> list;
    /**
     * Latest batch waiting to be appended to list by handleMessage; each cache read or parse
     * replaces it rather than adding to it.
     */
    private List<News> listTemp;
    /**
     * Page most recently requested: load-more increments it before asking, and a failure steps it
     * back.
     */
    private int pageNum = 1;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LoadingView is created once per fragment instance and kept across view recreations,
        // so the cache-or-network load happens only the first time.
        if (mLoadingFramelayout==null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_camp_all);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                listTemp = LitePal.where("t = ?", "campAll")
                        .limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // Only the first cached row's age decides. When SimpleDateUtils.getHour
                        // reports more than 3 hours, e.g. 4, the cached rows are deleted and page
                        // 1 is refetched; at 3 or less they are shown as they are.
                        long hours = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if (hours > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "campAll");
                            //从网络刷新时pageNum要从1开始
                            pageNum = 1;
                            getData(1);
                        } else {
                            pageNum = 1;
                            // sendEmptyMessage only queues the message, so handleMessage runs
                            // after this method has called initView, when listView and adapter
                            // exist.
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        //从网络刷新时pageNum要从1开始
                        pageNum = 1;
                        getData(1);
                    }
                } else {
                    //从网络刷新时pageNum要从1开始
                    pageNum = 1;
                    getData(1);
                }
            } else {
                listTemp = LitePal.where("t = ?", "campAll")
                        .limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    // Offline, the cached rows count as page 1, so the first load-more asks for page 2.
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }
        // A View can have only one parent, so the kept view is detached from its old container
        // before it is returned again for a recreated fragment view.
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
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //清除list里面的数据才不会有重复
                list.clear();
                listTemp.clear();
                // The cached rows are deleted too, so onCreateView will not reuse them after this
                // refresh.
                LitePal.deleteAll(News.class, "t = ?", "campAll");
                adapter.notifyDataSetChanged();
                //从网络刷新时pageNum要从1开始
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // If this request fails, onFailure steps the page back, e.g. 3 returns to 2, so
                // the next load-more asks for page 3 again.
                pageNum = pageNum + 1;
                getData(pageNum);
            }
        });
    }

    private void getData(final int pagenum) {
        String url;
        // Any pagenum of 1 or less asks for page 1.
        if (pagenum > 1) {
            url = "http://www.camp-news.example/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=" + pagenum;
        } else {
            url = "http://www.camp-news.example/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onError(Response response) {
                // An error response takes the same path as a transport failure.
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the handler because the list views are touched; the page is
                        // never stepped below 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                //请求失败
                mLoadingFramelayout.showLoadFailed();
                // Tapping reload restarts from page 1.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        //从网络刷新时pageNum要从1开始
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // This checks the pagenum argument, so the tag follows the page this reply
                    // answers, not whatever page is current when it arrives.
                    List<News> parsed;
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "campAll");
                    } else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                //显示内容View
                listView.setVisibility(View.VISIBLE);
                // With transcript mode disabled, the list does not jump to the bottom when rows
                // are appended.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // Appends rather than replaces, so load-more adds rows below the ones shown; every
                // refresh path clears list first.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };
}
