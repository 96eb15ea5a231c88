/*
 * Shows one category of news as a paged list, fetching each page as JSON and appending its rows to
 * a list shared with the adapter. A tapped row opens its link in a web view. Building the view
 * also sends the first-page request. Pull-to-refresh resets to page 1 and load-more asks for the
 * next page, with pageNum tracking how far the list has loaded. Parsing ends with a handler
 * message that redraws the list and ends both indicators, and a failure offers a reload that
 * clears the list and starts again from page 1.
 */
package com.garnenia.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnenia.R;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.adapter.ECarTravelAdapter;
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

/**
 * The lint warning is suppressed for the anonymous Handler field, which as an inner class keeps an
 * implicit reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class Fragment_main_ecar_travel extends Fragment {
	/**
	 * Each fetch appends its rows here and each refresh or reload clears it, and the adapter reads
	 * it directly, so every change is followed by a notify call.
	 */
	private List<HashMap<String, Object>> list;
	private ECarTravelAdapter adapter;
	private Intent intent;
	private XListView listView;
	// 为下拉刷新和加载更多的当前页数
	private int pageNum = 1;
	/**
	 * 加载状态布局
	 */
	private LoadingView mLoadingFramelayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated inside the loading view, which is returned as the root so it can
		// switch between loading, failed and content states.
		mLoadingFramelayout = new LoadingView(this.getActivity(),
				R.layout.fragment_main_ecar_travel);
		// 第一次进入加载第一页数据
		pageNum = 1;
		// 初始化view
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_travel);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new ECarTravelAdapter(list, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The id argument selects the row. Its thumb path is prefixed with a fixed host to
				// build the image address handed to the web view.
				String urls = list.get((int) id).get("link").toString();
				String imageUrl = "http://www.media-site.example/" + list.get((int) id).get("thumb").toString();
				String newsInfoId = list.get((int) id).get("id").toString();
				WebViewActivity.start(getActivity(), newsInfoId, urls, imageUrl, "");
			}
		});
		// The first page is requested before the refresh listener is attached, so the list starts
		// loading as soon as its view is built.
		getListData(pageNum);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request and is rolled back on failure, so a
				// failed load asks that page again on the next try.
				pageNum++;
				getListData(pageNum);
			}

		});
	}
	private void getListData(int page) {
		String listUrl;
		// The branch reads the pageNum field, and every caller passes that same value as page; for
		// example, pageNum 2 gives an address ending in page=2.
		if (pageNum > 1) {
		    listUrl = "http://api.expo-service.example/?m=app&c=app_news_data&a=app_news_list&cid=16&page="
			+ page;
		} else {
		    listUrl = "http://api.expo-service.example/?m=app&c=app_news_data&a=app_news_list&cid=16&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, listUrl, new RequestCallBack<String>() {

		    @Override
		    public void onFailure(HttpException error, String msg) {
			// Because this guard never lowers pageNum below 1, a failed first-page request keeps
			// page 1, while a failed load from page 4 goes back to 3.
			if (pageNum > 1) {
			    pageNum--;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			mLoadingFramelayout.showLoadFailed();
			mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
				
				@Override
				public void onReload() {
				    mLoadingFramelayout.showLoading();
				    // A reload always restarts from page 1 and clears the list first, so page 1
				    // is not appended after rows already held.
				    list.clear();
				    adapter.notifyDataSetChanged();
				    pageNum = 1;
				    getListData(pageNum);
				}
			});
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
			mLoadingFramelayout.hideLoading();
			String json = responseInfo.result;
			try {
			    // A null result skips parsing, and in that case no message is sent to the handler.
			    if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
				    HashMap<String, Object> map = new HashMap<String, Object>();
				    map.put("id",data.getJSONObject(i).getString("id"));
				    map.put("title",
					data.getJSONObject(i).getString("title"));
				    map.put("thumb",
					data.getJSONObject(i).getString("thumb"));
				    map.put("link",
					data.getJSONObject(i).getString("link"));
				    map.put("hits",
					data.getJSONObject(i).getString("hits"));
				    map.put("date",
					data.getJSONObject(i).getString("date"));
				    // Rows are appended as they are parsed; if a later row lacks a field, the
				    // earlier rows of that page stay in the list and the refresh message is sent
				    // from the catch block.
				    list.add(map);
				}
				// The catch block sends this same message, so a page that fails midway still shows
				// the rows parsed before the error.
				handler.sendEmptyMessage(1);
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			    handler.sendEmptyMessage(1);
			}
		    }
		});

	    }
    
	// 处理数据加载完成的消息
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		// For what 1 the list is shown and redrawn, and transcript mode is disabled so that
		// appending a page does not scroll the list to its last row.
		if (msg.what == 1) {
		    listView.setVisibility(View.VISIBLE);
		    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		    adapter.notifyDataSetChanged();// 刷新adpater
		    listView.stopRefresh(); // 停止下拉刷新
		    listView.stopLoadMore(); // 停止加载更多
		}
	    };
	};
}
