/*
 * Shows a paged, pull-to-refresh list of news items fetched as JSON over HTTP, and opens a tapped
 * item in WebViewActivity. onCreateView wraps the layout in a LoadingView, and initView wires the
 * XListView to an ECarAllAdapter over a shared list of row maps. onActivityCreated triggers the
 * first fetch. Each getData success appends parsed rows and posts message 1 to handler, which
 * redraws the list and ends any pull gesture. pageNum is reset by refresh and reload, raised by
 * load-more, and lowered after a failed fetch.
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
import android.widget.AdapterView;

import com.garnenia.R;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.adapter.ECarAllAdapter;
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
 * Unlike its category lists, the request here carries no type or category parameters, and each row
 * keeps a single thumbnail under the key thumb.
 */
public class Fragment_main_ecar_all extends Fragment {

    private XListView listView;
    /**
     * Rows for ECarAllAdapter, each a map with keys id, title, thumb, link, hits and date; it is
     * only cleared and appended to, never replaced after initView.
     */
    private List<HashMap<String, Object>> list;
    private ECarAllAdapter adapter;
    private Intent intent;
    /**
     * Last requested page, starting at 1, so load-more begins with page 2.
     */
    private int pageNum = 1;
    private LoadingView mLoadingFramelayout;
    /**
     * Case 1 is the only message handled; onSuccess sends it whether parsing completed or threw.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listView.setVisibility(View.VISIBLE);
                    // Keeps the list from scrolling itself to the bottom as appended rows arrive.
                    listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id goes to LoadingView, and initView finds list_all inside that view.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_ecar_all);
        // Paging restarts at 1 whenever a new view, and with it a new empty list, is created.
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData(pageNum);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        // This adapter takes the list first and the context second.
        adapter = new ECarAllAdapter(list, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Indexes list by the row id arg3 rather than the position arg2, so adapter ids
                // must equal list indices.
                String link = list.get((int) arg3).get("link").toString();
                // The thumb field is joined to the site base address for a full thumbnail address.
                String thumb = "http://www.app-portal.example/" + list.get((int) arg3).get("thumb").toString();
                // The article's id field is passed as the title argument.
                String title = list.get((int) arg3).get("id").toString();
                WebViewActivity.start(getActivity(), title, link,thumb, "");
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Clears and notifies before fetching page 1, so old rows never sit beside the
                // refreshed ones.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; a failure lowers it so the same page is asked for
                // again next time.
                pageNum++;
                getData(pageNum);
            }
        });
    }

    /**
     * Loads one page and appends it to list; clearing is left to the caller.
     */
    private void getData(final int page) {
        String url = null;
        // Pages of 1 or less, such as 0, all request page 1.
        if (page > 1) {
            url = "http://news.expo-site.example/?m=app&c=app_news_data&a=app_news_all&page=" + page;
        } else {
            url = "http://news.expo-site.example/?m=app&c=app_news_data&a=app_news_all&page=1";
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url
                , new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Reverses the load-more step, e.g. a failed fetch of page 2 returns
                        // pageNum to 1; page 1 stays 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        mLoadingFramelayout.showLoadFailed();
                        // Each failure installs a fresh reload listener, replacing the previous
                        // one.
                        mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.showLoading();
                                // Reload drops the loaded rows and starts again at page 1 instead
                                // of retrying the failed page.
                                list.clear();
                                adapter.notifyDataSetChanged();
                                pageNum = 1;
                                getData(pageNum);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // Hiding the loading state first means the list shows even if parsing
                        // fails.
                        mLoadingFramelayout.hideLoading();
                        try {
                            String string = arg0.result;
                            if (string != null) {
                                // Expects a top-level object with a data array; any other shape
                                // goes to the catch.
                                JSONArray jsonArray = new JSONObject(string).getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    // getString throws on a missing key, ending the loop; rows
                                    // parsed before it stay in list.
                                    map.put("id", jsonArray.getJSONObject(i).getString("id"));
                                    map.put("title", jsonArray.getJSONObject(i).getString("title"));
                                    map.put("thumb", jsonArray.getJSONObject(i).getString("thumb"));
                                    map.put("link", jsonArray.getJSONObject(i).getString("link"));
                                    map.put("hits", jsonArray.getJSONObject(i).getString("hits"));
                                    map.put("date", jsonArray.getJSONObject(i).getString("date"));
                                    list.add(map);
                                }
                                // Sent only for a non-null result.
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Still signals the handler so partial rows appear and the pull
                            // indicators stop.
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }
}
