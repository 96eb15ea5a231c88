/*
 * Shows a paged list of Follow records for one user, fetched from the server with type=2, inside a
 * pull-to-refresh layout that is wrapped by a LoadingView. onResume, refresh and load-more each
 * set pageIndex and call loadPage. The HTTP callback stores the parsed page in fetchedList and
 * posts message 1. The handler for message 1 appends that page to followList, the list the adapter
 * shares, and switches between the list and the empty notice. Failures roll pageIndex back and
 * show the LoadingView's failure screen with a reload action, while a removal reported by the
 * adapter goes through removeFan, which stores updated counters and posts message 2 to reload from
 * page 1.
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
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.FollowAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FanListFragment extends Fragment {

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private FollowAdapter adapter;

    /**
     * Holds every row shown so far and is the very instance the adapter reads, so it is cleared
     * and appended to but never reassigned.
     */
    private List<Follow> followList;
    /**
     * Holds only the newest fetched page; onSuccess replaces the reference with the parsed list,
     * and message 1 copies its items into followList.
     */
    private List<Follow> fetchedList;
    private TextView noticeText;

    private LoadingView loadingView;

    /* 记录当前页码 */
    private int pageIndex = 1;
    private String userId;
    private String type;

    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that creates the
     * fragment; message 1 merges a fetched page and message 2 reloads after a removal.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();

                    // Nothing was fetched and nothing is shown yet, so the whole list area is
                    // hidden and the notice text takes its place.
                    if (fetchedList.size() == 0 && followList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无相关信息");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // An empty page arriving after earlier pages marks the end, so the footer
                        // is told there is no more data; for example, page 4 returns zero items
                        // while 30 rows are already shown.
                        if (fetchedList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            followList.addAll(fetchedList);
                        }

                        adapter.notifyDataSetChanged();

                        // Ends whichever of the refresh or load-more animations started this load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
                case 2:
                    // Sent after a successful removal. Clearing both lists before reloading page 1
                    // stops message 1 from appending page 1 below the old rows.
                    followList.clear();
                    fetchedList.clear();
                    adapter.notifyDataSetChanged();

                    pageIndex = 1;
                    loadPage(pageIndex);
                    break;
            }
        }
    };

    /**
     * Builds the page URL and requests it. A startId of 1 or less asks for page=1, so 0 gives
     * page=1 and 3 gives page=3.
     */
    private void loadPage(int startId) {
        String url = null;
        if (startId > 1) {
            url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_guanzhu&uid=" + userId + "&type=2&page=" + startId;
        } else {
            url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_guanzhu&uid=" + userId + "&type=2&page=1";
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
                            String res = response.body().string();
                            // A null parse result is handled as a failed request rather than an
                            // empty page, so it never reaches the empty notice.
                            List<Follow> parsed = DataParser.parseFollows(res);
                            if (parsed == null) {
                                onFailure(null, null);
                                return;
                            }
                            // Assigned before the message is posted so that the handler reads this
                            // page.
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
                        // Undoes the increment made by load-more. A failed page 3 leaves pageIndex
                        // at 2, so the next load-more asks for 3 again; page 1 is never taken
                        // below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Passing false ends both animations as unsuccessful, and the failure
                        // screen then offers a reload that starts again from page 1.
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
        // The header and footer finish animations last 50 and 0 ms, so the list updates almost at
        // once when a load ends.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing must happen before loadPage, because message 1 appends and stale rows
                // would otherwise stay above the new page 1.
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
                // The page advances before the request, and onFailure steps it back if the request
                // fails.
                pageIndex++;
                loadPage(pageIndex);
            }
        });

        noticeText = (TextView) view.findViewById(R.id.txt_notice);
        listView = (ListView) view.findViewById(R.id.list_follow);
        // The adapter receives the userId and reports removals through OnRemoveListener, which
        // passes the id on to removeFan.
        adapter = new FollowAdapter(followList, getActivity(), userId);
        listView.setAdapter(adapter);
        adapter.setOnRemoveListener(new FollowAdapter.OnRemoveListener() {

            @Override
            public void onRemove(String followId) {
                removeFan(followId);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes followList directly, since no header views are added to this
                // ListView here.
                CelebrityActivity.start(
                        getActivity(),
                        followList.get(position).getDk_id(),
                        followList.get(position).getFollowId());
            }
        });
    }


    /**
     * Asks the server to delete the entry with the given id. On success it refreshes three stored
     * counters and posts message 2 so that the list reloads.
     */
    public void removeFan(String fanId) {
        String url = "https://www.app-service.example//?m=app&c=app_my_data&a=app_fensi_del&id=" + fanId;

        HttpClient
                .getInstance()
                .get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String res = response.body().string();
                            JSONObject jsonObject = new JSONObject(res);

                            // The counter updates sit in their own try, so a missing data object
                            // or key only prints the error and the reload still happens.
                            try {
                                JSONObject dataItem = jsonObject.getJSONObject("data");
                                // Each counter is removed and then written back as the trimmed
                                // string form of its JSON value.
                                SharedPrefsUtil.remove(getActivity(), "dz_num");
                                SharedPrefsUtil.put(getActivity(), "dz_num", dataItem.get("dz_num").toString().trim());

                                SharedPrefsUtil.remove(getActivity(), "gz_num");
                                SharedPrefsUtil.put(getActivity(), "gz_num", dataItem.get("gz_num").toString().trim());

                                SharedPrefsUtil.remove(getActivity(), "fs_num");
                                SharedPrefsUtil.put(getActivity(), "fs_num", dataItem.get("fs_num").toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached only when the body can be read and parsed as JSON; otherwise
                            // the outer catch ends the callback without a reload.
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {

                        }
                    }

                    // A server error or failed request on removal leaves both the list and the
                    // stored counters as they were.
                    @Override
                    public void onError(Response response) {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LoadingView inflates the layout and is itself the fragment's root view, so initViews
        // looks up the child views inside it.
        loadingView = new LoadingView(getActivity(), R.layout.fragment_mine_follow);

        // getArguments must be set before the view is created, since both reads dereference it.
        type = getArguments().getString("type");
        userId = getArguments().getString("userId");


        // Both lists must exist before initViews, because the adapter is constructed over
        // followList.
        followList = new ArrayList<Follow>();
        fetchedList = new ArrayList<Follow>();

        initViews(loadingView);
        return loadingView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including the first one after onCreateView, reloads from page 1. The
        // initial fetch therefore happens here, and coming back to the fragment discards earlier
        // pages.
        followList.clear();
        fetchedList.clear();
        adapter.notifyDataSetChanged();

        pageIndex = 1;
        loadPage(pageIndex);
    }
}
