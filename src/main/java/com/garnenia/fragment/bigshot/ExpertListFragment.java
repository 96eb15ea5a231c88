/*
 * Shows a paged list of experts from catid 1 in a pull-to-refresh list view. onCreateView checks
 * the network, requests page 1 and then builds the views. Each parsed page goes into
 * fetchedExperts and the handler appends it to experts on its looper. The page field is shared by
 * refresh, load-more and reload, and a failed request rolls it back and shows the LoadingView's
 * failure state. A row tap opens the expert's detail page.
 */
package com.garnenia.fragment.bigshot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.model.Expert;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.LoadingView;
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

public class ExpertListFragment extends Fragment {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private List<Expert> experts;
    /**
     * Only the most recent page. A successful response replaces it and refresh clears it.
     */
    private List<Expert> fetchedExperts;
    private LoadingView stateLayout;
    private int page = 1;//页面标记
    private ExpertAdapter adapter;


    //通过handler将数据加载到页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stateLayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // An empty page means there are no more rows. Load-more is marked as exhausted and
                // nothing is appended.
                if (fetchedExperts.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    experts.addAll(fetchedExperts);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateLayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_all);
        //获取数据

        experts = new ArrayList<Expert>();
        fetchedExperts = new ArrayList<Expert>();
        // With no network, no request is made and only a long toast is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            page = 1;
            loadExperts(page);
        } else {
            Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
        }
        initViews(stateLayout);
        return stateLayout;
    }


    //加载达人列表
    private void loadExperts(int page) {
        String url;
        if (page > 1) {
            // Any page of 1 or less requests page 1. For example, page -1 gives "&page=1" and page
            // 2 gives "&page=2".
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_daren&catid=1&page=" + page;
        } else {
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_daren&catid=1&page=" + 1;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onError(Response response) {
                // An HTTP error response is treated as a failure with no request.
                onFailure(null, null);
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is held at 1 or more. A failed page 2 sets it back to 1.
                        if (ExpertListFragment.this.page > 1) {
                            ExpertListFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // Each failure shows the failure view and replaces the reload listener.
                stateLayout.showLoadFailed();
                stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateLayout.showLoading();
                        // A reload requests page 1 again without clearing the rows already shown.
                        ExpertListFragment.this.page = 1;
                        loadExperts(ExpertListFragment.this.page);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                // A read or parse error shows the failure view and ends the indicators.
                try {
                    String responseData = response.body().string();
                    List<Expert> parsed = DataParser.parseExperts(responseData,"");
                    // A null parse result is handled as a failure, so no message is sent.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // The batch is swapped in before the message, so handleMessage appends this
                    // response's rows.
                    fetchedExperts = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }
        });
    }


    //初始化组件
    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more never triggers automatically at the end of the list, only on an explicit
        // pull-up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both lists are emptied and redrawn before page 1 is requested, so the refreshed
                // page replaces rather than extends the list.
                experts.clear();
                fetchedExperts.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadExperts(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Increments before the request, so the first load-more asks for page 2. A failed
                // page is rolled back, so the next load-more asks for it again.
                page++;
                loadExperts(page);
            }
        });
        listView = (ListView) view.findViewById(R.id.list_all);
        adapter = new ExpertAdapter(experts, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Uses the adapter-reported row id, cast to int, as the index argument, together
                // with the experts list.
                WebViewLauncher.openExpertDetail((int) l, experts, getActivity());
            }
        });
    }


}
