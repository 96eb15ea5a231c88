/*
 * Shows a paged list of News items, either the likes list or the collection list depending on the
 * type argument, backed by a LitePal cache whose rows are tagged likeVideo or collectionVideo.
 * onCreateView builds the view once, reads the user id from the stored login JSON, and shows up to
 * 10 cached rows when any exist. When the cache is empty it loads page 1 from the server, or shows
 * a toast if there is no network. Refresh deletes the cached rows for the tag and reloads page 1,
 * and load-more advances pageIndex. Each successful load stores the parsed page in fetchedList and
 * posts message 1, which appends it to videoList, the list the adapter reads.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.NewsListAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class VideoCollectionFragment extends Fragment {
    private ListView listView;
    private NewsListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * The adapter's own list instance: it is filled only by message 1 and emptied only on refresh.
     */
    private List<News> videoList;
    /**
     * Holds either the cached rows read in onCreateView or the latest parsed page; it is replaced
     * with an empty list when parsing returns null.
     */
    private List<News> fetchedList;

    private TextView noticeText;
    private String type;

    private LoadingView loadingView;

    /* 记录当前页码 */
    private int pageIndex = 1;
    /**
     * Taken from the id field of the stored login JSON, and stays null if that JSON cannot be
     * parsed.
     */
    private String userId = null;

    private String loginJson;

    /**
     * Queued on the Looper of the thread that creates the fragment; message 1 merges fetchedList
     * into videoList.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();

                    // Hides the list and shows the notice when both the new page and the shown
                    // rows are empty.
                    if (fetchedList.size() == 0 && videoList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无相关信息");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // A zero-item page after earlier rows tells the footer there is no more
                        // data; a non-empty page is appended.
                        if (fetchedList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            videoList.addAll(fetchedList);
                        }

                        adapter.notifyDataSetChanged();

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
            }
        }
    };

    /**
     * type must be non-null here. The value 我的获赞 selects the likes list (type=2), and any other
     * value selects the collection list (type=1), both with sort=2. For example, currentPage 3
     * gives page=3, and 1 or less gives page=1.
     */
    private void loadPage(int currentPage) {
        String url = null;
        if (type.equals("我的获赞")) {
            if (currentPage > 1) {
                url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&sort=2&page=" + currentPage;
            } else {
                url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&sort=2&page=1";
            }
        } else {
            if (currentPage > 1) {
                url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&sort=2&page=" + currentPage;
            } else {
                url = "https://www.app-service.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&sort=2&page=1";
            }
        }

        HttpClient.getInstance()
                .get(url, new HttpClient.HttpCallback() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String res = response.body().string();

                            // This branch checks the pageIndex field, not currentPage. Only page 1
                            // passes the likeVideo or collectionVideo tag, the same value the
                            // LitePal queries here filter on in column t; later pages pass an
                            // empty tag.
                            if (pageIndex == 1) {
                                if (type.equals("我的获赞")) {
                                    fetchedList = DataParser.parseNews(res, "likeVideo");
                                } else {
                                    fetchedList = DataParser.parseNews(res, "collectionVideo");
                                }
                            } else {
                                fetchedList = DataParser.parseNews(res, "");
                            }

                            // A parse or read error is handled like a failed request.
                            if (fetchedList == null) {
                                // Replacing null with an empty list keeps the later size() checks
                                // and the clear() on refresh from hitting null.
                                fetchedList = new ArrayList<News>();
                                onFailure(response.request(), null);
                                return;
                            }
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            onFailure(response.request(), e);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        // A server error goes through the same rollback and reload screen as a
                        // failed request.
                        onFailure(response.request(), null);
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // Steps back the load-more increment. For example, a failed page 4 leaves
                        // pageIndex at 3, and the reload below puts it back to 4 from the captured
                        // currentPage.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // False ends the pending animations as failed before the failure screen is
                        // shown.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        loadingView.showLoadFailed();
                        loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                            @Override
                            public void onReload() {
                                loadingView.showLoading();
                                // Retry asks again for the page that failed.
                                pageIndex = currentPage;
                                loadPage(pageIndex);
                            }
                        });
                    }
                });
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both lists are cleared because message 1 appends, and the shown rows must
                // restart from page 1.
                videoList.clear();
                fetchedList.clear();

                if (type.equals("我的获赞")) {
                    // Deletes only this list's tagged rows, so the other list's cache is kept.
                    LitePal.deleteAll(News.class, "t = ?", "likeVideo");
                } else {
                    LitePal.deleteAll(News.class, "t = ?", "collectionVideo");
                }

                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadPage(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number rises before the request and is rolled back on failure.
                pageIndex++;
                loadPage(pageIndex);
            }
        });

        // The layout differs from the follow lists; it uses list_video and
        // fragment_mine_collectionlike_video.
        listView = (ListView) view.findViewById(R.id.list_video);
        noticeText = (TextView) view.findViewById(R.id.txt_notice);
        // The adapter wraps videoList directly, which is why videoList is never reassigned.
        adapter = new NewsListAdapter(getActivity(), videoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, cast to int, together with the whole videoList, rather than
                // the position.
                WebViewLauncher.openNewsDetail(((int) id), videoList, getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and its state once per fragment instance; later calls reuse the same
        // LoadingView, its lists and its page position.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_mine_collectionlike_video);

            videoList = new ArrayList<News>();
            fetchedList = new ArrayList<News>();

            // getArguments must be set, and type must be non-null because every later branch calls
            // equals on it.
            type = getArguments().getString("type");

            try {
                // A missing login entry defaults to "", which fails to parse and leaves userId
                // null.
                loginJson = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                JSONObject loginState = new JSONObject(loginJson);
                userId = loginState.getString("id");
            } catch (JSONException e) {

            }

            // Loads happen only here, on refresh, on load-more and on reload; unlike a reload on
            // resume, reopening the view keeps the rows already shown.
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (hasNetwork) {
                if (type.equals("我的获赞")) {
                    // Reads at most the first 10 cached rows for the likes tag.
                    fetchedList = LitePal
                            .where("t = ?", "likeVideo")
                            .limit(10)
                            .offset(0)
                            .find(News.class);
                } else {
                    fetchedList = LitePal
                            .where("t = ?", "collectionVideo")
                            .limit(10)
                            .offset(0)
                            .find(News.class);
                }

                // With an empty cache, page 1 comes from the server; otherwise the cached rows are
                // shown as page 1, so the next load-more asks for page 2.
                if (fetchedList.size() == 0) {
                    pageIndex = 1;
                    loadPage(pageIndex);
                } else {
                    pageIndex = 1;
                    // The message is queued, so handleMessage runs only after this method has
                    // returned and initViews has assigned the views it uses.
                    handler.sendEmptyMessage(1);
                }
            } else {
                // With no network, only the cache can be shown; an empty cache gives a long toast,
                // and no request is made.
                if (type.equals("我的获赞")) {
                    fetchedList = LitePal
                            .where("t = ?", "likeVideo")
                            .limit(10)
                            .offset(0)
                            .find(News.class);
                    if (fetchedList.size() == 0) {
                        Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                    } else {
                        pageIndex = 1;
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    fetchedList = LitePal
                            .where("t = ?", "collectionVideo")
                            .limit(10)
                            .offset(0)
                            .find(News.class);
                    if (fetchedList.size() == 0) {
                        Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                    } else {
                        pageIndex = 1;
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            // Runs after the cache read and the possible request, but before any queued message 1
            // is handled.
            initViews(loadingView);
        }
        // A View can have only one parent, so the reused LoadingView is detached from its old
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        return loadingView;
    }
}
