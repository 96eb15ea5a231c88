/*
 * Shows a paged list of articles for the id passed in the launching intent, fetched as JSON over
 * HTTP GET. onCreate wraps the layout in a LoadingView, builds the list and adapter in init, then
 * requests page 1. Pull-to-refresh and load-more call getData again with pageNum adjusted. Parsed
 * rows are appended to newsList, which the adapter also holds, and a handler message redraws the
 * list and stops its indicators. A failure rolls the page back and shows a reload state that
 * restarts from page 1.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garnenia.R;
import com.garnenia.adapter.RecommendedAdapter;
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

public class BigShotArticleActivity extends Activity {

	private RecommendedAdapter allAdapter;
	private XListView listview;
	/**
	 * Row maps shared with the adapter; each holds the eleven string values parsed in onSuccess,
	 * with thumb1 stored under imgUrl.
	 */
	private List<HashMap<String, Object>> newsList;
	/**
	 * Page the most recent request asked for; refresh and reload reset it to 1, load-more
	 * raises it before fetching and a failed request lowers it back.
	 */
	private int pageNum = 1;
	private Intent intent;
	private LoadingView mLoadingFramelayout;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is the LoadingView built around the article layout, and getData
		// switches it between its loading and failed states.
		mLoadingFramelayout = new LoadingView(this, R.layout.activity_bigshotarticle);
		setContentView(mLoadingFramelayout);
		id = getIntent().getStringExtra("id");
		// init must run first, because getData's callbacks use listview, allAdapter and newsList.
		init();
		getData(pageNum);
	}

	/**
	 * Starts this screen with an id that onCreate reads back under the same "id" key and puts into
	 * every request URL.
	 */
	public static void actionStart(Context activity, String id) {

		Intent intent = new Intent(activity, BigShotArticleActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	private void init() {

		listview = (XListView) findViewById(R.id.list_article);
		listview.setPullLoadEnable(true);

		// 列表要显示的数据
		newsList = new ArrayList<HashMap<String, Object>>();
		allAdapter = new RecommendedAdapter(BigShotArticleActivity.this,
				newsList);
		listview.setAdapter(allAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// The adapter's row id, not the list position, is taken as the index into
				// newsList; the image URL is the stored thumb1 path joined onto the site root.
				int p = (int) rowId;

				String url = newsList.get(p).get("link").toString();
				String imgUrl = "http://www.rv-news.example/"
						+ newsList.get(p).get("imgUrl").toString();
				String id = newsList.get(p).get("id").toString();
				
				WebViewActivity.start(BigShotArticleActivity.this,id, url, imgUrl, "");
			}
		});


		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Rows are cleared and the adapter told before page 1 is fetched, so refreshed
				// data replaces the old rows rather than following them.
				newsList.clear();
				allAdapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// The page is raised before the request and lowered again on failure, so a failed
				// load-more asks for the same page next time.
				pageNum++;
				getData(pageNum);
			}
		});
	}
	
	/**
	 * Message 1 is sent once a page's rows are in newsList. Disabling transcript mode keeps the
	 * list from jumping to the bottom as rows are appended, and both indicators are stopped
	 * whichever gesture started the request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listview.setVisibility(View.VISIBLE);
				listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
				listview.stopLoadMore();
				break;
			}
		};
	};

	/**
	 * 得到所有的(热点)数据
	 */
	private void getData(int pageNum) {
		// Any page up to 1, including 0, asks for page 1, while page 3 ends the URL with &page=3;
		// the id is concatenated as it is.
		String url = null;
		if (pageNum > 1) {
			url = "http://www.rv-news.example/?m=app&c=app_news_data&a=app_news_dakaxiu&id="+id+"&page=" + pageNum;
		} else {
			url = "http://www.rv-news.example/?m=app&c=app_news_data&a=app_news_dakaxiu&id="+id+"&page=1";
		}
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the page number goes back one; pressing reload always restarts from
				// page 1 and empties the rows already shown first.
				if (BigShotArticleActivity.this.pageNum > 1) {
					BigShotArticleActivity.this.pageNum--;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingView.OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.showLoading();
								newsList.clear();
								allAdapter.notifyDataSetChanged();
								BigShotArticleActivity.this.pageNum = 1;
								getData(BigShotArticleActivity.this.pageNum);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The loading overlay is hidden before parsing, so a parse failure goes straight
				// to the failed state through onFailure; a null body adds no rows and sends no
				// message.
				mLoadingFramelayout.hideLoading();
				try {
					String json = arg0.result;
					// A response whose "data" array is missing, or whose item lacks any of the
					// eleven keys, throws and goes to onFailure, which stops the spinners.
					if (json != null) {
						JSONObject jsonobject = new JSONObject(json);
						JSONArray dataList = jsonobject.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", dataList.getJSONObject(i).getString(
									"id"));
							map.put("title", dataList.getJSONObject(i)
									.getString("title"));
							map.put("imgUrl", dataList.getJSONObject(i)
									.getString("thumb1"));
							map.put("imgUrl2", dataList.getJSONObject(i)
									.getString("thumb2"));
							map.put("imgUrl3", dataList.getJSONObject(i)
									.getString("thumb3"));
							map.put("link", dataList.getJSONObject(i)
									.getString("link"));
							map.put("hits", dataList.getJSONObject(i)
									.getString("hits"));
							map.put("date", dataList.getJSONObject(i)
									.getString("date"));
							map.put("type", dataList.getJSONObject(i)
									.getString("type"));
							map.put("vid", dataList.getJSONObject(i)
									.getString("vid"));
							map.put("tag", dataList.getJSONObject(i)
									.getString("tag"));
							newsList.add(map);
						}
						// Sent only after every item is added, so the adapter is notified once per
						// page.
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					onFailure(null, null);
				}
			}
		});

	}
}
