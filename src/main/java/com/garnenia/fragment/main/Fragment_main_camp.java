/*
 * Shows a paged, pull-to-refresh list of articles of one type from a news web service, topped by a
 * flow of topic labels built from navStr, all inside a LoadingView with a reload screen.
 * onCreateView builds the views, labels, shared newsList and adapter before onActivityCreated
 * requests page 1. Each page is parsed in getData into maps appended to newsList, and message 1
 * makes the handler show the topic bar and list and redraw them. Tapping a row opens a web view
 * for that article; tapping a label opens CampActivity with that label's text.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.activity.CampActivity;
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

public class Fragment_main_camp extends Fragment {

	/**
	 * Rows shared by the adapter and the callbacks; each map keeps six string fields of one JSON
	 * item.
	 */
	private List<HashMap<String, Object>> newsList;
	private FlowLayout layout_hot;
	private CampAllAdapter allAdapter;
	private XListView listview;
	private Intent intent;
	/**
	 * Topic labels, shown one view each in this order; the label text itself is what CampActivity
	 * receives.
	 */
	private String[] navStr = {"全部","国内营地","国外营地","营地知识","营地生活"};
	/**
	 * Page last requested; set back to 1 whenever the view is rebuilt.
	 */
	private int pageNum = 1;
	private LinearLayout lay_topic;
	private String topic_id = null;
	private LoadingView mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_camp);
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
		listview = (XListView) view.findViewById(R.id.list_camp);
		lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
		layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
		listview.setPullLoadEnable(true);
		newsList = new ArrayList<HashMap<String,Object>>();
		allAdapter = new CampAllAdapter(newsList, getActivity());
		listview.setAdapter(allAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id indexes newsList; the stored thumb path is joined to the site root
				// used by the request URLs to form the image address.
				String fromUrl = newsList.get((int)id).get("link").toString();
				String imgUrl = "http://www.news-app.example/"+newsList.get((int)id).get("thumb").toString();
				String articleId = newsList.get((int)id).get("id").toString()+"";
				WebViewActivity.start(getActivity(), articleId, fromUrl,imgUrl,"");
			}
		});
		listview.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				// Clearing and redrawing first removes the old rows while page 1 loads.
				newsList.clear();
				allAdapter.notifyDataSetChanged();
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
		// One label is added to the flow layout per navStr entry; each click handler reads its own
		// view's text, so editing navStr changes both what is shown and what CampActivity gets.
		for(int i = 0;i<navStr.length;i++){
			final TextView tv = TextViewFactory.createWideTextView(getActivity(), navStr[i]);
			tv.setTextColor(getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CampActivity.actionStart(getActivity(), tv.getText().toString());
				}
			});
			// The tag holds the label's index in navStr.
			tv.setTag(i);
			tv.setClickable(true);
			layout_hot.addView(tv);
		}
	}
	private void getData(int page) {
		String url = "";
		// Any page of 1 or below asks for page 1; page 3 gives a URL ending in page=3.
		if (page>1) {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=露营生活&catname=&page="+page;
		}else {
			url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=露营生活&catname=&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Undoes the load-more increment: a failed page 3 sets pageNum back to 2, and a
				// failure at page 1 leaves it at 1.
				if (pageNum>1) {
					pageNum--;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				// Reload starts over from an empty list and page 1 rather than retrying the failed
				// page.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						newsList.clear();
						allAdapter.notifyDataSetChanged();
						pageNum = 1;
						getData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The overlay is hidden before parsing; a null body sends no message, so neither
				// the topic bar nor the list is shown by the handler.
				mLoadingFramelayout.hideLoading();
				try {
					String result = arg0.result;
					if(result!=null){
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray =jsonObject.getJSONArray("data");
						// Only six keys are kept per row; a missing one throws and the rows
						// parsed so far are shown.
						for(int i = 0;i<jsonArray.length();i++){
							HashMap<String, Object>	maps = new HashMap<String, Object>();
							maps.put("id", jsonArray.getJSONObject(i).getString("id"));
							maps.put("title",jsonArray.getJSONObject(i).getString("title"));
							maps.put("thumb",jsonArray.getJSONObject(i).getString("thumb"));
							maps.put("link",jsonArray.getJSONObject(i).getString("link"));
							maps.put("hits",jsonArray.getJSONObject(i).getString("hits"));
							maps.put("date",jsonArray.getJSONObject(i).getString("date"));
							newsList.add(maps);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}	
			}
		});
	}
	// Message 1: a page has been parsed, show the topics and refresh the list
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==1) {
				// The topic bar becomes visible together with the list once a page is handled,
				// which also happens after a parse error.
				lay_topic.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				listview.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
				allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		};
	};
}
