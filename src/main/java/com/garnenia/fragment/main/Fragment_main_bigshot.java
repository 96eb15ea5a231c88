/*
 * Shows a paged news list under a row of label buttons. onCreateView builds the view inside a
 * LoadingView, and onActivityCreated then fetches page 1. Pull-to-refresh clears the rows and
 * refetches page 1, while load-more requests the next page. Each HTTP response is parsed into row
 * maps appended to newsList, which the adapter shares, and a Handler message then refreshes the
 * list and stops the pull indicators. pageNum is shared by the listeners and the request callbacks
 * so that a failed page can be rolled back.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.adapter.CampAllAdapter;
import com.garnenia.views.TextViewFactory;
import com.garnenia.views.FlowLayout;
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

public class Fragment_main_bigshot extends Fragment {

	private Intent intent;
    private CampAllAdapter allAdapter;
	private XListView listview;
	
	private LinearLayout lay_topic;
	private FlowLayout layout_hot;
	private LoadingView mLoadingFramelayout;
	
	/**
	 * Shared with allAdapter; rows are appended here and appear only after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> newsList;
	
	private String[] navStr = {"全部","风云人物","房车达人"};
	private int pageNum = 1;
	private String topic_id = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_bigshot);
		// The fragment's fields outlive its view, so paging restarts at 1 whenever the view is
		// rebuilt.
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after initView, so listview, the adapter and newsList all exist by the time the
		// callback touches them.
		getData(pageNum);
	}

	private void initView(View view) {

		listview = (XListView) view.findViewById(R.id.list_bigshot);
		lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
		layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);

		listview.setPullLoadEnable(true);

		// A fresh list for each view build drops any rows held by an earlier view.
		newsList = new ArrayList<>();
		allAdapter = new CampAllAdapter(newsList, getActivity());
		listview.setAdapter(allAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row data is looked up by the id passed in, not by position. The link and id are
				// passed through unchanged, and the thumb path gets the host prefix.
				String url = newsList.get((int) id).get("link").toString();
				String pic = "http://www.rv-news.example/"+newsList.get((int) id).get("thumb").toString();
				String newsID = newsList.get((int) id).get("id").toString();
				WebViewActivity.start(getActivity(),newsID,url,pic,"");
			}
		});
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				newsList.clear();
				allAdapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// The page counter moves forward before the request and is rolled back if it
				// fails.
				pageNum += 1;
				getData(pageNum);
			}
		});


		// Adds one clickable label per entry in navStr to the flow layout. A tap opens
		// BigShotActivity with that label's text, read from the captured final view.
		for (int position = 0; position < navStr.length; position++) {
			final TextView tv = TextViewFactory.createWideTextView(getActivity(), navStr[position]);
			tv.setTextColor(getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BigShotActivity.actionStart(getActivity(),tv.getText().toString());
				}
			});
			tv.setTag(position);
			tv.setClickable(true);
			layout_hot.addView(tv);
		}


	}

	private void getData(int page) {

		String url = "";
		// Any page at or below 1 requests page 1. For example, page 3 puts page=3 in the query,
		// and page 0 still asks for page 1.
		if (page > 1) {
            url = "http://feed.exhibition-site.example/?m=app&c=app_news_data&a=app_news_all&page="+page;
        }else{
            url = "http://feed.exhibition-site.example/?m=app&c=app_news_data&a=app_news_all&page=1";
        }
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The callback reads the field, not the page argument, and never rolls page 1
				// below 1.
				if (pageNum > 1) {
					pageNum--;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						// 开始加载
						mLoadingFramelayout.showLoading();
                        // newsList is cleared here, so page 1 replaces the rows already loaded.
                        newsList.clear();
                        allAdapter.notifyDataSetChanged();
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

						// Any missing field throws, and the whole rest of the page is dropped.
						// Rows already added before the bad one stay in the list and are shown.
						for (int i = 0; i < moodlist.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("id", moodlist.getJSONObject(i).getString("id"));
							map.put("title", moodlist.getJSONObject(i).getString("title"));
							map.put("thumb", moodlist.getJSONObject(i).getString("thumb"));
							map.put("link", moodlist.getJSONObject(i).getString("link"));
                            map.put("hits", moodlist.getJSONObject(i).getString("hits"));
							map.put("date", moodlist.getJSONObject(i).getString("date"));
							newsList.add(map);
						}
						// The notification goes through the handler whether parsing ends normally
						// or throws, so the pull indicators stop either way. A null result sends
						// nothing.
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
	 * A Handler built with no looper argument binds to the thread that creates the fragment;
	 * message 1 is the only one it handles.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				lay_topic.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);

				// Disabling transcript mode keeps the list from scrolling to the newly added rows
				// when the adapter is notified.
				listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		}
	};

}
