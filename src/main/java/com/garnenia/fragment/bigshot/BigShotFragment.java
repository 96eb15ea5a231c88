/*
 * Shows a paged list of experts fetched over HTTP, with pull-to-refresh, load-more and a row of
 * topic tags that open BigShotActivity. onCreateView builds the LoadingView once, starts the first
 * loadPage when a network is available, and wires the views in initView; later calls reuse and
 * detach that same view. loadPage puts each parsed page into pageExperts and messages the Handler,
 * which appends it to experts, the list given to the adapter, and stops the refresh spinners. The
 * page field is shared by the refresh, load-more and reload paths, and a failure steps it back so
 * the same page is asked for again.
 */
package com.garnenia.fragment.bigshot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.model.Expert;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.TextViewFactory;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.ExpertAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * bigShot fragment
 */

public class BigShotFragment extends Fragment {
    private LoadingView loadingView;
    private SmartRefreshLayout refreshLayout;
    private ListView expertListView;
    private LinearLayout topicLayout;
    private FlowLayout hotTagLayout;
    private ExpertAdapter expertAdapter;
    /**
     * Every row handed to the adapter; after creation the code only clears it and appends to it,
     * never reassigns it.
     */
    private List<Expert> experts;
    /**
     * The page most recently parsed by loadPage; it is written in the HTTP callback and read by
     * the Handler when message 1 arrives.
     */
    private List<Expert> pageExperts;

    private String[] topics = {"达人资讯", "达人视频", "达人秀"};
    /**
     * 1-based number of the last requested page; failures lower it only when it is above 1, so it
     * stays at 1 or more.
     */
    private int page;
    private String currentTopic = null;
    private Intent intent;

    public BigShotFragment() {
        this.page = 1;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; message 1 means a page
     * arrived and message 2 means the request failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingView.hideLoading();
                topicLayout.setVisibility(View.VISIBLE);
                expertListView.setVisibility(View.VISIBLE);
                expertListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty page marks the end of the list: the footer stops offering load-more and
                // experts is left as it is, e.g. an empty page 4 keeps the rows of pages 1 to 3.
                if (pageExperts.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    experts.addAll(pageExperts);
                }
                // Both spinners are finished whatever started the load, since the same message
                // serves the first load, refresh and load-more.
                expertAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            } else if (msg.what == 2) {
                // A failed reply ends both spinners here, on the main thread; onFailure has shown
                // the failure view.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }
    };

    /**
     * Requests one page and reports through the callback without touching the page field; any
     * value of 1 or less is sent as page 1, e.g. 0 gives page=1 and 3 gives page=3.
     */
    private void loadPage(int page) {
        String url = "https://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_daren&catid=1&page=";
        if (page > 1) {
            url = url + page;
        } else {
            url = url + "1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response res) {
                try {
                    String dataStr = res.body().string();
                    // This replaces pageExperts before the Handler reads it; a parse exception or
                    // malformed data sends the failure message instead.
                    List<Expert> parsed = DataParser.parseExperts(dataStr,"");
                    if (parsed == null) {
                        onFailure(res.request(), null);
                        return;
                    }
                    pageExperts = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(res.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Page 1 is left as it is, so the number never drops to 0.
                if (BigShotFragment.this.page > 1) {
                    BigShotFragment.this.page--;
                }
                loadingView.showLoadFailed();
                // The failure view and its reload listener are set again on each failure; reload
                // empties experts and starts over from page 1 with the loading state shown.
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingView.showLoading();
                        experts.clear();
                        expertAdapter.notifyDataSetChanged();
                        BigShotFragment.this.page = 1;
                        loadPage(BigShotFragment.this.page);
                    }
                });
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(Response response) {
                // A non-success reply goes down the same path as a network failure, with no
                // exception to pass on.
                onFailure(response.request(), null);
            }
        });
    }

    /**
     * Expects experts to exist already, because the adapter is constructed over that list.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more starts only when the user pulls up the footer, not when the list is scrolled
        // to its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both lists are emptied before the request, so the Handler's addAll starts from
                // an empty list.
                experts.clear();
                pageExperts.clear();
                expertAdapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request; a failed load lowers it again, so
                // the next load-more asks for the same page.
                page = page + 1;
                loadPage(page);
            }
        });

        expertListView = view.findViewById(R.id.list_bigshot);
        topicLayout = view.findViewById(R.id.lay_topic);
        hotTagLayout = view.findViewById(R.id.layout_hot);

        expertAdapter = new ExpertAdapter(experts, getActivity());
        expertListView.setAdapter(expertAdapter);
        expertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, cast to int, together with the whole experts list.
                WebViewLauncher.openExpertDetail((int)id,experts,getActivity());
            }
        });

        // One tag per entry in topics, three here; each opens BigShotActivity with type "main" and
        // the tag's text as topic, and keeps its index as the view tag.
        for (int i = 0; i < this.topics.length; ++i) {
            final TextView tagView = TextViewFactory.createWideTextView(getActivity(),this.topics[i]);
            tagView.setTextColor(getResources().getColorStateList(R.color.black));
            tagView.setBackgroundResource(R.drawable.rounded_edittext);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(getActivity(),BigShotActivity.class);
                    intent.putExtra("type","main");
                    intent.putExtra("topic",tagView.getText().toString());
                    startActivity(intent);
                }
            });
            tagView.setTag(Integer.valueOf(i));
            tagView.setClickable(true);
            hotTagLayout.addView(tagView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view and both lists are created only once per fragment instance, so a second
        // onCreateView reuses the loaded rows instead of requesting them again.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_main_bigshot);
            experts = new ArrayList<>();
            pageExperts = new ArrayList<>();
            // With no network, no request is sent; the toast is shown and the lists stay empty.
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (hasNetwork) {
                page = 1;
                loadPage(page);
            } else {
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }
            initView(loadingView);
        }

        // The reused view may still sit in the container it was given last time; it is detached
        // first because Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }

        return loadingView;
    }
}
