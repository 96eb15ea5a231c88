/*
 * Shows a paged list of route articles under a row of topic tags, with the first page cached
 * locally through LitePal. On first creation it shows up to 10 cached rows tagged routeAll if they
 * are no more than 3 hours old; otherwise it deletes those rows and fetches page 1. When offline
 * it shows the cache, or a toast if the cache is empty. Each fetched or cached page goes into
 * newNews, and message 1 on the handler appends it to news, the adapter's list. Pull-to-refresh
 * clears the lists and the cached rows before reloading page 1, while load-more and failures move
 * the shared page counter up and down.
 */
package com.garnenia.fragment.route;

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
import com.garnenia.activity.RouteActivity;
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

public class RouteListFragment extends Fragment {
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private LinearLayout topicLayout;
	private FlowLayout hotTagLayout;
	private List<News>  news;
	private List<News> newNews;
	private NewsListAdapter adapter;
	private LoadingView loadingView;

	private int page = 1;
	/**
	 * Labels for the topic tags; the tapped label is passed to RouteActivity as the topic extra.
	 */
	private String[] topics = { "全部", "经典线路", "自驾攻略", "车友游记"};
	private Intent intent;

	private String userId =null;

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hideLoading();
				topicLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// An empty page marks no more data and leaves the list unchanged.
				if (newNews.size() == 0){
					refreshLayout.setNoMoreData(true);
				}else {
					news.addAll(newNews);
				}
				adapter.notifyDataSetChanged();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				break;
			default:
				break;
			}
		}
	};

	private void loadNews(int page) {
		String newsAPI;
		// Any page of 1 or below requests page=1.
		if (page > 1) {
			newsAPI ="https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+page;
		 }else {
			newsAPI ="https://www.garnenia.com/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page=1";
	    	}
		HttpClient.getInstance().get(newsAPI, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {
				try {
					String input = response.body().string();
					List<News> parsed;
					// Page 1 is parsed with the routeAll tag, the same value the cache queries
					// match in column t; later pages are parsed without it.
					if (RouteListFragment.this.page == 1){
					   parsed = DataParser.parseNews(input, "routeAll");
					}else {
						parsed = DataParser.parseNews(input, "");
					}
					// A null result goes down the same failure path as a network error.
					if (parsed == null) {
						onFailure(response.request(), null);
						return;
					}
					newNews = parsed;
					handler.sendEmptyMessage(1);
					}catch (Exception e){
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
						// Undo the load-more increment: a failed request for page 2 sets page back
						// to 1, so the next load-more asks for page 2 again.
						if (RouteListFragment.this.page > 1) {
							RouteListFragment.this.page--;
						}
						refreshLayout.finishRefresh(false);
						refreshLayout.finishLoadMore(false);
					}
				});
				loadingView.showLoadFailed();
				loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						// Reload shows the spinner and asks for page 1 again.
						loadingView.showLoading();
						RouteListFragment.this.page = 1;
						loadNews(RouteListFragment.this.page);
					}
				});
			}
		});
	}

	private void initViews(View view) {
		refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);//下拉刷新
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
		refreshLayout.setRefreshFooter(new com.scwang.smart.refresh.footer.ClassicsFooter(getActivity()).setFinishDuration(0));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
				news.clear();
				newNews.clear();
				// The conditions array is the clause followed by its argument, matching the cache
				// query in onCreateView, so the cached routeAll rows are dropped along with the
				// shown list.
				String[] whereArgs = {"t = ?", "routeAll"};
				LitePal.deleteAll(News.class, whereArgs);
				adapter.notifyDataSetChanged();
				page = 1;
				loadNews(page);
			}
		});
		refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
				page++;
				loadNews(page);
			}
		});

		listView = (ListView) view.findViewById(R.id.list_route);
		topicLayout = (LinearLayout) view.findViewById(R.id.lay_topic);
		hotTagLayout = (FlowLayout) view.findViewById(R.id.layout_hot);
		adapter = new NewsListAdapter(getActivity(),news);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the row id, cast to int, together with the whole news list.
				WebViewLauncher.openNewsDetail((int) id,news,getActivity());
			}
		});

		// One tag per topic, added to the flow layout in array order.
		for (int i = 0; i < topics.length; i++) {
			// Declared final so that its click listener reads this tag's own label.
			final TextView tagView = TextViewFactory.createTextView(getActivity(), topics[i]);
			tagView.setTextColor(getResources().getColorStateList(R.color.black));
			tagView.setBackgroundResource(R.drawable.rounded_edittext);
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					intent = new Intent(getActivity(), RouteActivity.class);
					intent.putExtra("type","main");
					intent.putExtra("topic",tagView.getText().toString());
					startActivity(intent);
					}
				});
			tagView.setTag(i);
			tagView.setClickable(true);
			hotTagLayout.addView(tagView);	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// loadingView doubles as the first-time flag; the cache check, lists and views are set up
		// only once.
		if (loadingView== null) {
			loadingView = new LoadingView(getActivity(), R.layout.fragment_main_route);
			news = new ArrayList<News>();
			newNews = new ArrayList<News>();

			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// The first 10 cached rows tagged routeAll; the first row's date decides whether
				// the cache is still fresh.
				List<News> cachedNews = LitePal.where("t = ?", "routeAll").limit(10).offset(0).find(News.class);// 读取本地数据
				if (cachedNews.size() == 0 || cachedNews.get(0).getSimpleDate() == null) {
					page = 1;
					loadNews(page);
				}else{
					Long delta =  DateUtil.getHoursSince(cachedNews.get(0).getSimpleDate());
					// A delta of 5 hours drops the cache and fetches again, while a delta of 3 or
					// less shows the cached rows.
					if (delta > 3){
						news.clear();
						newNews.clear();
						String[] whereArgs = {"t = ?", "routeAll"};
						LitePal.deleteAll(News.class, whereArgs);
						page = 1;
						loadNews(page);
					 }else {
						newNews = cachedNews;
						page = 1;
						// sendEmptyMessage only queues the message, so it is handled after
						// initViews below has assigned the views it uses.
						handler.sendEmptyMessage(1);
					}
				}
			}else {
				newNews = LitePal.where("t = ?", "routeAll").limit(10).offset(0).find(News.class);// 读取本地数据
				// With no network and no cached rows, only a toast is shown.
				if (newNews.size() == 0) {
					Toast.makeText(getActivity(),"网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				}else {
					page = 1;
					handler.sendEmptyMessage(1);
				}
			}

			initViews(loadingView);
		}
		// A View can have only one parent, so the reused loadingView is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}
		return loadingView;
	}


}
