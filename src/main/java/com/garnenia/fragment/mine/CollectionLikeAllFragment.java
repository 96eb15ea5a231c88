/*
 * Shows the signed-in user's liked or collected items in a pull-to-refresh list. The list is
 * filled first from up to 10 LitePal rows cached under a tag, and otherwise from paged server
 * requests. onCreateView builds the view once, reads the type argument and the user id, then
 * either posts message 1 with the cached rows or calls loadPage. loadPage's callback parses the
 * response into pendingNews and posts message 1, and the handler appends that batch to newsList,
 * which backs the adapter. The page field is shared by the refresh, load-more and reload paths,
 * and by the network callbacks, which read it when the response arrives.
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

public class CollectionLikeAllFragment extends Fragment {
    /**
     * Label from the "type" argument. When it equals "我的获赞" it selects the likeAll cache tag and
     * type=2 in the request; any other value selects collectionAll and type=1.
     */
    private String type;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noticeText;
    private LoadingView statusLayout;
    private NewsListAdapter adapter;
    /**
     * Everything on screen. The adapter holds this same list, so it is only changed in place
     * (cleared on refresh, appended in the handler) and never reassigned.
     */
    private List<News> newsList;
    /**
     * Latest batch waiting for the handler, taken from the cache or from a parsed response. It is
     * replaced, not appended, so each message 1 adds exactly one batch.
     */
    private List<News> pendingNews;
    /**
     * Page of the most recent request; it is reset to 1 after any refresh, cache load or reload.
     */
    private int page = 1;
    private String userId = null;
    private String loginState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // statusLayout doubles as a built-once flag: when the fragment's view is recreated, the
        // same view and lists are reused and no new load starts.
        if (null == statusLayout) {
            statusLayout = new LoadingView(getActivity(), R.layout.fragment_mine_collectionlike_all);
            newsList = new ArrayList<>();
            pendingNews = new ArrayList<>();

            type = getArguments().getString("type");

            try {
                // loginState is expected to be a JSON object with an "id" field; a missing or
                // non-JSON value ends in JSONException.
                loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                JSONObject jsonObject = new JSONObject(loginState);
                userId = jsonObject.getString("id");
            } catch (JSONException e) {
                //未登录时userId保持为null
            }

            //判断是否联网
            boolean bConnectNetwork = NetworkUtils.isNetworkAvailable(getActivity());
            if (bConnectNetwork) {
                // Both connectivity branches read the same cache; only the empty-cache case
                // differs between them.
                if (type.equals("我的获赞")) {
                    pendingNews = LitePal.where("t = ?", "likeAll")
                            .limit(10).offset((0)).find(News.class);
                } else {
                    pendingNews = LitePal.where("t = ?", "collectionAll")
                            .limit(10).offset((0)).find(News.class);
                }
                // With the network up, cached rows win: a request goes out only when nothing is
                // cached, and a later load-more then asks the server for page 2.
                if (pendingNews.size() == 0) {
                    page = 1;
                    loadPage(page);
                } else {
                    page = 1;
                    // The message is handled after onCreateView returns, by which point setupViews
                    // has assigned the refreshLayout, listView and adapter that the handler uses.
                    handler.sendEmptyMessage(1);
                }
            } else {
                if (type.equals("我的获赞")) {
                    pendingNews = LitePal.where("t = ?", "likeAll")
                            .limit(10).offset((0)).find(News.class);
                } else {
                    pendingNews = LitePal.where("t = ?", "collectionAll")
                            .limit(10).offset((0)).find(News.class);
                }
                // Offline with an empty cache, only a toast is shown and no message is sent, so
                // the list stays unfilled until a refresh.
                if (pendingNews.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            setupViews(statusLayout);
        }
        //复用缓存的视图前先从原父布局中移除
        ViewGroup parent = (ViewGroup) statusLayout.getParent();
        if (parent != null) {
            parent.removeView(statusLayout);
        }
        return statusLayout;
    }

    private void setupViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);//启用下拉刷新
        refreshLayout.setEnableLoadMore(true);//启用上拉加载
        // Refresh drops the shown list, the pending batch and the cached rows of the current tag,
        // so page 1 from the server replaces everything.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                newsList.clear();//清空newsList里面的内容
                pendingNews.clear();
                if (type.equals("我的获赞")) {
                    LitePal.deleteAll(News.class, "t = ?", "likeAll");
                } else {
                    LitePal.deleteAll(News.class, "t = ?", "collectionAll");
                }
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number advances before the request; a failed request rolls it back.
                page++;
                loadPage(page);
            }
        });

        listView = (ListView) view.findViewById(R.id.list_all);
        noticeText = (TextView) view.findViewById(R.id.txt_notice);
        // The adapter wraps newsList itself, so calling notifyDataSetChanged after changing that
        // list is enough to redraw.
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);

        //设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the detail page, passing the clicked row's id cast to int together with the
            // whole list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开资讯详情
                WebViewLauncher.openNewsDetail((int) id, newsList, getActivity());
            }
        });
    }

    /**
     * Builds the request for pageNum and fetches it through HttpClient. Results reach the screen
     * only through handler message 1, and every failure goes to onFailure.
     */
    private void loadPage(int pageNum) {
        String url;
        if (type.equals("我的获赞")) {
            // A pageNum of 0 or below is sent as page=1; for example, loadPage(0) and loadPage(1)
            // produce the same request.
            if (pageNum <= 1) {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&page=1";
            } else {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2&page=" + pageNum;
            }
        } else {
            if (pageNum <= 1) {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&page=1";
            } else {
                url = "https://www.news-portal.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1&page=" + pageNum;
            }
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    List<News> parsed;
                    // Branches on the page field at response time, not on pageNum. Only page 1 is
                    // parsed with the cache tag, the same tag the cache queries read and refresh
                    // deletes; later pages get an empty tag.
                    if (page == 1) {
                        if (type.equals("我的获赞")) {
                            parsed = DataParser.parseNews(responseData, "likeAll");
                        } else {
                            parsed = DataParser.parseNews(responseData, "collectionAll");
                        }
                    } else {
                        parsed = DataParser.parseNews(responseData, "");
                    }
                    // A null parse result, an error response and any exception while reading or
                    // parsing all take the same failure path.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The batch is stored before the message is sent, so the handler sees it when
                    // it runs.
                    pendingNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before setupViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // The reload listener set here restarts from page 1 without clearing newsList.
                statusLayout.showLoadFailed();
                statusLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusLayout.showLoading();
                        page = 1;
                        loadPage(page);
                    }
                });
            }
        });
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the fragment (the main
     * thread for onCreateView); all list and view changes here run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                statusLayout.hideLoading();

                // With nothing new and nothing already shown, the list is hidden and the empty
                // notice is shown instead.
                if (pendingNews.size() == 0 && newsList.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无相关信息");
                } else {
                    noticeText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    // An empty batch while rows are already shown means the server has no further
                    // page. For example, a load-more to page 3 that returns nothing disables
                    // further load-more.
                    if (pendingNews.size() == 0) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        newsList.addAll(pendingNews);
                    }
                    adapter.notifyDataSetChanged();
                    // Both finish calls run no matter what started the load, ending whichever of
                    // the refresh or load-more indicators is active.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        }
    };
}
