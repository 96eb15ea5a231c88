/*
 * Shows a pageable list of self-drive guide news entries, with page 1 cached through LitePal.
 * onCreateView builds the view once and decides whether to show cached rows or fetch page 1 with
 * getListData. Network callbacks store parsed results in listTemp and send message 1, and the
 * handler appends them to list on the main thread. Pull-to-refresh resets to page 1, and load-more
 * advances pageNum, which onFailure rolls back when a request fails.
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

public class Fragment_route_method extends Fragment {
    private List<News> list;
    private List<News> listTemp; // 网络获得的新闻数据
    private XListView listView;
    private Intent intent;
    /**
     * The last page requested. It is reset to 1 on refresh, cache expiry and reload, and lowered
     * by onFailure after a failed load-more.
     */
    private int pageNum = 1;
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the data are created only on the first call. Later calls return the same
        // view with its list intact.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_route_method);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Reads at most the first 10 cached rows stored with the "routeMethod" value.
                listTemp = LitePal.where("t = ?", "routeMethod").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    // 判断时间
                    if (listTemp.get(0).getSimpleDate() != null) {
                        long diff = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        // If getHour reports more than 3 for the first cached row's date, the
                        // cache is deleted and page 1 is fetched. A row with no date is also
                        // refetched.
                        if (diff > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "routeMethod");
                            pageNum = 1;
                            getListData(pageNum);
                        } else {
                            pageNum = 1;
                            // Only queues the message. It is handled on the main thread after
                            // initView below has created listView and the adapter.
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        pageNum = 1;
                        getListData(pageNum);
                    }
                } else {
                    pageNum = 1;
                    getListData(pageNum);
                }
            } else {
                listTemp = LitePal.where("t = ?", "routeMethod").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }
        // Detaches the reused view from its previous container so it can be returned and attached
        // again.
        ViewGroup mViewGroup = (ViewGroup) mLoadingFramelayout.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(mLoadingFramelayout);
        }

        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_method);
        listView.setPullLoadEnable(true);
        // 数据绑定
        adapter = new NewsAdapter(getActivity(), list);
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
                // Clears the displayed rows and the cached rows before fetching page 1, so the new
                // reply replaces the cache rather than adding to it.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeMethod");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getListData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request and is moved back if the request
                // fails.
                pageNum++;
                getListData(pageNum);
            }
        });
    }

    private void getListData(final int pagenum) {
        // 根据页码拼接请求地址
        String url = null;
        // Any pagenum of 1 or below requests page 1. Larger values are sent as the page parameter.
        if (pagenum > 1) {
            url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=自驾攻略&page=" + pagenum;
        } else {
            url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=自驾攻略&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // This checks the pagenum argument. Only the reply to page 1 is stored under
                    // "routeMethod", and later pages use an empty tag.
                    List<News> parsed;
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "routeMethod");
                    } else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    // A null parse result is treated like a network failure, so the spinners stop
                    // and the retry screen appears.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    // Results are handed to the UI thread through the handler. Read and parse
                    // errors go to onFailure.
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
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This undoes the increment made in onLoadMore. For example, if page 4
                        // fails, pageNum returns to 3 so the next load-more asks for 4 again. Page
                        // 1 is never lowered.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                // Reloading restarts from page 1.
                mLoadingFramelayout.showLoadFailed();
                // The reload listener is installed again on every failure. It shows the loading
                // state and fetches page 1.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        pageNum = 1;
                        getListData(pageNum);
                    }
                });
            }
        });
    }

    private NewsAdapter adapter;
    // 添加Handler对象
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    listView.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                    // New rows are appended to whatever is already shown. Every page-1 path clears
                    // list beforehand, so pages add up in order.
                    list.addAll(listTemp);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };
}
