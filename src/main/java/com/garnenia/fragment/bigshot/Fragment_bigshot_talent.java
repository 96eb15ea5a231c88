/*
 * Shows the "bigshotTalent" news category in a pull-to-refresh list, preferring cached rows unless
 * the first cached row is judged stale. onCreateView picks the first source, initView wires taps,
 * refresh and load-more, and getData fetches one page. The cache or a parsed reply fills listTemp,
 * and message 1 makes the handler append it to list, which backs the adapter. pageNum is shared:
 * load-more raises it, a failure lowers it, and refresh or reload set it back to 1.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.BigShotAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

//房车达人
public class Fragment_bigshot_talent extends Fragment {
	/**
	 * list is the adapter's backing list and only grows between refreshes. listTemp is the most
	 * recent batch waiting to be appended.
	 */
	private List<News> list, listTemp;
	private XListView listView;
	private BigShotAdapter adapter;
	private Intent intent;
	private int pageNum = 1;
	private LoadingView mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_talent);
		list = new ArrayList<News>();
		listTemp = new ArrayList<News>();
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			//首先判断数据库是否已经存在本地数据, 无数据，直接拉取网络的新数据
			listTemp = LitePal.where("t = ?", "bigshotTalent").limit(10).offset(0).find(News.class);
			if(listTemp.size() != 0){
				//判断最新一条时间是否已超过3小时，若已超过则拉取最新数据,反之则直接显示
				if(listTemp.get(0).getSimpleDate() != null){
					// Stale when getHour on that row's date returns more than 3, for example 4.
					// The cache for this tag is then deleted and page 1 fetched. Exactly 3 still
					// shows the cache.
					if(SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3){
						list.clear();
						listTemp.clear();
						LitePal.deleteAll(News.class, "t = ?", "bigshotTalent");
						pageNum = 1;
						getData(1);
					}else{
						pageNum = 1;
						handler.sendEmptyMessage(1);
					}
				}else{
					// With no date on the first row, page 1 is fetched, but the cached rows stay
					// in the database.
					pageNum = 1;
					getData(1);
				}
			}else{
				pageNum = 1;
				getData(1);
			}
		} else {
			// 没有网络时
			listTemp = LitePal.where("t = ?", "bigshotTalent").limit(10).offset(0).find(News.class);
			if(listTemp.size() != 0){
				// Offline, the cached rows count as page 1, so the first load-more asks for page 2.
				pageNum = 1;
				handler.sendEmptyMessage(1);
			}else{
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
		// Message 1 is queued, so it is handled after initView has created listView and adapter.
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	
	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_talent);
		listView.setPullLoadEnable(true);
		adapter = new BigShotAdapter(list, getActivity());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击跳转到详情页
				StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
			}
		});
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Both the in-memory rows and this tag's database rows are dropped, so page 1
				// starts the list afresh.
				list.clear();
				listTemp.clear();
				LitePal.deleteAll(News.class, "t = ?", "bigshotTalent");
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// Raised before the request. If page 2 then fails, onFailure brings it back to 1.
				pageNum++;
				getData(pageNum);
			}
		});
	}
	
	/**
	 * A pagenum of 1 or less always builds the page=1 URL; 4 builds "&page=4".
	 */
	private void getData(final int pagenum){
		String url;
		if(pagenum > 1){
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=房车达人&page="+pagenum;
		}else{
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=房车达人&page=1";
		}
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				String responseData;
				try {
					responseData = response.body().string();
					// 处理json数据
					List<News> parsed;
					// Page 1 is parsed under the tag used by the cache query and by refresh
					// deletion. Later pages are parsed with an empty tag.
					if(pagenum == 1){
						parsed = Utility.handleNewsResponse(responseData, "bigshotTalent");
					}else{
						parsed = Utility.handleNewsResponse(responseData, "");
					}
					// A null result is handled as a failure, so listTemp is not replaced and
					// nothing is appended.
					if (parsed == null) {
						// The reply's request is passed here, but onFailure uses neither of its
						// arguments.
						onFailure(response.request(), null);
						return;
					}
					listTemp = parsed;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					onFailure(response.request(), e);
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
						// The guard keeps pageNum at 1 or more. For example, a failed page 3 goes
						// back to 2, and a failed page 1 stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				// The failure view replaces the loading view, and its reload starts again from
				// page 1.
				mLoadingFramelayout.showLoadFailed();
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
				onFailure(response.request(), null);
			}
		});
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Only message 1 does
	 * anything.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				listView.setVisibility(View.VISIBLE);
				// Transcript mode is off, so appended rows do not pull the list to its end.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Adds the batch after the rows already shown. Refresh is the only path here that
				// empties list first.
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};
}
