/*
 * Shows a pull-to-refresh list of news stored under the cache tag "exhibition", plus a row of
 * category labels that open ExhibitionActivity. When first created it either shows cached LitePal
 * rows or fetches page 1 over the network. Network replies arrive in HttpClient callbacks and are
 * handed to the handler, which appends the batch to the adapter's list and ends the spinners on
 * the main thread. The page field is shared by the refresh, load-more and reload paths: refresh
 * and reload reset it to 1, load-more raises it, and a failure lowers it again.
 */
package com.garnenia.fragment.exhibition;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.ExhibitionActivity;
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

public class ExhibitionFragment extends Fragment {
	private ListView listView;

	private SmartRefreshLayout refreshLayout;
	private NewsListAdapter adapter;
	/**
	 * Backing list of the adapter. Batches are only appended to it, and only a refresh or the
	 * stale-cache path clears it.
	 */
	private List<News> topicNews;
	/**
	 * Most recent batch, read from the cache or parsed from a reply; the handler copies it into
	 * topicNews.
	 */
	private List<News> fetchedNews;
	private LinearLayout topicLayout;
	private FlowLayout tagLayout;
	/**
	 * Labels that initView turns into clickable tags; a click passes the label text as the topic
	 * extra.
	 */
	private String[] categories = {"全部", "展会动态", "观展指南"};
	/**
	 * Last page requested, starting at 1.
	 */
	private int page = 1;
	private Intent intent;
	private LoadingView loadingView;
	private String selectedTopic = null;


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view and lists are built only once; later calls reuse the same loadingView, so the
		// list keeps its rows when the fragment's view is recreated.
		if (null == loadingView) {
			loadingView = new LoadingView(getActivity(), R.layout.fragment_main_exhibition);
			topicNews = new ArrayList<>();
			fetchedNews = new ArrayList<>();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Only the first 10 cached rows are read, and the age of the first row decides
				// whether they are fresh.
				fetchedNews = LitePal.where("t = ?", "exhibition").limit(10).offset(0).find(News.class);
				if (fetchedNews.size() != 0 && fetchedNews.get(0).getSimpleDate() != null) {
					// Example: a first row stamped 2 hours ago is shown as is; one 5 hours old
					// causes every exhibition row to be deleted and page 1 to be fetched.
					if (DateUtil.getHoursSince(fetchedNews.get(0).getSimpleDate()) <= 3) {
						page = 1;
						// The message is queued on the main looper and handled after onCreateView
						// returns, by which time initView has set refreshLayout, listView and
						// adapter.
						handler.sendEmptyMessage(1);
					} else {
						topicNews.clear();
						fetchedNews.clear();
						LitePal.deleteAll(News.class, "t = ?", "exhibition");
						page = 1;
						loadPage(page);
					}
				} else {
					page = 1;
					loadPage(page);
				}

			} else {
				// Offline, cached rows are shown regardless of their age; only an empty cache
				// produces the toast.
				fetchedNews = LitePal.where("t = ?", "exhibition").limit(10).offset(0).find(News.class);
				if (fetchedNews.size() == 0) {
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				} else {
					page = 1;
					handler.sendEmptyMessage(1);
				}
			}

			initView(loadingView);
		}
		// A reused loadingView may still be attached to the previous container, and a view with a
		// parent cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}
		return loadingView;
	}

	private void loadPage(final int page) {
		String url;
		// Any page of 1 or less requests page=1; for example, page 3 ends the URL with page=3.
		if (page > 1) {
			url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=" + page;
		} else {
			url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=1";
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
					// Reads the field, not the parameter. Page 1 passes the same tag the cache
					// queries filter column t on; later pages pass an empty string.
					if (ExhibitionFragment.this.page == 1) {
						parsed = DataParser.parseNews(data, "exhibition");
					} else {
						parsed = DataParser.parseNews(data, "");
					}
					// A null parse result goes through the same path as a failed request.
					if (parsed == null) {
						onFailure(response.request(), null);
						return;
					}
					fetchedNews = parsed;

					// Parsing happens off the UI thread, so the result is handed to the handler.
					// Exceptions and malformed data here show the failure view.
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
				// Undoes the load-more increment so the next pull asks for the same page. For
				// example, a failed page 3 leaves page at 2, and the next load-more requests 3
				// again.
				if (ExhibitionFragment.this.page > 1) {
					ExhibitionFragment.this.page--;
				}
				loadingView.showLoadFailed();
				// The reload button restarts from page 1.
				loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						loadingView.showLoading();
						ExhibitionFragment.this.page = 1;
						loadPage(ExhibitionFragment.this.page);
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
				topicLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// An empty batch calls setNoMoreData(true) on the refresh layout and adds nothing. Otherwise
				// rows are appended, so load-more pages accumulate.
				if (fetchedNews.size() == 0) {
					refreshLayout.setNoMoreData(true);
				} else {
					topicNews.addAll(fetchedNews);
				}
				adapter.notifyDataSetChanged();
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
		// The header finishes in 50 ms and the footer finishes immediately.
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		// Load-more runs only when the user pulls up, not when scrolling reaches the end.
		refreshLayout.setEnableAutoLoadMore(false);
		//刷新方法
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				topicNews.clear();
				fetchedNews.clear();
				// Cached rows are removed before the new first page is fetched.
				LitePal.deleteAll(News.class, "t = ?", "exhibition");
				adapter.notifyDataSetChanged();
				page = 1;
				loadPage(page);
			}
		});
		//加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page number is advanced before the request. If the request fails, the number
				// goes back to its previous value.
				page++;
				loadPage(page);
			}
		});

		//加载数据展示
		listView = v.findViewById(R.id.list_exhibition);
		topicLayout = v.findViewById(R.id.lay_topic);
		tagLayout = v.findViewById(R.id.layout_hot);
		adapter = new NewsListAdapter(getActivity(), topicNews);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Passes the clicked row's id, cast to int, together with the full list.
				WebViewLauncher.openNewsDetail((int) id, topicNews, getActivity());
			}
		});
		for (int i = 0; i < categories.length; i++) {
			final TextView categoryView = TextViewFactory.createWideTextView(getActivity(),categories[i]);
			categoryView.setTextColor(getResources().getColorStateList(R.color.black));
			categoryView.setBackgroundResource(R.drawable.rounded_edittext);
			final int index = i;
			categoryView.setTag(index);
			categoryView.setClickable(true);

			categoryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(getActivity(),
							ExhibitionActivity.class);
					intent.putExtra("type","main");
					// The topic extra carries the label text, not its index.
					intent.putExtra("topic",categoryView.getText().toString());
					startActivity(intent);
				}
			});
			tagLayout.addView(categoryView);
		}
	}

}
