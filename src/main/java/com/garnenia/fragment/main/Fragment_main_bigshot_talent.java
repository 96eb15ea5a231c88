/*
 * Shows a paged, pull-to-refresh list of articles from another category of the same news web
 * service, inside a LoadingView with a reload screen. The first request for page 1 is sent from
 * initView, right after the list and adapter are set up and before the refresh listener is
 * attached. Every page goes through getListData, which tunes its own HTTP client, appends parsed
 * maps to list and sends message 1 so the handler redraws the list and stops its indicators.
 * Refresh and reload restart at page 1; load-more asks for the next page.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Fragment_main_bigshot_talent extends Fragment{
	/**
	 * Rows shared by the adapter and the request callbacks, one map of string fields per JSON
	 * item.
	 */
	private List<HashMap<String, Object>> list;
	private BigShotAllAdapter adapter;
	private XListView listView;
	private Intent intent;
	private LoadingView mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_bigshot_talent);
		// Reset before initView, since initView sends the first request with this value.
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_talent);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String,Object>>();
		adapter = new BigShotAllAdapter(list, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into list; that row's id string opens the
				// article screen.
				String id1 = list.get((int)id).get("id").toString();
				BigShotArticleActivity.actionStart(getActivity(), id1);
			}
		});
		
		// The response arrives later through the callback, by which time list and adapter exist,
		// so sending it before the listener is attached is enough.
		getListData(pageNum);
		listView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				// Clearing and redrawing first removes the old rows while page 1 loads.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// The page number is raised before the request and lowered again if that request
				// fails.
				pageNum=pageNum+1;
				getListData(pageNum);
			}
		});
	}
	/**
	 * Page last requested: raised by load-more, lowered again on failure, and never taken below 1
	 * by the failure path.
	 */
	private int pageNum = 1;
	private void getListData(int page) {
		String url = "";
		// Any page of 1 or below asks for page 1; page 2 gives a URL ending in page=2.
		if (page>1) {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=房车达人&page="+page;
		}else {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=房车达人&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		// This client uses connect and socket timeouts of 2000 ms, a 10 ms cache expiry and up to
		// 10 retries before onFailure runs.
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2000);
		httpUtils.configRequestRetryCount(10);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request for page 5 sets pageNum back to 4; a failure at page 1 leaves
				// it at 1.
				if (pageNum>1) {
					pageNum--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				// Reload drops everything shown and starts again from page 1 rather than retrying
				// the failed page.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						list.clear();
						adapter.notifyDataSetChanged();
						pageNum = 1;
						getListData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The overlay is hidden before parsing; a null body sends no message, so the list
				// is neither redrawn nor stopped.
				mLoadingFramelayout.hideLoading();
				try {
					String result = arg0.result;
					if(result!=null){
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray =jsonObject.getJSONArray("data");
						// A missing key throws and leaves earlier rows of the page in the list;
						// the catch still sends the refresh message.
						for(int i = 0;i<jsonArray.length();i++){
							HashMap<String, Object>	maps = new HashMap<String, Object>();
							maps.put("id", jsonArray.getJSONObject(i).getString("id"));
							maps.put("title",jsonArray.getJSONObject(i).getString("title"));
							maps.put("imgUrl",jsonArray.getJSONObject(i).getString("thumb1"));
							maps.put("imgUrl2",jsonArray.getJSONObject(i).getString("thumb2"));
							maps.put("imgUrl3",jsonArray.getJSONObject(i).getString("thumb3"));
							maps.put("link",jsonArray.getJSONObject(i).getString("link"));
							maps.put("hits",jsonArray.getJSONObject(i).getString("hits"));
							maps.put("date",jsonArray.getJSONObject(i).getString("date"));
							maps.put("type",jsonArray.getJSONObject(i).getString("type"));
							maps.put("vid", jsonArray.getJSONObject(i).getString("vid"));
							maps.put("tag", jsonArray.getJSONObject(i).getString("tag"));
							maps.put("company", jsonArray.getJSONObject(i).getString("company"));
							list.add(maps);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					Log.e("TAG", e.getMessage());
					e.printStackTrace();
				}	
			}
		});
	}
	// Message 1: a page has been parsed, refresh the list
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; turning transcript mode off keeps appended rows from
			// scrolling the list to its end.
			if (msg.what ==1) {
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};
}
