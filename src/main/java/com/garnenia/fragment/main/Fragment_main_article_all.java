/*
 * Shows a paged list of all news items, taking rows from the local cache when possible and from
 * the server otherwise. onCreateView chooses between cache and network and then wires the list.
 * getData fetches one page, and its callback stores the rows in listTemp for the handler, which
 * appends them to list. Refresh, load more, failure and reload all move the shared pageNum before
 * calling getData.
 */
package com.garnenia.fragment.main;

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

public class Fragment_main_article_all extends Fragment {
	private List<News> list;
	private List<News> listTemp;
	private XListView listView;
	private NewsAdapter adapter;
	private Intent intent;
	private int pageNum=1;
	private LoadingView mLoadingFramelayout;
	/**
	 * Value of the t column that keeps this screen's cached News rows apart from those of the
	 * other screens.
	 */
	private static final String TAG_type="articleAll";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new LoadingView and new lists are made on every call, so each view creation repeats
		// the cache check and may start a fetch.
		mLoadingFramelayout=new LoadingView(getActivity(),R.layout.fragment_main_article_all);
		list= new ArrayList<News>();
		listTemp= new ArrayList<News>();
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// At most the first 10 cached rows are read. The first row's time decides whether the
			// cache is stale.
			listTemp = LitePal.where("t = ?", TAG_type).limit(10).offset(0).find(News.class);
			if(listTemp.size()!=0){
				if(listTemp.get(0).getSimpleDate()!=null){
					// cached data older than 3 hours is dropped and fetched again
					if(SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate())>3){
						list.clear();listTemp.clear();LitePal.deleteAll(News.class, "t = ?", TAG_type);
						pageNum=1;	getData(pageNum);
					}else{
						// Fresh cached rows are already in listTemp, so the handler message alone
						// is enough to show them.
						pageNum=1;	handler.sendEmptyMessage(1);
					}	
				}else{pageNum=1;	getData(pageNum);}
			}else{pageNum=1;	getData(pageNum);}
		}else{
			// When offline, any cached rows are shown regardless of age. If there are none, only a
			// toast appears.
			listTemp = LitePal.where("t = ?", TAG_type).limit(10).offset(0).find(News.class);
			if(listTemp.size()!=0){
				pageNum=1;	handler.sendEmptyMessage(1);
			}else{
				Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
		// The listeners and adapter are set up after the fetch has started. The reply reaches them
		// only through the handler, later.
		initView(mLoadingFramelayout);
        return mLoadingFramelayout;
	} 
	
	private void initView(View view){
		listView=(XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true); 
		// The adapter holds the same list object that the handler and refresh change, so
		// notifyDataSetChanged picks up their edits.
		adapter=new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,
                 long id) {
           	   // Passes the adapter row id, cast to int, with the full list to open the detail
           	   // page.
           	   StartActionUtils.startNewsWebDetail((int)id,list,getActivity());
           	  
           }

       });
     
		listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
              // Refresh clears the shown rows, the pending rows and this tag's cache before asking
              // for page 1.
              list.clear();listTemp.clear();LitePal.deleteAll(News.class, "t = ?", TAG_type);
              adapter.notifyDataSetChanged();
              pageNum=1;getData(pageNum);
            }
            @Override
            public void onLoadMore() {
                 // The page steps on before the request and is rolled back on failure.
                 pageNum+=1;
                 getData(pageNum);
            }
        });
		
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		        // The new page is added to the end. For example, after page 1 and page 2, the list
		        // holds both pages in order.
		        list.addAll(listTemp);
		        adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();  
				break;
			}
		};
	};
	
	private void getData(final int pagenum) {
		String address = "";
		// Only the page number changes between requests; for example, pagenum 2 gives an address
		// ending in page=2.
		if(pagenum>1){
			address = "http://www.news-portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=&page="+pagenum;
		}else{
			address ="http://www.news-portal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=&page=1";
		} 
		HttpClient.getInstance().get(address, new HttpClient.HttpCallback() {

			@Override
			public void onSuccess(Response response) {
				try {
					String respon = response.body().string();
					// The argument pagenum decides the tag; only page one is parsed with the cache
					// tag.
					List<News> parsed;
					if(pagenum==1){
						parsed = Utility.handleNewsResponse(respon,TAG_type);
					}else{
						parsed = Utility.handleNewsResponse(respon, "");
					}
					// A null result is treated like a network failure, so the list is not left in
					// its loading state.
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
			public void onError(Response response) {
				onFailure(null, null);
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// A failed request, an error status or an unreadable reply stops the list and gives
				// the reload option, and reload always goes back to page one.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This undoes the load-more step only above page 1. A failed page 3 leaves
						// pageNum at 2.
						if(pageNum>1){
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						// Unlike a plain retry, reload empties the list and this tag's cache, so
						// page 1 replaces rather than extends what was shown.
						list.clear();listTemp.clear();LitePal.deleteAll(News.class, "t = ?", TAG_type);
						adapter.notifyDataSetChanged();
						pageNum=1;
						getData(pageNum);
					}
				});
			}
		});

	}

}
