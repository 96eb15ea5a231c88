/*
 * Shows a paged list of news items for one category, backed by rows stored with LitePal under the
 * tag "articleTopic". onCreateView picks the first source: stored rows when the network is up and
 * they are at most three hours old, stored rows alone when offline, and otherwise a network
 * request through loadPage. Every successful load lands in loadedNews and is handed to the handler
 * as message 1, which appends it to newsList, the list the adapter shows. Pull-to-refresh resets
 * the shared page field, load-more advances it and the failure path rolls it back.
 */
package app.article.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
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

import org.litepal.LitePal;

public class TopicNewsFragment extends Fragment{
    /**
     * Page number of the last request; 1 means the first page, which is the only one parsed with
     * the stored tag.
     */
    private int page = 1;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * newsList is the adapter's backing list and only grows by appending; loadedNews holds just
     * the latest batch, from the database or from a parsed response.
     */
    private List<News> newsList,loadedNews;
    private LoadingView stateView;
    private SmartRefreshLayout refreshLayout;

    //消息处理工具
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the single entry for showing a batch; it runs on the Looper of the
            // thread that created the fragment, so background callbacks reach the views through
            // it. An empty batch marks the footer as having no more data instead of appending.
            if (msg.what==1) {
                stateView.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                if(loadedNews.size()==0){
                    refreshLayout.setNoMoreData(true);
                }else{
                    //加载更多时，在原有新闻列表末尾插入加载出的新闻列表。
                    newsList.addAll(loadedNews);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();//结束下拉刷新
                refreshLayout.finishLoadMore();//结束上拉加载
            }
        }
    };

    private void loadPage(int page){
        String url;
        // Pages above 1 put the number in the query; any other value, including 0 or negatives,
        // requests page 1.
        if (page>1){
            url="https://www.app-news.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=今日焦点&page="+page;
        }else{
            url="https://www.app-news.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=今日焦点&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    List<News> parsed;
                    // The check reads the field, not the parameter; only the first page is parsed
                    // with the "articleTopic" tag used by the stored-row queries, and later pages
                    // with an empty tag.
                    if (TopicNewsFragment.this.page==1){
                        parsed = DataParser.parseNews(json,"articleTopic");
                    }else{
                        parsed = DataParser.parseNews(json,"");
                    }
                    // A null parse is handled like a network failure, so the page counter is
                    // rolled back and the failed state is shown.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The batch is stored before the message is sent, since handleMessage reads
                    // loadedNews rather than anything in the message.
                    loadedNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Runs on the handler's thread. The decrement undoes the increment made in
                // onLoadMore: if loading page 3 fails, page returns to 2 and the next load-more
                // asks for 3 again; page 1 is never lowered.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TopicNewsFragment.this.page>1){
                            TopicNewsFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // The reload listener repeats a full refresh: it empties both lists and the stored
                // rows, resets page to 1 and requests the first page.
                stateView.showLoadFailed();
                stateView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateView.showLoading();
                        newsList.clear();
                        loadedNews.clear();
                        LitePal.deleteAll(News.class, "t = ?","articleTopic");
                        adapter.notifyDataSetChanged();
                        TopicNewsFragment.this.page=1;
                        loadPage(TopicNewsFragment.this.page);
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onError(Response response) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // An error response follows the same failure path after marking both animations as
                // unsuccessful.
                onFailure(response.request(), null);
            }
        });
    }

    private void initViews(View view) {
        //刷新和加载效果。
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The header takes 50 ms to finish its animation, the footer none.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        //刷新、加载监听器。
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both lists are cleared before the request so that the first page, once appended,
                // replaces the old items rather than following them.
                newsList.clear();
                loadedNews.clear();
                //下拉刷新时从服务端加载第一页数据取代本地存储。
                LitePal.deleteAll(News.class, "t = ?","articleTopic");
                adapter.notifyDataSetChanged();
                page=1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page advances before the request is made; a failed request moves the
                // counter back to the previous page.
                page=page+1;
                loadPage(page);
            }
        });

        listView = view.findViewById(R.id.list_topic);
        // The adapter keeps a reference to newsList, so the handler's addAll followed by
        // notifyDataSetChanged is what updates the rows.
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int i, long l) {
                // Passes the clicked row's id, narrowed to int, together with the whole list to
                // open the detail view.
                WebViewLauncher.openNewsDetail(
                        (int)l, newsList, getActivity());
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        stateView = new LoadingView(getActivity(),R.layout.fragment_main_article_topic);
        newsList = new ArrayList<>();
        loadedNews = new ArrayList<>();

        // Up to ten stored rows are read first; the first row's date decides whether they are
        // fresh.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            loadedNews = LitePal.where("t = ?","articleTopic")
                    .limit(10)
                    .offset(0)
                    .find(News.class);
            if(loadedNews.size()!=0&&loadedNews.get(0).getSimpleDate()!=null){
                long pastHours = DateUtil.getHoursSince(loadedNews.get(0).getSimpleDate());
                // Rows at most three hours old are shown as they are; for example 2 hours shows
                // the cache, while 4 hours clears it and fetches page 1. A missing date or an
                // empty table also fetches page 1.
                if (pastHours<=3){
                    //文章信息新鲜，直接加载本地数据库。
                    page=1;
                    // The message is queued, not run now, so handleMessage executes after
                    // initViews below has created listView, adapter and refreshLayout.
                    handler.sendEmptyMessage(1);
                }else{
                    //文章信息过期，更新新闻数据，清空数据库后，显示网络请求的第一页数据。
                    newsList.clear();
                    loadedNews.clear();
                    LitePal.deleteAll(News.class, "t = ?","articleTopic");
                    page=1;
                    loadPage(1);
                }
            }else{
                //数据库为空。
                page=1;
                loadPage(1);
            }
        }else{
            //无网络。
            loadedNews = LitePal.where("t = ?","articleTopic")
                    .limit(10)
                    .offset(0)
                    .find(News.class);
            // Offline with no stored rows, only a toast is shown and the handler never makes the
            // list visible.
            if (loadedNews.size()==0){
                Toast.makeText(getActivity(),"网络走丢了，请检查网络设置",Toast.LENGTH_LONG).show();
            }else{
                page=1;
                handler.sendEmptyMessage(1);

            }
        }
        initViews(stateView);
        return stateView;
    }

}
