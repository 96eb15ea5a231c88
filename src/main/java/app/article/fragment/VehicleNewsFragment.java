/*
 * Lists news for one category page by page, keeping the first page in LitePal under the tag
 * "articleVehicle". On creation it shows up to ten stored rows when they are at most three hours
 * old or the device is offline, and otherwise requests page 1. Network results and stored rows
 * both pass through loadedNews to the handler's message 1, which appends them to newsList behind
 * the adapter. Refresh resets page to 1 and clears everything, load-more advances page, and a
 * failed request moves it back by one.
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

public class VehicleNewsFragment extends Fragment {
    /**
     * Current page; starts at 1 and is never taken below 1 by the failure path.
     */
    private int page = 1;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * newsList backs the adapter and grows by appending; loadedNews is replaced by each new batch.
     */
    private List<News> newsList,loadedNews;
    private LoadingView stateView;
    private SmartRefreshLayout refreshLayout;


    //消息处理工具
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // All display updates go through message 1 on the handler's Looper. An empty batch
            // tells the footer there is no more data; anything else is appended, then both
            // animations are ended as successful.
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
        // The branch tests the field page while the appended number is the parameter; callers pass
        // the field, so both agree. A value of 1 or less requests page 1.
        if (this.page>1){
            url="https://www.app-news.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=车市纵横&page="+page;
        }else{
            url="https://www.app-news.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=车市纵横&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    List<News> parsed;
                    // Only a page-1 response is parsed with the "articleVehicle" tag that the
                    // database queries filter on; later pages get an empty tag.
                    if (VehicleNewsFragment.this.page==1){
                        parsed = DataParser.parseNews(json,"articleVehicle");
                    }else{
                        parsed = DataParser.parseNews(json,"");
                    }
                    // A null parse goes down the failure path, rolling back the page and showing
                    // the failed state.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // loadedNews must be set before the message is sent, because handleMessage
                    // reads the field.
                    loadedNews = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Read or parse errors also end in onFailure, which finishes both animations
                    // as failed on the handler's thread.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The decrement reverses onLoadMore's increment: a failed request for page 4 sets
                // page back to 3, so the next pull asks for 4 again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (VehicleNewsFragment.this.page>1){
                            VehicleNewsFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                stateView.showLoadFailed();
                // The reload action resets page to 1 and requests it, leaving newsList and the
                // stored rows untouched, so a successful reload appends page 1 to whatever
                // newsList already holds.
                stateView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateView.showLoading();
                        VehicleNewsFragment.this.page=1;
                        loadPage(VehicleNewsFragment.this.page);
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }
        });
    }

    private void initViews(View view) {
        //刷新和加载效果。
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        //刷新、加载监听器。
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing both lists and the tagged rows first means the fresh page 1 becomes the
                // whole list once it is appended.
                newsList.clear();
                loadedNews.clear();
                //下拉刷新时从服务端加载第一页数据取代本地存储。
                LitePal.deleteAll(News.class, "t = ?","articleVehicle");
                adapter.notifyDataSetChanged();
                page=1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The counter is increased before the request, and a failed load-more moves it
                // back.
                page=page+1;
                loadPage(page);
            }
        });

        listView = view.findViewById(R.id.list_vehicle);
        // The adapter shares newsList, so appends made in the handler appear after
        // notifyDataSetChanged.
        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int i, long l) {
                // Hands over the row id cast to int along with the full list.
                WebViewLauncher.openNewsDetail(
                        (int)l, newsList, getActivity());
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        stateView = new LoadingView(getActivity(),R.layout.fragment_main_article_vehicle);
        newsList = new ArrayList<>();
        loadedNews = new ArrayList<>();

        if (NetworkUtils.isNetworkAvailable(getActivity())){
            loadedNews = LitePal.where("t = ?","articleVehicle")
                    .limit(10)
                    .offset(0)
                    .find(News.class);
            // The first stored row's date decides freshness; an empty table or a missing date goes
            // straight to a page-1 request.
            if(loadedNews.size()!=0&&loadedNews.get(0).getSimpleDate()!=null){
                long pastHours = DateUtil.getHoursSince(loadedNews.get(0).getSimpleDate());
                // Example: a date 3 hours back keeps the cache, while 4 hours back deletes the
                // tagged rows and fetches page 1.
                if (pastHours<=3){
                    //文章信息不过期，直接加载本地数据库。
                    page=1;
                    // Queued rather than handled now, so the views set up by initViews below exist
                    // when handleMessage runs.
                    handler.sendEmptyMessage(1);
                }else{
                    //文章信息过期，更新新闻数据，清空数据库后，显示网络请求的第一页数据。
                    newsList.clear();
                    loadedNews.clear();
                    LitePal.deleteAll(News.class, "t = ?","articleVehicle");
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
            loadedNews = LitePal.where("t = ?","articleVehicle")
                    .limit(10)
                    .offset(0)
                    .find(News.class);
            // Without network and without stored rows, only a toast appears and the handler never
            // makes the list visible.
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
