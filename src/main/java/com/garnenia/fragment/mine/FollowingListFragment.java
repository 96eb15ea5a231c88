/*
 * Shows a paged list of Follow records for one user, fetched with type=1, in a pull-to-refresh
 * layout inside a LoadingView. onResume, refresh and load-more set pageIndex and call loadPage. A
 * successful callback stores the parsed page in fetchedList and posts message 1, whose handler
 * appends it to followList, the list the adapter reads, and switches between the list and the
 * empty notice. Failures roll pageIndex back and show the LoadingView's reload screen, and tapping
 * a row opens CelebrityActivity for that entry.
 */
package com.garnenia.fragment.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.CelebrityActivity;
import com.garnenia.model.Follow;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.FollowingAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

public class FollowingListFragment extends Fragment {

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private FollowingAdapter adapter;

    /**
     * Shared with the adapter as the same instance, so its contents change but the reference never
     * does.
     */
    private List<Follow> followList;
    /**
     * Replaced by each parsed page; message 1 reads it and copies its items into followList.
     */
    private List<Follow> fetchedList;
    private TextView noticeText;
    private String type;

    private LoadingView loadingView;

    /* 记录当前页码 */
    private int pageIndex = 1;
    private String userId;

    /**
     * Uses the Looper of the thread that constructs the fragment; only message 1, sent after a
     * successful page fetch, is handled.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();

                    // With no new items and no existing rows, the list is hidden and the notice
                    // text is shown instead.
                    if (fetchedList.size() == 0 && followList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无相关信息");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty page after a non-empty list ends paging: the footer stops
                        // offering more, and nothing is appended.
                        if (fetchedList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            followList.addAll(fetchedList);
                        }

                        adapter.notifyDataSetChanged();

                        // Stops whichever animation, refresh or load-more, triggered this load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
            }
        }
    };

    /**
     * Requests one page of the list. Values of startId up to 1 map to page=1; for example, startId
     * 2 requests page=2.
     */
    private void loadPage(int startId) {
        String url = null;
        if (startId > 1) {
            url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_guanzhu&uid=" + userId + "&type=1&page=" + startId;
        } else {
            url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_guanzhu&uid=" + userId + "&type=1&page=1";
        }

        HttpClient
                .getInstance()
                .get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // A failed read or parse goes to onFailure, which shows the failure
                            // view and finishes a pending refresh or load-more animation.
                            String res = response.body().string();
                            List<Follow> parsed = DataParser.parseFollows(res);
                            // A parser returning null counts as a failure, not as an empty result.
                            if (parsed == null) {
                                onFailure(null, null);
                                return;
                            }
                            // Set before posting so that the handler sees this page when it runs.
                            fetchedList = parsed;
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
                        // A failed page 2 brings pageIndex back to 1, so the next load-more
                        // retries page 2; it never drops below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // False marks both animations as failed, and the reload screen that
                        // follows restarts from page 1.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        loadingView.showLoadFailed();
                        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                loadingView.showLoading();
                                pageIndex = 1;
                                loadPage(pageIndex);
                            }
                        });
                    }
                });
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The 50 ms header and 0 ms footer finish durations keep the pause after a load short.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both lists are emptied first because message 1 only ever appends to followList.
                followList.clear();
                fetchedList.clear();
                adapter.notifyDataSetChanged();

                pageIndex = 1;
                loadPage(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number rises before the request and goes back down if it fails.
                pageIndex++;
                loadPage(pageIndex);
            }
        });

        noticeText = (TextView) view.findViewById(R.id.txt_notice);
        listView = (ListView) view.findViewById(R.id.list_follow);
        // The adapter is built over followList, so the appends in message 1 followed by
        // notifyDataSetChanged are what update the rows.
        adapter = new FollowingAdapter(followList, getActivity(), userId);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry by position from followList, which matches the rows,
                // since no header views are added here.
                CelebrityActivity.start(
                        getActivity(),
                        followList.get(position).getDk_id(),
                        followList.get(position).getFollowId());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LoadingView is the root view returned below, and initViews finds the list, notice
        // and refresh layout inside it.
        loadingView = new LoadingView(getActivity(), R.layout.fragment_mine_follow);

        // Both arguments are read from getArguments, so the fragment must be created with a
        // Bundle.
        type = getArguments().getString("type");
        userId = getArguments().getString("userId");

        // Created before initViews so the adapter receives a non-null list to share.
        followList = new ArrayList<Follow>();
        fetchedList = new ArrayList<Follow>();

        initViews(loadingView);
        return loadingView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, the first one included, so each return to the fragment clears the
        // rows and fetches page 1 again.
        followList.clear();
        fetchedList.clear();
        adapter.notifyDataSetChanged();

        pageIndex = 1;
        loadPage(pageIndex);
    }
}
