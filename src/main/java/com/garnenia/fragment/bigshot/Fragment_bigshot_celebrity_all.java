/*
 * Shows news items for one celebrity, whose id comes from the fragment arguments under the key
 * celebrityId. It skips any cache or network check and calls getData for page 1 right away.
 * getData adds the id and page to the request, and handler appends each parsed batch to list. When
 * the reply holds no items and nothing is shown yet, the list is hidden and txt_notice shows an
 * empty-result message instead.
 */
package com.garnenia.fragment.bigshot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.application.PathConfig;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class Fragment_bigshot_celebrity_all extends Fragment {
	private LoadingView mLoadingFramelayout;
	private XListView listView;
	private int pageNum = 1;
	private List<News> list;
	private List<News> listTemp;
	private NewsAdapter adapter;
	private TextView txt_notice;
	private String celebrityId;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_celebrity_all_old);
		list = new ArrayList<>();
		listTemp = new ArrayList<>();
		// Read before getData so the id is in the first request URL.
		celebrityId = getArguments().getString("celebrityId");
		pageNum = 1;
		// The request starts before initView runs; handler work runs on the main thread after
		// onCreateView returns, so listView and txt_notice are set by then.
		getData(pageNum);
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_all);
		listView.setPullLoadEnable(true);
		txt_notice = (TextView) view.findViewById(R.id.txt_notice);
		adapter = new NewsAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh clears only memory, as this fragment keeps no cache, then reloads page
				// 1.
				list.clear();
				listTemp.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request and lowered again by onFailure if the request fails.
				pageNum++;
				getData(pageNum);
			}
		});

	}

	private void getData(final int pagenum) {
		String URL = "";
		// Page values of 1 or less request page 1.
		if (pagenum > 1) {
			URL = PathConfig.HTTPURL+ "?m=app&c=app_news_data&a=app_news_wanghong&id="+celebrityId+"&page=" + pagenum;
		} else {
			URL = PathConfig.HTTPURL+ "?m=app&c=app_news_data&a=app_news_wanghong&id="+celebrityId+"&page=" + 1;
		}
		HttpClient.getInstance().get(URL, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					String string = response.body().string();
					List<News> parsed = Utility.handleNewsResponse(string, "");
					// A null parse goes to onFailure, leaving listTemp and list unchanged.
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					listTemp = parsed;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					onFailure(null, e);
				}
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only a load-more page is stepped back; page 1 stays 1.
						if (pageNum > 1) {
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				// Reload restarts at page 1 with the loading view shown.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						pageNum = 1;
						getData(pageNum);
					}
				});
			}

			@Override
			public void onError(Response response) {
				onFailure(null, null);
			}

			@Override
			public void onStart(Request request) {

			}

		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mLoadingFramelayout.hideLoading();
				// Both must be empty. For example, an empty page 3 after 20 shown rows keeps the
				// list visible, appends nothing and stops the indicators.
				if(listTemp.size()==0 && list.size()==0){
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无相关信息");		
				}else{
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Turning transcript mode off keeps appended rows from scrolling the list to
					// the end.
					listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					list.addAll(listTemp);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				}				
			}
		};
	};
}
