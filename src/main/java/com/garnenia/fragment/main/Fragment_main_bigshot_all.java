/*
 * Shows one paged article list in a LoadingView, fetching pages over HTTP and appending the parsed
 * rows to the list that BigShotAllAdapter displays. onActivityCreated loads page 1,
 * pull-to-refresh clears and reloads page 1, and load-more bumps pageNum and requests the next
 * page; a failure rolls that page back. Parsing happens in the request callback, and a Handler
 * message then notifies the adapter and stops the pull indicators. A tapped row opens
 * BigShotArticleActivity with that row's id.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garnenia.R;
import com.garnenia.activity.BigShotArticleActivity;
import com.garnenia.adapter.BigShotAllAdapter;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_main_bigshot_all extends Fragment {


	private Intent intent;
    private LoadingView mLoadingFramelayout;
	private List<HashMap<String, Object>> list;
	private BigShotAllAdapter adapter;
	private XListView listView;
	private int pageNum = 1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_bigshot_all);
		// pageNum is reset because the field survives when the view is rebuilt.
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getData(pageNum);
	}

	private void initView(View view) {

		listView = (XListView) view.findViewById(R.id.list_all);

		listView.setPullLoadEnable(true);
		// This list object is shared with the adapter, so while the view lives it is only cleared
		// or added to, never replaced.
		list = new ArrayList<>();
		adapter = new BigShotAllAdapter(list,getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// BigShotAllAdapter.getItemId returns the data position, so id indexes list
				// directly.
				String newsID = list.get((int) id).get("id").toString();
				BigShotArticleActivity.actionStart(getActivity(),newsID);
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// Advanced before the request; onFailure steps it back, so the same page is asked
				// for next time.
				pageNum += 1;
				getData(pageNum);
			}
		});


	}

	private void getData(int page) {

		String url = "";
		// Pages at or below 1 all request page 1, while page 2 puts page=2 in the query.
		if (page > 1) {
			url = "http://www.rv-news.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=&page="+page;
		}else{
			url = "http://www.rv-news.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=&page=1";
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a page above 1 is rolled back, so a failed first load stays at 1.
				if (pageNum > 1) {
					pageNum--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						// 开始加载
						mLoadingFramelayout.showLoading();
						// Reloading resets to page 1 and clears list before page 1 is requested.
						list.clear();
						adapter.notifyDataSetChanged();
						pageNum = 1;
						// 网络数据请求
						getData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingFramelayout.hideLoading();
				try {
					String jsonStr = responseInfo.result;
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						JSONArray moodlist = jsonObj.getJSONArray("data");

						for (int i = 0; i < moodlist.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							// thumb1 is stored as imgUrl, the key the adapter loads. The adapter
							// also reads title, company, type and hits, so all of them must be
							// present. A missing key throws out of the loop and leaves this page's
							// earlier rows in list.
							map.put("id", moodlist.getJSONObject(i).getString("id"));
							map.put("title", moodlist.getJSONObject(i).getString("title"));
							map.put("imgUrl", moodlist.getJSONObject(i).getString("thumb1"));
							map.put("imgUrl2", moodlist.getJSONObject(i).getString("thumb2"));
							map.put("imgUrl3", moodlist.getJSONObject(i).getString("thumb3"));
							map.put("link", moodlist.getJSONObject(i).getString("link"));
							map.put("hits", moodlist.getJSONObject(i).getString("hits"));
							map.put("date", moodlist.getJSONObject(i).getString("date"));
							map.put("type", moodlist.getJSONObject(i).getString("type"));
							map.put("vid", moodlist.getJSONObject(i).getString("vid"));
							map.put("tag", moodlist.getJSONObject(i).getString("tag"));
							map.put("company", moodlist.getJSONObject(i).getString("company"));
							list.add(map);
						}
						// Sent on success and from the catch block alike, so the adapter learns of
						// any rows already appended; a null result sends no message.
						handler.sendEmptyMessage(1);

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});

	}

	/**
	 * A Handler built with no arguments posts to the looper of the thread that creates the
	 * fragment; only what == 1 does anything.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listView.setVisibility(View.VISIBLE);

				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};

}
