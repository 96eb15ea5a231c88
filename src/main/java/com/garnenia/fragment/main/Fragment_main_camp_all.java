/*
 * Shows a paged list of news entries fetched over HTTP GET, and opens a tapped entry in
 * WebViewActivity. initView binds the XListView to an adapter over the shared list.
 * onActivityCreated then asks for page 1. getData sends each request, and onSuccess appends the
 * parsed rows and posts message 1 to handler, which redraws the list and ends the pull animations.
 * Refresh resets pageNum to 1, load-more raises it, and a failed request lowers it again.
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
 * 营地首页-资讯列表**全部**
 */
public class Fragment_main_camp_all extends Fragment {

    private XListView listView;
    /**
     * Rows shown by the adapter, one map per news entry. The adapter wraps this same object, so
     * rows are added and cleared in place.
     */
    private List<HashMap<String, Object>> list;
    private RecommendedAdapter adapter;
    /**
     * The page most recently requested. It starts at 1, rises by one per load-more, falls by one
     * when a page above 1 fails, and returns to 1 on refresh or reload.
     */
    private int pageNum = 1;

    private LoadingView mLoadingFramelayout;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view starts at page 1 with the empty list built in initView.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_camp_all);
        pageNum = 1;
        initView(this.mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request waits until the view exists, since both callbacks touch listView and
        // mLoadingFramelayout.
        getData(this.pageNum);
    }

    /**
     * 初始化组件
     */
    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new RecommendedAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, indexes list in place of position. The stored thumb1
                // path is joined to the site root to give an absolute image URL.
                String newsUrl = list.get((int) id).get("link").toString();
                String imgUrl = "http://www.camper-portal.example/" + list.get((int) id).get("imgUrl").toString();
                String newsId = list.get((int) id).get("id").toString();
                WebViewActivity.start(getActivity(),newsId, newsUrl,imgUrl,"");
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first empties the screen at once. onSuccess then appends
                // page 1 to the empty list.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // pageNum advances before the request so onFailure can undo it. If page 3 fails,
                // pageNum drops back to 2 and the next load-more asks for page 3 again.
                pageNum += 1;
                getData(pageNum);
            }
        });
    }


    /**
     * 适配器变化监听,刷新界面
     */
    Handler handler = new Handler() {
        // Handler() binds to the looper of the thread that creates the fragment. Only message 1 is
        // acted on.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                // TRANSCRIPT_MODE_DISABLED keeps the list from jumping to the bottom when a page
                // is appended.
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
    private void getData(int pageNum) {
        String newUrl = null;
        // The parameter shadows the field. getData(0) and getData(1) send the same page=1 request,
        // and getData(4) ends in page=4.
        if (pageNum <= 1) {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=&page=1";
        } else {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=&page=" + pageNum;
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, newUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // This reads the field, not the parameter. Page 1 is never lowered, so pageNum
                // stays at least 1 after any failure.
                if (Fragment_main_camp_all.this.pageNum > 1) {
                    Fragment_main_camp_all.this.pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // The failed state stays until the reload listener below runs. A new listener is
                // registered on each failure.
                mLoadingFramelayout.showLoadFailed();
                //点击LoadingFrameLayout的重试回调
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // Reload restarts at page 1 without clearing list, so page 1 rows are
                        // appended after any rows it already holds.
                        mLoadingFramelayout.showLoading();
                        Fragment_main_camp_all.this.pageNum = 1;
                        getData(Fragment_main_camp_all.this.pageNum);
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                mLoadingFramelayout.hideLoading();
                try {
                    String stringArr = arg0.result;
                    if (stringArr != null) {
                        // The response must be an object with a "data" array. Each entry must have
                        // every key read below, or getString throws and the loop stops. Entries
                        // already added stay in the list, and the refresh message is still posted.
                        JSONArray jsonArr = new JSONObject(stringArr).getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // thumb1 to thumb3 are stored under imgUrl, imgUrl2 and imgUrl3. The
                            // click handler reads imgUrl, link and id.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", jsonArr.getJSONObject(i).getString("id"));
                            map.put("title", jsonArr.getJSONObject(i).getString("title"));
                            map.put("imgUrl",jsonArr.getJSONObject(i).getString("thumb1"));
                            map.put("imgUrl2",jsonArr.getJSONObject(i).getString("thumb2"));
                            map.put("imgUrl3",jsonArr.getJSONObject(i).getString("thumb3"));
                            map.put("link", jsonArr.getJSONObject(i).getString("link"));
                            map.put("hits",jsonArr.getJSONObject(i).getString("hits"));
                            map.put("date",jsonArr.getJSONObject(i).getString("date"));
                            map.put("type",jsonArr.getJSONObject(i).getString("type"));
                            map.put("vid",jsonArr.getJSONObject(i).getString("vid"));
                            map.put("tag",jsonArr.getJSONObject(i).getString("tag"));
                            list.add(map);
                        }
                        // Posted when parsing finishes, or from the catch below when it fails. A
                        // null result adds nothing and posts nothing.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

}
