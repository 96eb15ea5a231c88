/*
 * Shows a row of category labels above a pull-to-refresh list of video items, fed from up to 8
 * stored News rows whose column t is "video" or from pages of the catname-less video list fetched
 * over HTTP. onCreateView builds the view and chooses cache or network only once per fragment
 * instance, then reuses that view on later calls after detaching it from its old parent. Each
 * batch lands in dbCache and message 1 makes handler append it to newsList and reveal the labels
 * and list. Tapping a label opens VideoActivity with that label's text.
 */
package app.article.fragment;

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
import com.garnenia.activity.VideoActivity;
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

public class VideoFragment extends Fragment{
    /**
     * Last requested page; incremented by load-more before the request and decremented on failure,
     * staying at 1 or more.
     */
    private int page = 1;
    private ListView videoList;
    private NewsListAdapter adapter;
    private List<News> newsList;
    private List<News> dbCache;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout topicLayout;
    private FlowLayout flowLayout;
    private LoadingView loadingView;
    /**
     * The second and third labels equal the catname values used in the URLs of NewcarFragment and
     * ReviewFragment, and the label text is what VideoActivity.start receives.
     */
    private String[] labels = {"全部", "房车推荐", "评测导购"};
    
    /**
     * Touches topicLayout, videoList, refreshLayout and adapter, so it must not run before
     * initViews. An empty batch appends nothing and marks the footer as having no more data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	loadingView.hideLoading();
                topicLayout.setVisibility(View.VISIBLE);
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
     * An index of 1 or less uses the page=1 address, loadPage(4) requests "...&page=4"; the
     * outcome arrives only in the callback.
     */
    private void loadPage(int pageIndex){
        String url = "https://www.videoportal.example/?m=app&c=app_video&a=app_video_list&catname=&page=1";
        if (pageIndex > 1) {
            url = "https://www.videoportal.example/?m=app&c=app_video&a=app_video_list&catname=&page="+pageIndex;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }
            @Override
            public void onSuccess(Response response) {
                try {
                    String html = response.body().string();
                    // The tag follows the page field, not pageIndex: page-1 results get "video",
                    // the value the cache queries and deletes filter column t on, and later pages
                    // get an empty tag.
                    List<News> parsed = DataParser.parseNews(html, (page == 1) ? "video" : "");
                    // A null parse goes down the failure path, rolling back page and showing the
                    // failure screen.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // Set before the message because handleMessage reads dbCache.
                    dbCache = parsed;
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
                // Example of the rollback: load-more moves page from 2 to 3, the request fails,
                // page returns to 2 and the next load-more asks for 3 again; page 1 is never
                // lowered.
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
            	loadingView.showLoadFailed();
            	loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						loadingView.showLoading();
						// Unlike a plain retry, the reload empties the shown list first, so page 1
						// does not land below items already shown.
						newsList.clear();
						adapter.notifyDataSetChanged();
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
            	// Refreshing removes the shown list, the last batch and the stored "video" rows
            	// and redraws the empty list before page 1 is fetched.
            	newsList.clear();
            	dbCache.clear();
                LitePal.deleteAll(News.class, "t = ?", "video");
                adapter.notifyDataSetChanged();
                
                page = 1;
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            	// page is advanced before the request. A failed load moves it back, so the same
            	// page is asked again.
            	page++;
                loadPage(page);
            }
        });
        
        //顶部分类项
        videoList = (ListView) view.findViewById(R.id.list_video);
        topicLayout = (LinearLayout) view.findViewById(R.id.lay_topic);
        flowLayout = (FlowLayout) view.findViewById(R.id.layout_hot);
        
        //视频列表
        adapter = new NewsListAdapter(getActivity(), newsList);
        // newsList is only cleared or appended to after this, never replaced, so
        // notifyDataSetChanged redraws it.
        videoList.setAdapter(adapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		    	// The ListView id is NewsListAdapter.getItemId for the tapped row; it is cast to
		    	// int and passed with the whole newsList.
		    	WebViewLauncher.openNewsDetail((int)id, newsList, getActivity());
			}
        });
        
        //顶部分类项
    	for(int i = 0; i < labels.length; i++){
			// titel is final so the click listener below can read its text.
			final TextView titel = TextViewFactory.createWideTextView(getActivity(), labels[i]);
			titel.setTextColor(getResources().getColorStateList(R.color.black));
			titel.setBackgroundResource(R.drawable.rounded_edittext);
			titel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoActivity.start(getActivity(), titel.getText().toString());
				}
			});
			// The tag holds the label's index in labels, from 0 to 2.
			titel.setTag(i);
			titel.setClickable(true);
			// Labels are added in array order, so their order in flowLayout matches labels.
			flowLayout.addView(titel);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Setup runs only while loadingView is null, so a second onCreateView on the same instance
    	// keeps the list, the cache and page as they were and starts no new request.
    	if (loadingView == null) {
    		loadingView = new LoadingView(getActivity(), R.layout.fragment_main_video);
    		newsList = new ArrayList<News>();

        	dbCache = new ArrayList<News>();
    		if (NetworkUtils.isNetworkAvailable(getActivity())) {
    			//在线时取数据库汇总缓存的新闻item，8条
    			dbCache = LitePal.where("t = ?", "video").limit(8).offset(0).find(News.class);
				// An undated first row counts as no cache, because the age check needs its date.
				if (dbCache.size() == 0 || dbCache.get(0).getSimpleDate() == null) {
					// 没有缓存，重新获取新闻item
					page = 1;
					loadPage(page);
				} else {
					// 使用缓存时，判断数据库中的新闻item有没有超过3个小时
					long h = DateUtil.getHoursSince(dbCache.get(0).getSimpleDate());
                    // Only the first row's age matters: a getHoursSince result of 3 keeps the
                    // cache, 4 deletes it and fetches page 1.
                    if (h <= 3) {
                        // 未超过3小时，直接使用缓存
                        page = 1;
                        // The message is queued, not handled here, so handleMessage runs after
                        // initViews below has assigned the views it uses.
                        handler.sendEmptyMessage(1);
                    } else {
                    	//超过3小时，删除缓存，从网络获取新闻
                    	newsList.clear();
                    	dbCache.clear();
                        LitePal.deleteAll(News.class, "t = ?", "video");
                        
                        page = 1;
                        loadPage(page);
                    }
                }
			} else {
				// 断网状态下，加载数据库中缓存的新闻item，8条
				dbCache = LitePal.where("t = ?", "video").limit(8).offset(0).find(News.class);
				// Offline with nothing stored, a toast is the only feedback; nothing is requested
				// and handler never reveals the labels or list.
				if (dbCache.size() == 0) {
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				} else {
					page = 1;
					handler.sendEmptyMessage(1);
				}
			}
        	// Inside the null check so the labels are added to flowLayout once; a second run would
        	// add them again.
        	initViews(loadingView);
		}

		// A reused loadingView may still be attached to the container of a previous view, and
		// Android does not let a view have two parents, so it is removed from there before being
		// returned.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}
		return loadingView;
    }
}
