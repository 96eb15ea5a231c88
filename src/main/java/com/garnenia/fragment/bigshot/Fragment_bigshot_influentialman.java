/*
 * Shows the "bigshotInfluentialman" news category as a pull-to-refresh list, filled from cached
 * rows if there are any and otherwise from paged HTTP requests. onCreateView picks the first
 * source, initView wires taps, refresh and load-more, and getData fetches one page. Both the cache
 * path and a successful parse put rows in listTemp and send message 1. The handler then appends
 * them to list, which backs the adapter. pageNum is shared state: load-more raises it, a failure
 * lowers it, and refresh or reload reset it to 1.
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

//风云人物  大咖秀
public class Fragment_bigshot_influentialman extends Fragment {
	/**
	 * list backs the adapter and grows page by page. listTemp holds only the latest batch, from
	 * the cache or a parsed reply, until the handler appends it.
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
		// The LoadingView is built around this fragment's layout and is the view returned to the
		// host, so initView looks up the list inside it.
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_influentialman);
		list = new ArrayList<News>();
		listTemp = new ArrayList<News>();
		
		// With or without network, a non-empty cache is shown at once. The network state only
		// decides whether an empty cache leads to a fetch or to a toast.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			//首先判断数据库是否已经存在本地数据,无数据直接获取网络数据
			listTemp = LitePal.where("t = ?", "bigshotInfluentialman").limit(10).offset(0).find(News.class);
			if(listTemp.size() != 0){
				// The cached rows count as page 1, so the first load-more asks for page 2.
				pageNum = 1;
				handler.sendEmptyMessage(1);
			}else{
				pageNum = 1;
				getData(1);
			}
		}else{
			// 没有网络时
			listTemp = LitePal.where("t = ?", "bigshotInfluentialman").limit(10).offset(0).find(News.class);
			if(listTemp.size() != 0){
				pageNum = 1;
				handler.sendEmptyMessage(1);
			}else{
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
		// Handler messages are queued, so message 1 sent above runs only after initView has set
		// listView and adapter.
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	
	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_influentialman);
		listView.setPullLoadEnable(true);
		adapter = new BigShotAdapter(list, getActivity());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击后跳转到详情页
				StartActionUtils.startNewsWebDetail((int)id, list, getActivity());
			}
		});
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Memory and the cached rows for this tag are both cleared before page 1 is
				// requested, so the fresh page is not appended after old rows.
				list.clear();
				listTemp.clear();
				LitePal.deleteAll(News.class, "t = ?", "bigshotInfluentialman");
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// The page number is raised before the request goes out; a failed load-more
				// lowers it again, so the next one asks for the same page.
				pageNum++;
				getData(pageNum);
			}
		});
		
	}
	
	/**
	 * Any pagenum of 1 or less requests page=1; for example, 3 gives "&page=3".
	 */
	private void getData(final int pagenum){
		String url;
		if(pagenum > 1){
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=风云人物&page="+pagenum;
		}else{
			url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=风云人物&page=1";
		}
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				String responseData;
				try {
					responseData = response.body().string();
					// 处理json数据
					List<News> parsed;
					// Only page 1 is parsed with the tag that the cache query and the refresh
					// deletion use. Later pages are parsed with an empty tag.
					if(pagenum == 1){
						parsed = Utility.handleNewsResponse(responseData, "bigshotInfluentialman");
					}else{
						parsed = Utility.handleNewsResponse(responseData, "");
					}
					// A null parse counts as a failure, so listTemp keeps its previous batch and
					// nothing new is appended.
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
						// For example, a load-more that raised pageNum to 3 and failed leaves it
						// at 2. A failed page 1 stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				// Reload restarts from page 1 and resets pageNum to match.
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
	 * Created with the fragment, on the looper of the constructing thread. Message 1 is the only
	 * one acted on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				listView.setVisibility(View.VISIBLE);
				// Turning transcript mode off keeps an appended page from scrolling the list to
				// the bottom.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Appends rather than replaces, so pages accumulate; only refresh empties list
				// first.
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
