/*
 * Shows a paged list of news items in a pull-to-refresh list, filled either from up to ten rows
 * cached in LitePal under the bigshotAll tag or from the server. onCreateView picks the source,
 * and getData requests one page over HttpClient. Both paths end by sending message 1 to handler,
 * which appends listTemp to list and updates the adapter. pageNum is shared state: load-more
 * raises it before a request, and onFailure lowers it again.
 */
package com.garnenia.fragment.bigshot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.BigShotAdapter;
import com.garnenia.application.PathConfig;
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

public class Fragment_bigshot_all extends Fragment {
	private LoadingView mLoadingFramelayout;
	private XListView listView;
	private int pageNum = 1;
	/**
	 * Rows the adapter shows; it grows by appending each batch from listTemp and is emptied on
	 * refresh or when a stale cache is dropped.
	 */
	private List<News> list;
	/**
	 * Latest batch, from the cache or a parsed reply, waiting for the handler to append it.
	 */
	private List<News> listTemp;
	private BigShotAdapter adapter;
	private Intent intent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout=new LoadingView(getActivity(), R.layout.fragment_bigshot_all);
		list=new ArrayList<>();
		listTemp=new ArrayList<>();
		//判断网络
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			listTemp=LitePal.where("t = ?","bigshotAll").limit(10).offset(0).find(News.class);//查询十条数据
			//不为空
			if(listTemp.size()!=0){
				//查看第一条数据的更新时间与系统时间对比
				if(listTemp.get(0).getSimpleDate()!=null){
					// A value of 4 from getHour drops the cache and fetches page 1; a value of 3
					// or less reuses the cached rows.
					long getday = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
					//超过3个小时，重新获取数据
					if (getday>3){
						list.clear();
						listTemp.clear();
						//清除缓存数据
						String deleteWhere[] = {"t = ?","bigshotAll"};
						LitePal.deleteAll(News.class,deleteWhere);
						pageNum=1;
						getData(1);
					}else{
						pageNum=1;
						// The message is handled only after onCreateView returns, by which time
						// initView has created listView and the adapter that the handler uses.
						handler.sendEmptyMessage(1);
					}

				}else{
					//数据库内没有日期，重新获取数据
					pageNum=1;
					getData(1);
				}
			}else{
				//数据库内没有数据，连接网络获取
				pageNum=1;
				getData(pageNum);
			}
		}else{
			//无网络，数据不为空，加载数据库内保存数据,否则给出提示
			listTemp=LitePal.where("t = ?","bigshotAll").limit(10).offset(0).find(News.class);
			if(listTemp.size()!=0){
				// Offline, the cached rows count as page 1, so the first load-more asks for page 2.
				pageNum=1;
				handler.sendEmptyMessage(1);
			}else{
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	private void initView(View view) {
		listView=(XListView) view.findViewById(R.id.list_all);
		listView.setPullLoadEnable(true);
		adapter=new BigShotAdapter(list,getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clears memory and the tagged cache before asking for page 1, so the new page-1
				// rows are not appended after old ones.
				list.clear();
				listTemp.clear();
				String deleteWhere[]={"t = ?","bigshotAll"};
				LitePal.deleteAll(News.class,deleteWhere);
				adapter.notifyDataSetChanged();
				pageNum=1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; if it fails, onFailure lowers it back. For example, 2
				// becomes 3 and returns to 2, so the next load-more asks for page 3 again.
				pageNum++;
				getData(pageNum);
			}
		});
		
	}

	private void getData(final int pagenum){
		String URL="";
		// Any pagenum of 1 or less requests page 1, so a zero or negative value still gives a
		// valid page.
		if(pagenum>1){
			URL=PathConfig.HTTPURL+"?m=app&c=app_news_data&a=app_news_dakaxiu&catname=&page="+pagenum;
		}else{
			URL=PathConfig.HTTPURL+"?m=app&c=app_news_data&a=app_news_dakaxiu&catname=&page="+1;
		}
		HttpClient.getInstance().get(URL,new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					String string = response.body().string();
					// Checks the pagenum argument, so only the reply to page 1 is stored under the
					// bigshotAll tag.
					List<News> parsed;
					if(pagenum==1){
						parsed=Utility.handleNewsResponse(string, "bigshotAll");
					}else{
						parsed=Utility.handleNewsResponse(string, "");
					}
					// A null parse result is handled like a network failure, so listTemp keeps its
					// previous batch and the handler is not told.
					if (parsed == null) {
						onFailure(response.request(), null);
						return;
					}
					listTemp=parsed;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					onFailure(response.request(), e);
				}
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Undoes the load-more increment; page 1 is never lowered to 0.
						if(pageNum>1){
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				// Switches the loading view to its failure state; its reload action shows the
				// spinner and restarts from page 1.
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						pageNum=1;
						getData(pageNum);
					}
				});
			}

			@Override
			public void onError(Response response) {
				onFailure(response.request(), null);
			}

			@Override
			public void onStart(Request request) {

			}

		});
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==1){
				// Disables transcript mode so appended rows do not scroll the list to the bottom,
				// then appends the batch and stops both the refresh and load-more indicators.
				mLoadingFramelayout.hideLoading();
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};
}
