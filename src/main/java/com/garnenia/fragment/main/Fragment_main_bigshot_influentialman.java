/*
 * Shows a paged, pull-to-refresh list of articles from one category of a news web service, inside
 * a LoadingView that shows progress and a reload screen. onCreateView builds the views, the shared
 * row list and the adapter before onActivityCreated requests page 1, so the callbacks find list
 * and adapter already in place. Each page is fetched by getData, parsed into maps appended to
 * list, and then message 1 makes the handler redraw the adapter and stop the refresh and load-more
 * indicators. Refresh and reload clear list and restart at page 1, while load-more appends the
 * next page.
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

public class Fragment_main_bigshot_influentialman extends Fragment{
	/**
	 * Rows shared by the adapter and the request callbacks; each map holds the string fields
	 * copied from one JSON item.
	 */
	private List<HashMap<String, Object>> list;
	private BigShotAllAdapter adapter;
	private XListView listView;
	private Intent intent;
	/**
	 * Page last requested; set back to 1 whenever the view is rebuilt.
	 */
	private int pageNum = 1;
	private LoadingView mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_bigshot_influentialman);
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
		listView = (XListView) view.findViewById(R.id.list_influentialman);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String,Object>>();
		adapter = new BigShotAllAdapter(list, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into list, and that row's id string is what
				// opens the article screen.
				String id1 = list.get((int)id).get("id").toString();
				BigShotArticleActivity.actionStart(getActivity(), id1);
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				// Clearing and redrawing before the request removes the old rows while page 1
				// loads.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// The page number is raised before the request and lowered again if it fails.
				pageNum=pageNum+1;
				getData(pageNum);
			}
		});
	}
	private void getData(int page) {
		String url = "";
		// Any page of 1 or below asks for page 1; page 3, for example, gives a URL ending in
		// page=3.
		if (page>1) {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=风云人物&page="+page;
		}else {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=大咖秀&catname=风云人物&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Undoes the load-more increment: a failed request for page 4 sets pageNum back to
				// 3, while a failure at page 1 leaves it at 1.
				if (pageNum>1) {
					pageNum--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				// The reload action does not retry the failed page; it starts over from an empty
				// list and page 1.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						list.clear();
						adapter.notifyDataSetChanged();
						pageNum = 1;
						getData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The loading overlay is hidden before parsing; if the body is null no message is
				// sent, so the list is not redrawn and its indicators keep running.
				mLoadingFramelayout.hideLoading();
				try {
					String result = arg0.result;
					if(result!=null){
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray =jsonObject.getJSONArray("data");
						// Any missing key throws out of the loop; rows parsed before it stay in
						// the list and the catch sends the refresh message.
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
						// Message 1 hands the redraw to the handler once all rows of the page are
						// in list.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}	
			}
		});
	}
	// Message 1: a page has been parsed, refresh the list
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; transcript mode is turned off so rows appended at the
			// bottom do not scroll the list to its end.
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
