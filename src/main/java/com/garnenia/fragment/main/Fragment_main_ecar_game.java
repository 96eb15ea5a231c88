/*
 * Shows a paged list of articles fetched as JSON over HTTP, with pull-to-refresh, load-more, and a
 * retry screen on failure; a tapped row opens in a web view. The list and adapter are set up in
 * onCreateView, and the first request goes out in onActivityCreated. The request callback parses
 * each page into the shared row list, then posts a message whose handler redraws the adapter and
 * stops the list's indicators. The pageNum field records the last page asked for: it goes back to
 * 1 on refresh or reload, up by one on load-more, and down by one after a failed request.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garnenia.R;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.adapter.ECarGameAdapter;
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
 * 分页加载资讯列表，点击条目打开网页
 */
public class Fragment_main_ecar_game extends Fragment {
    private Intent intent;
    private LoadingView mLoadingFramelayout;
    private ECarGameAdapter adapter;
    private XListView listView;
    /**
     * Rows shown by the adapter; each map stores id, title, thumb, link, hits and date strings,
     * and pages are appended in order.
     */
    private List<HashMap<String, Object>> list;
    /**
     * Last page requested; kept at 1 or more because the failure path only decrements values above
     * 1.
     */
    private int pageNum = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // LoadingView inflates the layout and gives the loading, failed and reload states the
        // callbacks switch to; the list is looked up within it.
        mLoadingFramelayout = new LoadingView(getActivity(),R.layout.fragment_main_ecar_game);
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is fetched only now so that initView has already made the list and
        // adapter the response fills.
        getData(pageNum);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_game);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new ECarGameAdapter(list, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list is indexed by the adapter's row id, which must match the row's position
                // in list.
                String url = list.get((int) id).get("link").toString();
                // A fixed site base URL is prefixed to the feed's thumb value.
                String thumb = "http://www.app-site.example/" + list.get((int) id).get("thumb").toString();
                String newsId = list.get((int) id).get("id").toString();
                WebViewActivity.start(getActivity(), newsId, url, thumb, "");
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and redrawn before the request, so page 1 never lands below
                // stale rows.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; onFailure lowers it again if the request fails, so
                // the next load-more asks for the same page, e.g. 5 to 6 and back to 5.
                pageNum++;
                getData(pageNum);
            }
        });
    }


    private void getData(int pageNum) {
        String url;
        // The parameter shadows the field; 1 or lower requests page 1, any larger number is
        // appended, so 2 ends the query with page=2.
        if (pageNum <= 1) {
            url = "http://api.news-host.example/?m=app&c=app_news_data&a=app_news_list&cid=2&page=1";
        } else {
            url = "http://api.news-host.example/?m=app&c=app_news_data&a=app_news_list&cid=2&page=" + pageNum;
        }
        HttpUtils utils = new HttpUtils();
        // The callbacks run when the request completes and update the fragment's fields, not the
        // parameter.
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Takes back the load-more increment so the failed page is retried later; page 1
                // stays put.
                if (Fragment_main_ecar_game.this.pageNum > 1) {
                    Fragment_main_ecar_game.this.pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                mLoadingFramelayout.showLoadFailed();
                // Reload throws away the loaded rows and restarts from page 1, not from the page
                // that failed.
                mLoadingFramelayout.setOnReloadListener(
                        new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.showLoading();
                                list.clear();
                                adapter.notifyDataSetChanged();
                                Fragment_main_ecar_game.this.pageNum = 1;
                                getData(Fragment_main_ecar_game.this.pageNum);
                            }
                        });
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The overlay is hidden before parsing, so it disappears even when parsing fails.
                mLoadingFramelayout.hideLoading();
                try {
                    String temp = info.result;
                    if (temp != null) {
                        JSONArray jsonarray = new JSONObject(temp)
                                .getJSONArray("data");
                        // Appends articles in feed order; an empty data array adds no rows but
                        // still triggers the redraw, and pageNum remains on that page.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", jsonarray.getJSONObject(i).getString("id"));
                            map.put("title", jsonarray.getJSONObject(i).getString("title"));
                            map.put("thumb", jsonarray.getJSONObject(i).getString("thumb"));
                            map.put("link", jsonarray.getJSONObject(i).getString("link"));
                            map.put("hits", jsonarray.getJSONObject(i).getString("hits"));
                            map.put("date", jsonarray.getJSONObject(i).getString("date"));
                            list.add(map);
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rows parsed before the exception, for example a missing key making getString
                    // throw, are kept, and the handler message still ends both indicators.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * For message 1, processed on the looper of the thread that created the fragment, it shows the
     * list, disables transcript auto-scroll so appended pages do not scroll to the end, redraws,
     * and stops both indicators.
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
