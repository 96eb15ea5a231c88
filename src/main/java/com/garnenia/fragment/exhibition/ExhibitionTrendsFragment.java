/*
 * Shows a pull-to-refresh list of news stored under the cache tag "exhibitionTrends", fetched by
 * page from the same endpoint as ExhibitionFragment but with a fixed catname filter. When first
 * created it shows cached LitePal rows if they are at most 3 hours old or if the device is
 * offline; otherwise it fetches page 1. HttpClient callbacks store the parsed batch in fetchedNews
 * and signal the handler, which appends it to newsList and ends the spinners on the main thread.
 * The page field is shared by refresh, load-more and reload.
 */
package com.garnenia.fragment.exhibition;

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

public class ExhibitionTrendsFragment extends Fragment {

	private ListView listView;
	private SmartRefreshLayout refreshLayout;
	private NewsListAdapter adapter;
	/**
	 * List bound to the adapter. Refresh and reload clear it, and each batch is appended to it.
	 */
	private List<News> newsList;
	/**
	 * Latest batch, taken from the cache or from a reply; the handler copies it into newsList.
	 */
	private List<News> fetchedNews;
	private int page = 1;
	private LoadingView loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Runs once per fragment instance; later calls return the same view with its rows.
		if (null == loadingView) {
			loadingView = new LoadingView(getActivity(), R.layout.fragment_exhibition_trends);
			newsList = new ArrayList<>();
			fetchedNews = new ArrayList<>();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				fetchedNews = LitePal.where("t = ?", "exhibitionTrends").limit(10).offset(0).find(News.class);
				// A first cached row without a date is treated as if there were no cache, and page
				// 1 is fetched.
				if (fetchedNews.size() != 0 && fetchedNews.get(0).getSimpleDate() != null) {
					// Example: rows 1 hour old are shown from the cache; rows 4 hours old are
					// deleted and fetched again.
					if (DateUtil.getHoursSince(fetchedNews.get(0).getSimpleDate()) <= 3) {
						page = 1;
						// Handled after onCreateView returns, once initView has created the list
						// and the adapter.
						handler.sendEmptyMessage(1);
					} else {
						newsList.clear();
						fetchedNews.clear();
						LitePal.deleteAll(News.class, "t = ?", "exhibitionTrends");
						page = 1;
						loadPage(page);
					}
				} else {
					page = 1;
					loadPage(page);
				}

			} else {
				fetchedNews = LitePal.where("t = ?", "exhibitionTrends").limit(10).offset(0).find(News.class);
				if (fetchedNews.size() == 0) {
					// Offline with no cached rows, only the toast is shown and no request is made.
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				} else {
					page = 1;
					handler.sendEmptyMessage(1);
				}
			}

			initView(loadingView);
		}
		// Detaches the reused view from its previous parent, since a view can have only one
		// parent.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}
		return loadingView;
	}

	private void loadPage(final int page) {
		String url;
		// Pages above 1 are appended to the URL; any other value requests page=1.
		if (page > 1) {
			url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=展会动态&page=" + page;
		} else {
			url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=展会动态&page=1";
		}

		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {
			}

			@Override
			public void onSuccess(Response response) {
				try {
					String data = response.body().string();
					List<News> parsed;
					// Page 1 tags parsed rows with exhibitionTrends, the value the cache queries
					// filter column t on; later pages pass an empty string.
					if (ExhibitionTrendsFragment.this.page == 1) {
						parsed = DataParser.parseNews(data, "exhibitionTrends");
					} else {
						parsed = DataParser.parseNews(data, "");
					}
					// A null result takes the same failure path as a network error.
					if (parsed == null) {
						onFailure(response.request(), null);
						return;
					}
					fetchedNews = parsed;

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
				// Rolls back a failed load-more so the same page is requested next; page 1 is
				// never lowered to 0.
				if (ExhibitionTrendsFragment.this.page > 1) {
					ExhibitionTrendsFragment.this.page--;
				}
				loadingView.showLoadFailed();
				// Reload clears the shown rows and the cached rows before fetching page 1, so the
				// new first page is not appended after old rows.
				loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						loadingView.showLoading();
						newsList.clear();
						LitePal.deleteAll(News.class, "t = ?", "exhibitionTrends");
						adapter.notifyDataSetChanged();
						ExhibitionTrendsFragment.this.page = 1;
						loadPage(ExhibitionTrendsFragment.this.page);
					}
				});
				handler.sendEmptyMessage(2);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadingView.hideLoading();
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// An empty batch calls setNoMoreData(true) on the refresh layout. A non-empty batch is
				// appended to the list the adapter shows.
				if (fetchedNews.size() == 0) {
					refreshLayout.setNoMoreData(true);
				} else {
					newsList.addAll(fetchedNews);
				}
				adapter.notifyDataSetChanged();
				// Both finishRefresh() and finishLoadMore() run on every batch, whether it came from a refresh or a
				// load-more.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
			} else if (msg.what == 2) {
				// A failed reply ends both spinners here, on the main thread; onFailure has shown
				// the failure view.
				refreshLayout.finishRefresh(false);
				refreshLayout.finishLoadMore(false);
			}
		}
	};

	private void initView(View v) {
		//刷新布局
		refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		// Load-more runs only on an explicit pull-up.
		refreshLayout.setEnableAutoLoadMore(false);
		//刷新方法
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				newsList.clear();
				fetchedNews.clear();
				// Clearing both lists and the cache before fetching keeps the refreshed page 1
				// from being appended after old rows.
				LitePal.deleteAll(News.class, "t = ?", "exhibitionTrends");
				adapter.notifyDataSetChanged();
				page = 1;
				loadPage(page);
			}
		});
		//加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page number is incremented before the request. A failed load-more rolls it
				// back.
				page++;
				loadPage(page);
			}
		});

		listView = v.findViewById(R.id.list_trends);
		adapter = new NewsListAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Opens the detail for the clicked row's id, cast to int, with the whole newsList.
				WebViewLauncher.openNewsDetail((int) id, newsList, getActivity());
			}
		});
	}

}
