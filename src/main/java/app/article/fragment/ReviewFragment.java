/*
 * Shows a pull-to-refresh list of video items for catname 评测导购, fed from up to 8 stored News rows
 * whose column t is "videoReview" or from pages fetched over HTTP. onCreateView chooses the
 * source: page 1 is downloaded when there is no cache, when the first row lacks a date, or when
 * getHoursSince on it exceeds 3. Both paths put their batch in dbCache and send message 1, and
 * handler appends the batch to newsList, which the adapter displays. Refresh, load-more, reload
 * and the request callbacks all share the page field.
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

public class ReviewFragment extends Fragment{
    /**
     * Page most recently asked for; load-more increments it before the request, and a failure
     * decrements it but not below 1.
     */
    private int page = 1;
    private ListView videoList;
    private NewsListAdapter adapter;
    private List<News> newsList;
    /**
     * Keeps just the newest batch, cached rows or one parsed page, which handler then adds to
     * newsList.
     */
    private List<News> dbCache;
    private SmartRefreshLayout refreshLayout;
    private LoadingView loadingView;
    
    /**
     * Relies on initViews having run, because it touches videoList, refreshLayout and adapter.
     * With an empty batch nothing is appended and the footer is marked as having no more data; a
     * page 2 with no items stops loading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	loadingView.hideLoading();
                videoList.setVisibility(View.VISIBLE);
                videoList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                if (dbCache.size() == 0) {
                    refreshLayout.setNoMoreData(true); //设置此次刷新没有更多数据
                }else {
                    newsList.addAll(dbCache);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    };

    /**
     * Index 1 or less, such as 0, maps to the page=1 address, and loadPage(6) requests
     * "...&page=6"; the result is delivered only to the callback.
     */
    private void loadPage(int pageIndex){
        String url = "https://www.videoportal.example/?m=app&c=app_video&a=app_video_list&catname=评测导购&page=1";
        if (pageIndex > 1) {
            url = "https://www.videoportal.example/?m=app&c=app_video&a=app_video_list&catname=评测导购&page="+pageIndex;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }
            @Override
            public void onSuccess(Response response) {
                try {
                    String html = response.body().string();
                    // Whether the tag is "videoReview" depends on the page field rather than
                    // pageIndex; only page-1 results carry the value the cache queries and deletes
                    // filter column t on, and later pages get an empty tag.
                    List<News> parsed = DataParser.parseNews(html, (page == 1) ? "videoReview" : "");
                    // A null parse is handled as a failure, so page rolls back and the failure
                    // screen appears.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // Assigned before the message because handleMessage reads dbCache.
                    dbCache = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }
            @Override
            public void onError(Response response) {
                // An error response is routed into the same failure handling as a failed request.
                onFailure(response.request(), null);
            }
            @Override
            public void onFailure(Request request, Exception e) {
                // The rollback and the stop of both animations are posted to handler. Example:
                // load-more raises page from 1 to 2, the request fails, page drops back to 1 and
                // the next load-more requests 2 again.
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
            	// Reloading shows the loading state and requests page 1 again.
            	loadingView.showLoadFailed();
            	loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						loadingView.showLoading();
						page = 1;
	                    loadPage(page);
					}
				});
            }
        });
    }
    
  	private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            	// Refreshing clears the list, the last batch and the stored "videoReview" rows and
            	// redraws the empty list before requesting page 1, so no old entries remain above
            	// the new ones.
            	newsList.clear();
            	dbCache.clear();
                LitePal.deleteAll(News.class, "t = ?", "videoReview");
                adapter.notifyDataSetChanged();
                
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            	// page is increased before the request and lowered again if the request fails.
            	page++;
                loadPage(page);
            }
        });
        
        //视频列表
        videoList = (ListView) view.findViewById(R.id.list_review);
        // From here newsList is only cleared or appended to, never replaced, so
        // notifyDataSetChanged keeps the list current.
        adapter = new NewsListAdapter(getActivity(), newsList);
        videoList.setAdapter(adapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		    	// For a ListView the id is NewsListAdapter.getItemId for that row; it is cast to
		    	// int and passed along with the complete newsList.
		    	WebViewLauncher.openNewsDetail((int)id, newsList, getActivity());
			}
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This LoadingView wraps the fragment layout and is what gets returned, so initViews finds
		// its views inside it.
		loadingView = new LoadingView(getActivity(), R.layout.fragment_main_video_review);
		newsList = new ArrayList<News>();

    	dbCache = new ArrayList<News>();
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			//在线时取数据库汇总缓存的新闻item，8条
			dbCache = LitePal.where("t = ?", "videoReview").limit(8).offset(0).find(News.class);
			// If the first row has no simple date the cache is ignored, since the age test depends
			// on it.
			if (dbCache.size() == 0 || dbCache.get(0).getSimpleDate() == null) {
				// 没有缓存，重新获取新闻item
				page = 1;
				loadPage(page);
			} else {
				// 使用缓存时，判断数据库中的新闻item有没有超过3个小时
				long h = DateUtil.getHoursSince(dbCache.get(0).getSimpleDate());
                // Only the first row's age counts: a getHoursSince result of 3 keeps the cache, 6
                // deletes it and fetches page 1.
                if (h <= 3) {
                    // 未超过3小时，直接使用缓存
                    page = 1;
                    // Queued rather than handled at once, so handleMessage runs after initViews
                    // below has set up its views.
                    handler.sendEmptyMessage(1);
                } else {
                	//超过3小时，删除缓存，从网络获取新闻
                	newsList.clear();
                	dbCache.clear();
                    LitePal.deleteAll(News.class, "t = ?", "videoReview");
                    
                    page = 1;
                    loadPage(page);
                }
            }
		} else {
			// 断网状态下，加载数据库中缓存的新闻item，8条
			dbCache = LitePal.where("t = ?", "videoReview").limit(8).offset(0).find(News.class);
			// Offline and without cache, a toast is the only result; no request is made and
			// handler never reveals the list.
			if (dbCache.size() == 0) {
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			} else {
				page = 1;
				handler.sendEmptyMessage(1);
			}
		}
    	initViews(loadingView);
		return loadingView;
    }
}
