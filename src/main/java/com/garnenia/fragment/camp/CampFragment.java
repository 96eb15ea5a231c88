/*
 * Shows a paged list of camp news in a pull-to-refresh list, with a row of topic labels that open
 * a separate activity. On first view creation it either shows news rows cached in LitePal under
 * the "camp" tag or fetches page 1 from the server. Each fetched page or cached batch goes into
 * loadedNews, and a what=1 message on handler appends it to newsList, which backs the adapter.
 * Refresh and retry wipe the list and the cached camp rows and start again at page 1. Load-more
 * advances the shared page counter, which is rolled back when a request fails.
 */
package com.garnenia.fragment.camp;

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
import com.garnenia.activity.CampActivity;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.TextViewFactory;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.NewsListAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class CampFragment extends Fragment {

    /**
     * Root view, created once and kept across view recreations so the list and its contents
     * survive; it also shows the loading and failed states.
     */
    private LoadingView loadingView;
    private SmartRefreshLayout refreshLayout;
    private ListView campList;
    private NewsListAdapter adapter;
    private LinearLayout topicLayout;
    private FlowLayout hotLayout;
    /**
     * Labels for the topic row built in initViews; the clicked label is sent as the "topic" extra.
     */
    private String[] topics = new String[]{"全部", "营地资讯", "营地导航"};
    /**
     * Rows shown by the adapter; it grows only through the handler's addAll and is emptied on
     * refresh or retry.
     */
    private List<News> newsList;
    /**
     * Latest batch, either a fetched page or cached rows, waiting for the handler to append it to
     * newsList.
     */
    private List<News> loadedNews;
    /**
     * Last requested page, starting at 1; shared by the refresh, load-more and failure callbacks.
     */
    private int page = 1;
    private Intent intent;
    private String selectedTopic = null;

    /**
     * Created with the fragment on the main thread, so messages sent from network callbacks are
     * handled there; message 1 means loadedNews is ready.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingView.hideLoading();
                topicLayout.setVisibility(View.VISIBLE);
                campList.setVisibility(View.VISIBLE);
                campList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch means there are no further pages, so load-more reports no more
                // data instead of appending.
                if (loadedNews.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    newsList.addAll(loadedNews);
                }
                // Both finish calls are made because the same message ends whichever gesture,
                // refresh or load-more, started the request.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The whole setup runs once; later calls only detach and return the kept view.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_main_camp);
            newsList = new ArrayList<>();
            loadedNews = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Reads at most the first 10 cached camp rows.
                loadedNews = LitePal.where("t = ?", "camp").limit(10).offset(0).find(News.class);
                // With no cached rows, or a first row without a date whose age can't be checked,
                // page 1 is fetched instead.
                if (loadedNews.size() == 0 || loadedNews.get(0).getSimpleDate() == null) {
                    page = 1;
                    loadPage(page);
                } else {
                    // cached news are reused while still fresh, otherwise reloaded
                    long distance = DateUtil.getHoursSince(loadedNews.get(0).getSimpleDate());
                    // distance is the hours value returned for the first row's date; a value of 2
                    // shows the cache as it is, while 4 wipes the camp rows and fetches page 1
                    // again.
                    if (distance <= 3) {
                        page = 1;
                        // The message is queued and handled only after onCreateView returns, by
                        // which time initViews has assigned the views the handler uses.
                        handler.sendEmptyMessage(1);
                    } else {
                        newsList.clear();
                        loadedNews.clear();
                        String[] whereArgs = new String[]{
                                "t = ?", "camp"};
                        LitePal.deleteAll(News.class, whereArgs);
                        page = 1;
                        loadPage(page);
                    }
                }
            } else {
                // Offline, cached rows are shown whatever their age; with none, only a toast
                // appears and the loading view stays as it is.
                loadedNews = LitePal.where("t = ?", "camp").limit(10).offset(0).find(News.class);
                if (loadedNews.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            initViews(loadingView);
        }

        // The kept view may still sit in the container of an earlier view; adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        return loadingView;
    }

    private void loadPage(int num) {
        String url;
        // Any num of 1 or less requests page 1; num 3 asks for page 3.
        if (num > 1) {
            url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=" + num;
        } else {
            url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    // The "camp" tag is passed only while the shared page counter is 1, read at
                    // response time rather than from num; later pages get an empty tag.
                    List<News> parsed = DataParser.parseNews(json, page == 1 ? "camp" : "");
                    // A null parse result is handled like a failed request.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    loadedNews = parsed;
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
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment: a failed page 3 leaves page at 2, so the
                        // next load-more asks for page 3 again; page 1 stays 1.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                loadingView.showLoadFailed();
                // Retry shows loading, clears shown and cached camp rows, then starts again from
                // page 1.
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingView.showLoading();
                        newsList.clear();
                        loadedNews.clear();
                        String[] whereArgs = new String[]{
                                "t = ?", "camp"};
                        LitePal.deleteAll(News.class, whereArgs);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadPage(page);
                    }
                });
            }
        });
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new com.scwang.smart.refresh.footer.ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more runs only when the user pulls up at the end of the list, not automatically.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Refresh discards shown rows and cached camp rows before refetching page 1, so
                // only the new data is shown.
                newsList.clear();
                loadedNews.clear();
                String[] whereArgs = new String[]{
                        "t = ?", "camp"};
                LitePal.deleteAll(News.class, whereArgs);
                adapter.notifyDataSetChanged();
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // page is advanced before the request and is rolled back if it fails.
                page = page + 1;
                loadPage(page);
            }
        });
        campList = (ListView) view.findViewById(R.id.list_camp);
        topicLayout = (LinearLayout) view.findViewById(R.id.lay_topic);
        hotLayout = (FlowLayout) view.findViewById(R.id.layout_hot);
        // The adapter is given newsList itself, so the handler's addAll followed by
        // notifyDataSetChanged updates the list in place.
        adapter = new NewsListAdapter(getActivity(), newsList);
        campList.setAdapter(adapter);

        campList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id, cast to int, is passed with the whole list to open the detail page.
                WebViewLauncher.openNewsDetail((int) l, newsList, getActivity());
            }
        });

        // Builds one clickable label per topic into the flow layout and tags each with its index.
        for (int i = 0; i < topics.length; i++) {
            TextView topicView = TextViewFactory.createWideTextView(getActivity(), topics[i]);
            topicView.setTextColor(getResources().getColorStateList(R.color.black));
            topicView.setBackgroundResource(R.drawable.rounded_edittext);
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(getActivity(), CampActivity.class);
                    intent.putExtra("type", "main");
                    // The label text is read at click time and sent with type "main".
                    intent.putExtra("topic", topicView.getText().toString());
                    startActivity(intent);
                }
            });
            topicView.setTag(i);
            topicView.setClickable(true);
            hotLayout.addView(topicView);
        }
    }

}
