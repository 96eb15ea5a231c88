/*
 * Shows a paged news list fetched as JSON over HTTP, with pull-to-refresh, load-more, and a retry
 * screen on failure; tapping an item opens it in a web view. The first page is requested straight
 * from initView, during onCreateView. Each response is parsed in the request callback into the
 * shared row list under the keys the click handler reads, and a handler message then redraws the
 * adapter and stops the refresh and load-more indicators. The pageNum field is the last page
 * requested: refresh and reload reset it to 1, load-more increments it, and a failure steps it
 * back.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garnenia.R;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.adapter.ECarNewsAdapter;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页加载新闻列表，点击条目打开网页
 */
public class Fragment_main_ecar_news extends Fragment {
    private Intent intent;
    private LoadingView mLoadingFramelayout;
    private ECarNewsAdapter adapter;
    private XListView listView;
    /**
     * Adapter rows; the feed's thumb is stored as imgUrl and hits as comment, beside id, title,
     * date and link.
     */
    private List<HashMap<String, Object>> list;
    /**
     * Last page requested; kept at 1 or above, since the failure path only decrements values over
     * 1.
     */
    private int pageNum = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // LoadingView inflates the layout and offers the loading, failed and reload states the
        // callbacks use; the list is found inside it.
        mLoadingFramelayout = new LoadingView(
                getActivity(), R.layout.fragment_main_ecar_news);
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_news);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new ECarNewsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's row id serves as the list index, so ids must line up with
                // positions in list.
                String url = list.get((int) id).get("link").toString();
                // Reads imgUrl, the key under which the parser stores the feed's thumb, and
                // prefixes a fixed site base URL.
                String thumb = "http://www.app-site.example/" + list.get((int) id).get("imgUrl").toString();
                String newsId = list.get((int) id).get("id").toString();
                WebViewActivity.start(getActivity(), newsId, url, thumb, "");
            }
        });
        // The first request starts only after list and adapter are created, since the callback
        // writes into both; the request is asynchronous, so the refresh listener set next is
        // already in place when it returns.
        getListData(pageNum);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Emptying and redrawing first keeps stale rows from sitting above the new page 1.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getListData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; a failure lowers it again so the same page is
                // asked for next time, e.g. 2 to 3 and back to 2.
                pageNum++;
                getListData(pageNum);
            }
        });
    }

    private void getListData(int pageNum) {
        String url;
        // The parameter shadows the field; 1 or less requests page 1, otherwise the number is
        // appended, so 3 gives page=3.
        if (pageNum <= 1) {
            url = "http://api.news-host.example/?m=app&c=app_news_data&a=app_news_list&cid=826&page=1";
        } else {
            url = "http://api.news-host.example/?m=app&c=app_news_data&a=app_news_list&cid=826&page=" + pageNum;
        }
        HttpUtils utils = new HttpUtils();
        // Connection and socket timeouts are both 2000 ms, and the cache expiry for this utility
        // is set to 10.
        utils.configTimeout(2000);
        utils.configCurrentHttpCacheExpiry(10);
        utils.configSoTimeout(2000);
        utils.configRequestRetryCount(10);// 设置重试次数
        // The callbacks run once the request finishes and change the fragment's fields, not the
        // parameter.
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Reverses the load-more increment so the failed page is requested again; page 1
                // stays at 1.
                if (Fragment_main_ecar_news.this.pageNum > 1) {
                    Fragment_main_ecar_news.this.pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                mLoadingFramelayout.showLoadFailed();
                // Reload empties the list and restarts from page 1 rather than retrying the failed
                // page.
                mLoadingFramelayout.setOnReloadListener(
                        new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.showLoading();
                                list.clear();
                                adapter.notifyDataSetChanged();
                                Fragment_main_ecar_news.this.pageNum = 1;
                                getListData(Fragment_main_ecar_news.this.pageNum);
                            }
                        });
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The overlay is hidden before parsing, so it is dismissed even if parsing throws.
                mLoadingFramelayout.hideLoading();
                try {
                    String temp = info.result;
                    if (temp != null) {
                        JSONArray jsonarray = new JSONObject(temp)
                                .getJSONArray("data");
                        // Appends articles in feed order; an empty data array adds none but still
                        // sends the redraw, leaving pageNum on that page.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray
                                    .getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", jsonobject.getString("id"));
                            // These key names must stay in step with the click handler, which
                            // reads imgUrl, link and id.
                            map.put("imgUrl", jsonobject.getString("thumb"));
                            map.put("title", jsonobject.getString("title"));
                            map.put("date", jsonobject.getString("date"));
                            map.put("comment", jsonobject.getString("hits"));
                            map.put("link", jsonobject.getString("link"));
                            list.add(map);
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // The message is sent before logging, so rows parsed before the failure are
                    // shown and the indicators stop.
                    handler.sendEmptyMessage(1);
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message 1, handled on the looper of the thread that created the fragment, makes the list
     * visible, disables transcript auto-scroll so appended pages do not jump down, redraws, and
     * stops both indicators.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }

        ;
    };
}
