/*
 * Shows a paged list of news entries for one category, fetched over HTTP GET, and opens a tapped
 * entry in WebViewActivity. onCreateView wraps the layout in a LoadingView and initView wires the
 * XListView, adapter and shared list. onActivityCreated then requests page 1. getData sends the
 * request, and onSuccess appends parsed rows and posts message 1 to handler to redraw the list and
 * stop both pull indicators. Refresh resets pageNum to 1 and load-more raises it. A failed request
 * above page 1 lowers it, and reload empties the list before fetching page 1.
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
 * 营地首页-资讯列表**国内营地**
 */
public class Fragment_main_camp_internal extends Fragment {

    private XListView listView;
    /**
     * Data for the adapter, one map per news entry. Since the adapter wraps this object, every
     * change is made in place and followed by notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list;
    private RecommendedAdapter adapter;
    /**
     * The last page requested. Load-more adds one and a failure above page 1 takes one away.
     * Refresh and reload set it to 1.
     */
    private int pageNum = 1;

    private LoadingView mLoadingFramelayout;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resetting pageNum keeps a recreated view in step with the new empty list from initView.
        mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_camp_internal);
        pageNum = 1;
        initView(this.mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent after the view exists, because both callbacks use listView and
        // mLoadingFramelayout.
        getData(this.pageNum);
    }

    /**
     * 初始化组件
     */
    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_internal);
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new RecommendedAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not position, is cast to int and used as the index into list. The
                // site root is prepended to the thumb1 path to form the image URL.
                String newsUrl = list.get((int) id).get("link").toString();
                String imgUrl = "http://www.camper-portal.example/" + list.get((int) id).get("imgUrl").toString();
                String newsId = list.get((int) id).get("id").toString();
                WebViewActivity.start(getActivity(), newsId, newsUrl, imgUrl, "");
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Emptying the list and notifying first clears the screen before page 1 arrives
                // and is appended.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so onFailure can lower it. A failed page 4 leaves
                // pageNum at 3, and the next load-more asks for page 4 again.
                pageNum += 1;
                getData(pageNum);
            }
        });
    }


    /**
     * 适配器变化监听,刷新界面
     */
    Handler handler = new Handler() {
        // Bound to the looper of the thread that constructs the fragment. Message 1 is the only
        // one handled.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                // With transcript mode disabled, an appended page does not pull the list down to
                // its last row.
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
        // The parameter shadows the field. A value of 1 or less sends page=1, and 3 sends a URL
        // ending page=3.
        if (pageNum <= 1) {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=\u56fd\u5185\u8425\u5730&page=1";
        } else {
            newUrl = "http://www.camper-portal.example/?m=app&c=app_news_data&a=app_news_all&type=\u8425\u5730\u751f\u6d3b&catname=\u56fd\u5185\u8425\u5730&page=" + pageNum;
        }
        // A client with default settings is built for each call.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, newUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The field is compared, not the parameter, so pageNum never drops below 1.
                if (Fragment_main_camp_internal.this.pageNum > 1) {
                    Fragment_main_camp_internal.this.pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // The failed view stays until reload is tapped. Each failure registers a new
                // reload listener.
                mLoadingFramelayout.showLoadFailed();
                //点击LoadingFrameLayout的重试回调
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        // The list is emptied and the adapter notified before page 1 is requested
                        // again, so reload shows page 1 without older rows.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        Fragment_main_camp_internal.this.pageNum = 1;
                        getData(Fragment_main_camp_internal.this.pageNum);
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The overlay is hidden first, so it is gone even if parsing throws.
                mLoadingFramelayout.hideLoading();
                try {
                    String stringArr = arg0.result;
                    if (stringArr != null) {
                        // Needs a "data" array whose entries contain every key below. A missing
                        // key throws and ends the loop, keeping the rows already added; the
                        // catch below still sends the refresh message.
                        JSONArray jsonArr = new JSONObject(stringArr).getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // thumb1, thumb2 and thumb3 go under imgUrl, imgUrl2 and imgUrl3. The
                            // click handler reads imgUrl, link and id.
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
                        // Posted after the parse, or from the catch on a parse error. A null
                        // result posts nothing.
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
