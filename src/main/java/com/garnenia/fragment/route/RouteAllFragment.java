/*
 * Shows a paged, pull-to-refresh list of self-drive route articles. The list is filled either from
 * LitePal rows tagged "routeAll" or from the article endpoint over OkHttp. onCreateView builds the
 * LoadingView only once per fragment instance. It chooses between the cache and the network and
 * then wires the views, and loadPage and the refresh and load-more listeners fetch pages. A
 * successful fetch stores its batch in cachedNews and sends message 1 to the handler, which
 * appends the batch to newsList and closes the refresh states. The page field is shared by every
 * callback: load-more raises it and a failure lowers it again.
 */
package com.garnenia.fragment.route;

import android.annotation.SuppressLint;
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

/**
 * 显示全部自驾线路的文章
 */

public class RouteAllFragment extends Fragment {

    private SmartRefreshLayout refreshLayout;
    //全部文章列表
    private ListView listView;
    /**
     * 数据适配器
     */
    private NewsListAdapter adapter;
    /**
     * 列表数据集合
     */
    private List<News> newsList;
    /**
     * 缓存
     */
    private List<News> cachedNews;
    /**
     * 加载过渡
     */
    private LoadingView loadingLayout;
    /**
     * 请求的页数
     */
    private int page = 1;

    /**
     * The page argument only picks the URL; the success callback reads the page field instead. The
     * result is handed to the handler through cachedNews rather than applied here.
     */
    private void loadPage(int page){

        /**请求网络数据**/
        String url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page=1";
        // Both URLs differ only in the trailing page number, so page 0 or a negative page requests
        // page 1.
        if (page > 1){
            url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+page;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request call) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    List<News> parsed;
                    // Only the first page is parsed with the "routeAll" tag that the cache queries
                    // and deletes use; later pages get an empty tag.
                    if (RouteAllFragment.this.page == 1){
                        //直接解析出文章，并存放到list中
                        parsed = DataParser.parseNews(responseData,"routeAll");
                    }else {
                        //直接解析出文章，并存放到list中
                        parsed = DataParser.parseNews(responseData,"");
                    }
                    // A null parse result takes the same path as a network failure, so the page
                    // counter is rolled back and the failure screen is shown.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The batch is passed through the field, and the handler reads it when it
                    // processes message 1.
                    cachedNews = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                // A non-success HTTP response is treated exactly like a transport failure.
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request call, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment made by load-more: a failed request for page 3
                        // leaves page at 2. A failed page 1 stays at 1.
                        if (RouteAllFragment.this.page > 1){
                            RouteAllFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // After any failure, the reload button restarts from page 1, whatever page failed.
                loadingLayout.showLoadFailed();
                loadingLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingLayout.showLoading();
                        RouteAllFragment.this.page = 1;
                        loadPage(RouteAllFragment.this.page);
                    }
                });
            }
        });
    }

    /**
     * 更新数据和UI的handler
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // fragment, and the network callbacks reach the views only through it.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                //显示主页面
                loadingLayout.hideLoading();
                listView.setVisibility(View.VISIBLE);

                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch marks the end of the data and adds nothing, so the footer stops
                // offering load-more.
                if (cachedNews.size() == 0){
                    //已加载到最后页面
                    refreshLayout.setNoMoreData(true);
                }else {
                    newsList.addAll(cachedNews);
                }
                //更新显示
                adapter.notifyDataSetChanged();
                /**
                 * 请求完成后，刷新状态
                 */
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
        }
    };

    /**
     * Must run before the handler processes message 1, because the handler uses refreshLayout,
     * listView and adapter.
     */
    private void initViews(View view){
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The header takes 50 ms to finish its animation; the footer finishes with no delay.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        /**
         * 下拉刷新的回调
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新时，清空原列表数据
                newsList.clear();
                // The list and the stored rows are emptied before page 1 is requested, so the
                // refreshed page replaces the old rows instead of being appended to them.
                cachedNews.clear();
                //清空数据库中自驾线路的缓存数据
                String condition[] = {"t = ?","routeAll"};
                LitePal.deleteAll(News.class, condition);
                //并更新显示
                adapter.notifyDataSetChanged();
                //加载第一页
                RouteAllFragment.this.page = 1;
                loadPage(RouteAllFragment.this.page);
            }
        });

        /**
         * 加载更多的回调
         */
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page counter moves forward before the request starts; a failed load-more
                // moves it back, so the next one asks for the same page again.
                RouteAllFragment.this.page = RouteAllFragment.this.page + 1;
                loadPage(RouteAllFragment.this.page);
            }
        });

        //找到列表，并为其绑定数据源
        listView = view.findViewById(R.id.list_all);
        // The adapter is given newsList itself, which is why the handler only appends to it and
        // then calls notifyDataSetChanged.
        adapter = new NewsListAdapter(getActivity(),newsList);
        //设置适配器
        listView.setAdapter(adapter);
        /**
         * item监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后跳转文章详情页面
                WebViewLauncher.openNewsDetail((int)id,newsList, getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // loadingLayout is kept across view recreations, so loading and view setup happen only on
        // the first call for this instance.
        if (loadingLayout == null){
            //加载过渡显示，并加载内容
            loadingLayout = new LoadingView(getActivity(),R.layout.fragment_route_all);
            newsList = new ArrayList<News>();
            cachedNews = new ArrayList<News>();

            //请求网络获取列表数据，在loading层显示
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                //网络状态良好
                cachedNews = LitePal.where("t = ?","routeAll")
                        .limit(10).offset(0).find(News.class);
                //检查时间戳，看缓存是否过期
                if (cachedNews.size() == 0
                        || cachedNews.get(0).getSimpleDate() == null){
                    //没有缓存
                    page = 1;
                    loadPage(page);
                }else {
                    //检查是否过期
                    long hours = DateUtil.getHoursSince(cachedNews.get(0).getSimpleDate());
                    // The age is read only from the first cached row. At 4 hours the cache is
                    // dropped and refetched, while at exactly 3 hours it is still shown.
                    if (hours > 3L){
                        //缓存过期
                        newsList.clear();
                        cachedNews.clear();
                        //清空缓存
                        String condition[] = {"t = ?","routeAll"};
                        LitePal.deleteAll(News.class, condition);
                        page = 1;
                        loadPage(page);
                    }else {
                        //没有过期
                        page = 1;
                        // The message is queued, not handled at once, so it runs after initViews
                        // below has assigned the views it uses.
                        handler.sendEmptyMessage(1);
                    }
                }
            }else {
                //网络不可用
                //尝试加载缓存
                List<News> cached = LitePal.where("t = ?", "routeAll")
                        .limit(10).offset(0).find(News.class);
                // Offline with no stored rows: only a toast is shown, and the loading view keeps
                // its state.
                if (cached.size() == 0){
                    Toast.makeText(getActivity(),"网络走丢了，请检查网络设置",Toast.LENGTH_LONG).show();
                }else {
                    //有缓存
                    cachedNews = cached;
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            }
            initViews(loadingLayout);
        }

        // The kept view may still belong to the previous container. It is detached here because a
        // view with a parent cannot be added to a new one.
        ViewGroup parent = (ViewGroup)loadingLayout.getParent();
        if (parent != null){
            parent.removeView(loadingLayout);
        }
        return loadingLayout;
    }
}
