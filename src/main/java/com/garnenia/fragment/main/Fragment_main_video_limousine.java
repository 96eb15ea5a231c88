/*
 * Shows one category of video news in a pull-to-refresh list, backed by a LitePal cache of rows
 * tagged "videoLimousine". onCreateView picks the source. With a connection it reuses cached rows
 * unless they are stale or missing; offline it shows the cache or a toast. getData fetches one
 * page through HttpClient and leaves the parsed rows in listTemp for the handler, which appends
 * them to list, the adapter's data. pageNum is shared by load-more, refresh, reload and the
 * failure rollback.
 */
package com.garnenia.fragment.main;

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
import com.garnenia.adapter.NewsAdapter;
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

public class Fragment_main_video_limousine extends Fragment {

	private List<News> list;// 相应数据的list
	private List<News> listTemp;// 相应数据的list
	private XListView listView;// 相应的listview
	private NewsAdapter adapter;// 相应的adapter
	private Intent intent;

	private int pageNum = 1;//记录页面值
	private LoadingView mLoadingFramelayout;
	// 信息加载完成
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mLoadingFramelayout.hideLoading();
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout=new LoadingView(getActivity(), R.layout.fragment_main_video_limousine);
		list = new ArrayList<News>();
		listTemp = new ArrayList<News>();
		// 判断是否连接网络,如果是，若数据库没有数据或数据已过期则从服务加载数据，并存入数据库;如果数据库有未过期的数据，则将数据库的加载进adapter；
		// 没有网络，如果数据库有数据则加载数据库的内容，如果没有数据，则提示检查网络设置
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Reads at most the first 8 cached rows for this tab, and only row 0's date is
			// checked.
			listTemp = LitePal.where("t = ?", "videoLimousine").limit(8).offset(0).find(News.class);
			if (listTemp.size() != 0) {
				if(listTemp.get(0).getSimpleDate()!=null){
					long time=SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
					// A value above 3 counts as expired: 4 wipes the tab's rows and refetches page
					// 1, while 3 shows the cached rows through message 1.
					if(time>3L){
						list.clear();
						listTemp.clear();
						LitePal.deleteAll(News.class, "t = ?",
								"videoLimousine");
						pageNum=1;
						getData(1);
					}else{
						pageNum=1;
						handler.sendEmptyMessage(1);
					}
				}else{
					// A cached row without a date can't be aged, so page 1 is fetched without
					// deleting the cache first.
					pageNum=1;
					getData(1);
				}
			} else {
				pageNum=1;
				getData(1);
			}
		} else {
			// Offline, cached rows are shown whatever their age.
			listTemp = LitePal.where("t = ?", "videoLimousine").limit(8).offset(0).find(News.class);
			if (listTemp.size() != 0) {
				pageNum=1;
				handler.sendEmptyMessage(1);
			} else {
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
		
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_limousine);
		listView.setPullLoadEnable(true);
		adapter = new NewsAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the row id, not the position, together with the whole list.
				StartActionUtils.startNewsWebDetail((int) id,list,getActivity());
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clears both lists and the tab's cached rows, and notifies the adapter so the
				// emptied list is drawn while page 1 loads.
				list.clear();
				listTemp.clear();
				LitePal.deleteAll(News.class, "t = ?",
						"videoLimousine");
				adapter.notifyDataSetChanged();
				pageNum=1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// The page number goes up before the request and is rolled back on failure, so
				// a failed page is asked again on the next load-more.
				pageNum++;
				getData(pageNum);
			}
		});
	}
	 /**
	  * 
	  *加载指定页的数据
	  */
	private void getData(int pagenum) {
		String url="";
		// Any page number of 1 or less asks for page 1, while 3 appends "page=3".
		if(pagenum>1){
			url= "http://www.rv-news.example/?m=app&c=app_video&a=app_video_list&catname=\u623f\u8f66\u8bfe\u5802&page="+pagenum;
		}else{
		url= "http://www.rv-news.example/?m=app&c=app_video&a=app_video_list&catname=\u623f\u8f66\u8bfe\u5802&page=1";
		}
		HttpClient.getInstance().get(url,new HttpClient.HttpCallback() {

					@Override
					public void onError(Response response) {
						// A response the client reports as an error takes the same path as a
						// transport failure.
						onFailure(null, null);
						
					}
					@Override
					public void onStart(Request request) {
					}
					@Override
					public void onFailure(Request request, Exception e) {
						// Posted so the rollback and stop calls run on the handler's thread. A
						// failed load-more of page 3 returns pageNum to 2, and page 1 is never
						// lowered to 0.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(pageNum>1){
									pageNum--;
								}
								listView.stopRefresh();
								listView.stopLoadMore();
							}
						});
						mLoadingFramelayout.showLoadFailed();
						// Reload starts over: it clears the lists and cached rows and fetches page
						// 1.
						mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.showLoading();
								list.clear();
								listTemp.clear();
								LitePal.deleteAll(News.class, "t = ?",
										"videoLimousine");
								adapter.notifyDataSetChanged();
								pageNum=1;
								getData(pageNum);
							}
						});
					}
					@Override
					public void onSuccess(Response response) {
						String responseString;
						try {
							responseString = response.body().string();
							// This checks the pagenum argument, so only the reply to page 1
							// replaces the "videoLimousine" cache.
							List<News> parsed;
							if(pagenum==1){
								parsed = Utility.handleNewsResponse(responseString,"videoLimousine");
							}else{
								parsed = Utility.handleNewsResponse(responseString,"");
							}
							// A null parse result is treated as a failure, leaving list unchanged.
							if (parsed == null) {
								onFailure(null, null);
								return;
							}
							listTemp = parsed;
							handler.sendEmptyMessage(1);
						} catch (Exception e){
							onFailure(null, e);
						}
					}
				});
	}
}
