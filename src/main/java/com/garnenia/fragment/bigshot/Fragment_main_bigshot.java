/*
 * Builds the combined news tab: a list loaded with an empty catname and cached under "bigshot",
 * plus a strip of topic buttons that open BigShotActivity. The root view is created once and
 * reused by later onCreateView calls, so loading and wiring happen only on the first call. Loading
 * follows the same path as the single-category tabs: the cache or getData fills listTemp, and
 * message 1 makes the handler append it to list and show the topic strip. pageNum is raised by
 * load-more, lowered on failure and reset to 1 by refresh or reload.
 */
package com.garnenia.fragment.bigshot;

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

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.adapter.BigShotAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.TextViewFactory;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

//主界面大咖秀
public class Fragment_main_bigshot extends Fragment{
	/**
	 * list backs allAdapter and accumulates pages. listTemp is the batch from the cache or the
	 * last parsed reply.
	 */
	private List<News> list, listTemp;
	private XListView listview;
	private BigShotAdapter allAdapter;
	private Intent intent;
	private int pageNum = 1;
	private String topic_id = null;
	private LinearLayout lay_topic;
	private FlowLayout layout_hot;
	private LoadingView mLoadingFramelayout;
	/**
	 * Labels for the topic buttons. Each label is also sent as the topic extra when its button is
	 * tapped.
	 */
	private String[] navStr = new String[]{"全部", "风云人物", "房车达人", "网红达人"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call builds the view and starts loading. Later calls return the same
		// LoadingView, with its list and pageNum kept.
		if(mLoadingFramelayout == null){
			mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_bigshot);
			list = new ArrayList<News>();
			listTemp = new ArrayList<News>();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				//首先判断数据库是否已经存在本地数据, 无数据，拉取服务器数据
				listTemp = LitePal.where("t = ?", "bigshot").limit(10).offset(0).find(News.class);
				if(listTemp.size() != 0){
					//判断最新一条数据是否超过3个小时，超过则强制拉取最新数据,且删除原本地数据,反之则显示本地数据
					if(listTemp.get(0).getSimpleDate() != null ){
						// A getHour result above 3, for example 5, deletes the "bigshot" cache and
						// fetches page 1. A result of 3 or less shows the cache.
						if(SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3){
							list.clear();
							listTemp.clear();
							LitePal.deleteAll(News.class, "t = ?", "bigshot");
							pageNum = 1;
							getData(pageNum);
						}else{
							pageNum = 1;
							handler.sendEmptyMessage(1);
						}
					}else{
						// A first row without a date triggers a fetch of page 1, without deleting
						// the cached rows.
						pageNum = 1;
						getData(pageNum);
					}
				}else{
					pageNum = 1;
					getData(pageNum);
				}
			} else {
				// 无网络时,显示本地数据
				listTemp = LitePal.where("t = ?", "bigshot").limit(10).offset(0).find(News.class);
				if(listTemp.size() != 0){
					pageNum = 1;
					handler.sendEmptyMessage(1);
				}else{
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
			initView(mLoadingFramelayout);
		}
		// A view can have only one parent, so the reused root is detached from its old container.
		// Returning it while still attached would make the framework throw when it adds the view
		// again.
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		//初始化控件
		listview = (XListView) view.findViewById(R.id.list_bigshot);
		lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
		layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
		listview.setPullLoadEnable(true);
		allAdapter = new BigShotAdapter(list, getActivity());
		listview.setAdapter(allAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到详情页
				StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
			}});
		
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//刷新时，清空之前数据，防止有重复
				list.clear();
				listTemp.clear();
				LitePal.deleteAll(News.class, "t = ?", "bigshot");
				// The adapter is notified at once, so the emptied list shows while page 1 is
				// loading.
				allAdapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// Raised before the request. A failed load-more lowers it back, for example 3 to
				// 2.
				pageNum++;
				getData(pageNum);
			}
		});
		
		//创建热点头部导航
		for(int i = 0;i < navStr.length;i++){
			// Buttons are added to the flow layout in navStr order, and each button's tag is its
			// index in navStr.
			final TextView tv = TextViewFactory.createTextView(getActivity(), navStr[i]);
			tv.setTextColor(getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts BigShotActivity with type "main" and the button's own text as
						// topic; for example, the third button sends "房车达人".
						intent = new Intent(getActivity(), BigShotActivity.class);
						intent.putExtra("type", "main");
						intent.putExtra("topic", tv.getText().toString());
						startActivity(intent);
					}
			});
			tv.setTag(i);
			tv.setClickable(true);
			layout_hot.addView(tv);
		}
		
	}
	
	/**
	 * An empty catname is sent. A pagenum of 1 or less gives page=1, and 2 gives "&page=2".
	 */
	private void getData(final int pagenum){
		String url;
		if(pagenum > 1){
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=&page=" + pagenum;
		}else{
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=&page=1";
		}
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				String responseData;
				try {
					responseData = response.body().string();
					//处理json数据
					List<News> parsed;
					// Only page 1 carries the "bigshot" tag that the cache query and refresh
					// deletion use. Later pages get an empty tag.
					if(pagenum == 1){
						parsed = Utility.handleNewsResponse(responseData, "bigshot");
					}else{
						parsed = Utility.handleNewsResponse(responseData, "");
					}
					// A null parse is treated like a network failure, so no rows are appended and
					// pageNum is rolled back.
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
			public void onStart(Request request) {
			}
			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Keeps pageNum at least 1; a failed page 1 stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				// Reload resets pageNum to 1 and requests page 1 again.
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
		});
	}
	
	/**
	 * Created with the fragment, on the constructing thread's looper. Only message 1 has an
	 * effect.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				// The topic strip is made visible only when rows arrive, at the same moment as the
				// list.
				lay_topic.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				// Transcript mode off keeps appended rows from scrolling the list to its end.
				listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Adds the new batch after existing rows. Only refresh clears list beforehand.
				list.addAll(listTemp);
				allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
				listview.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};

}
