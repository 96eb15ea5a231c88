/*
 * Shows a paged list of news entries for one category, fetched over HTTP GET, and opens a tapped
 * entry in WebViewActivity. initView binds the XListView to an adapter over the shared list and
 * sends the page 1 request itself while onCreateView runs. getListData sends each request with a
 * client configured for short timeouts and retries. onSuccess appends the parsed rows and posts
 * message 1 to handler, which redraws the list and stops the pull indicators. Load-more raises
 * pageNum, a failed request above page 1 lowers it, and refresh or reload sets it back to 1.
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
import com.garnenia.adapter.RecommendedAdapter;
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
 * 营地首页-资讯列表**国外营地**
 */
public class Fragment_main_camp_external extends Fragment {

    private XListView listView;
    /**
     * Rows behind the adapter, one map per entry. The adapter holds this same object, so it is
     * only added to or cleared, never replaced.
     */
    private List<HashMap<String, Object>> list;
    private RecommendedAdapter adapter;
    /**
     * The page of the latest request. It is kept at 1 or above, because onFailure lowers it only
     * when it is above 1.
     */
    private int pageNum = 1;

    private LoadingView mLoadingFramelayout;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is rebuilt with pageNum at 1 and a new empty list, so a recreated view starts
        // from the first page.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_camp_external);
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    /**
     * 初始化组件
     */
    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_external);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new RecommendedAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id, cast to int, is the index into list. The thumb1 path is
                // prefixed with the site root to give a full image URL.
                String newsUrl = list.get((int) id).get("link").toString();
                String imgUrl = "http://www.camper-portal.example/" + list.get((int) id).get("imgUrl").toString();
                String newsId = list.get((int) id).get("id").toString();
                WebViewActivity.start(getActivity(), newsId, newsUrl, imgUrl, "");
            }
        });

        // The page 1 request is sent once listView and the adapter are assigned.
        // mLoadingFramelayout was set before initView, so both callbacks can use it.
        getListData(pageNum);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The screen empties first, then the page 1 rows are appended into the same list
                // by onSuccess.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getListData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // The raised number is kept even before the reply. If page 2 fails, onFailure puts
                // pageNum back to 1, so the next load-more retries page 2.
                pageNum += 1;
                getListData(pageNum);
            }
        });
    }


    /**
     * 适配器变化监听,刷新界面
     */
    Handler handler = new Handler() {
        // Created with the fragment, this handler runs on that thread's looper. It ignores every
        // message code except 1.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                // Disabling transcript mode stops the list from scrolling to its end when new rows
                // are appended.
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };


    /**
     * 获取数据
     */
    private void getListData(int pageNum) {
        String newUrl = null;
        // The parameter hides the field. Values of 1 or less give the fixed page=1 URL, and 5
        // gives a URL ending page=5.
        if (pageNum <= 1) {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=\u56fd\u5916\u8425\u5730&page=1";
        } else {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=\u56fd\u5916\u8425\u5730&page=" + pageNum;
        }
        // Each call builds and configures its own client, so these settings cover only this
        // request.
        HttpUtils http = new HttpUtils();
        http.configTimeout(2 * 1000);//设置连接超时时长
        http.configCurrentHttpCacheExpiry(10);//设置缓存时间
        http.configSoTimeout(2 * 1000);//设置读取时长
        http.configRequestRetryCount(10);//设置重试次数

        http.send(HttpRequest.HttpMethod.GET, newUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The field is checked here, not the parameter. With pageNum at 1 nothing changes.
                if (Fragment_main_camp_external.this.pageNum > 1) {
                    Fragment_main_camp_external.this.pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // The failure view stays until the user taps reload, and each failure registers a
                // fresh reload listener.
                mLoadingFramelayout.showLoadFailed();
                //点击LoadingFrameLayout的重试回调
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // Reload returns to page 1 but leaves list as it is, so the new rows
                        // follow any that are already shown.
                        mLoadingFramelayout.showLoading();
                        Fragment_main_camp_external.this.pageNum = 1;
                        getListData(Fragment_main_camp_external.this.pageNum);
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The overlay is hidden before parsing starts, so it is also gone when the parse
                // throws.
                mLoadingFramelayout.hideLoading();
                try {
                    String stringArr = arg0.result;
                    if (stringArr != null) {
                        // The response must hold a "data" array whose entries have every key read
                        // below. A missing key throws and stops the loop; the catch block then
                        // sends the refresh message, so rows already added are shown.
                        JSONArray jsonArr = new JSONObject(stringArr).getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // The three thumbnails are stored as imgUrl, imgUrl2 and imgUrl3. The
                            // click handler reads imgUrl, link and id from these maps.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", jsonArr.getJSONObject(i).getString("id"));
                            map.put("title", jsonArr.getJSONObject(i).getString("title"));
                            map.put("imgUrl", jsonArr.getJSONObject(i).getString("thumb1"));
                            map.put("imgUrl2", jsonArr.getJSONObject(i).getString("thumb2"));
                            map.put("imgUrl3", jsonArr.getJSONObject(i).getString("thumb3"));
                            map.put("link", jsonArr.getJSONObject(i).getString("link"));
                            map.put("hits", jsonArr.getJSONObject(i).getString("hits"));
                            map.put("date", jsonArr.getJSONObject(i).getString("date"));
                            map.put("type", jsonArr.getJSONObject(i).getString("type"));
                            map.put("vid", jsonArr.getJSONObject(i).getString("vid"));
                            map.put("tag", jsonArr.getJSONObject(i).getString("tag"));
                            list.add(map);
                        }
                        // Sent after a full parse, or from the catch block. A null result posts nothing.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // In this catch the refresh message is sent before logging, so the list
                    // updates and both pull indicators stop.
                    handler.sendEmptyMessage(1);
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

}
