/*
 * Shows a paged video list above a row of topic chips, using cached first-page rows when they are
 * fresh enough. onCreateView builds the view once per fragment instance. It reads up to 8 rows
 * tagged "video": stale, undated or missing rows lead to a fetch of page 1, while fresh rows are
 * shown directly. getData parses each page into listTemp, and the handler appends it to list on
 * the main looper. Pull-to-refresh empties list and the cached rows before reloading page 1, and
 * load-more raises pageNum before the request and lowers it again on failure. Each chip opens
 * VideoActivity with its own label.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.VideoActivity;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.TextViewFactory;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 视频
 */
public class Fragment_main_video extends Fragment {

    /**
     * NewsAdapter holds this same instance, so it is only cleared or appended to in place.
     */
    private List<News> list;// 视频列表
    /**
     * Latest batch from the cache or a parsed page, waiting for the handler.
     */
    private List<News> listTemp;
    private XListView listView;
    private NewsAdapter adapter;

    private LinearLayout lay_topic;
    private FlowLayout layout_hot;

    private LoadingView mLoadingFramelayout;

    private int pageNum = 1;

    /**
     * Chip labels, built in this order by initView. The label text itself is what
     * VideoActivity.start receives.
     */
    private String[] navStr = {"全部", "新车推荐", "评测导购", "自驾生活", "房车课堂", "人物访谈"};

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and loads data. Later calls return the existing view
        // unchanged.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_video);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // At most 8 cached rows tagged "video" are read; the first row's simpleDate
                // decides whether they are still used.
                listTemp = LitePal.where("t = ?", "video").limit(8).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // A value above 3 from getHour deletes the cached video rows and fetches
                        // page 1. A smaller value shows the cached rows.
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "video");
                            pageNum = 1;
                            getData(pageNum);
                        } else {
                            pageNum = 1;
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // A first row without a date cannot be aged, so page 1 is fetched as if
                        // the cache were empty.
                        pageNum = 1;
                        getData(pageNum);
                    }
                } else {
                    pageNum = 1;
                    getData(pageNum);
                }
            } else {
                listTemp = LitePal.where("t = ?", "video").limit(8).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    // Offline with no cached rows, only a toast appears and no request is made.
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }

        // Detaches the reused view from any earlier container; Android rejects adding a view that
        // still has a parent.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_video);
        lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
        layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
        listView.setPullLoadEnable(true);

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
                // Clears both lists and the cached video rows, and redraws the empty list, before
                // page 1 is requested.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "video");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, and lowered again if the load-more fails.
                pageNum++;
                getData(pageNum);
            }
        });

        // Adds one chip per navStr entry to the flow layout, each opening VideoActivity with its
        // own text.
        for (int i = 0; i < navStr.length; i++) {
            final TextView tv = TextViewFactory.createWideTextView(getActivity(), navStr[i]);
            tv.setTextColor(getResources().getColorStateList(R.color.black));
            tv.setBackgroundResource(R.drawable.rounded_edittext);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoActivity.start(getActivity(), tv.getText().toString());
                }
            });
            // Stores the chip's index in navStr; nothing in this class reads it back.
            tv.setTag(i);
            tv.setClickable(true);
            layout_hot.addView(tv);
        }
    }

    /*
     * 加载数据
     *
     * */
    private void getData(final int pagenum) {
        String url;
        // Here the test uses the pagenum argument, the same value that goes into the URL.
        if (pagenum > 1) {
            url = "http://www.app-portal.example/?m=app&c=app_video&a=app_video_list&catname=&page=" + pagenum;
        } else {
            url = "http://www.app-portal.example/?m=app&c=app_video&a=app_video_list&catname=&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    List<News> parsed;
                    // Only page 1 is parsed with the "video" tag, the t value the cache reads and
                    // deletes filter on.
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(json, "video");
                    } else {
                        parsed = Utility.handleNewsResponse(json, "");
                    }
                    // A null parse result is routed to onFailure, so the page rollback and failed
                    // view apply.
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

            @Override
            public void onError(Response response) {
                onFailure(null, null);
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from onLoadMore without going below 1. For example,
                        // a failed request for page 2 leaves pageNum at 1, so the next load-more
                        // asks for page 2 again.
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
                        // 转菊花
                        mLoadingFramelayout.showLoading();
                        // Reload restarts at page 1 with an empty list but leaves the cached rows
                        // in place, unlike refresh.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }
        });
    }

    /**
     * 加入数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                // The topic row stays hidden until the first batch arrives, then is shown with the
                // list.
                lay_topic.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

                // Disabling transcript mode keeps the list from jumping to the bottom when a page
                // is appended.
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

}
