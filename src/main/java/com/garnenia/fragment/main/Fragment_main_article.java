/*
 * Shows a paged news list with a row of category buttons. Cached rows are used first, and the
 * network is used when the cache is empty, stale or undated. The view is built once per fragment
 * instance and reused when onCreateView runs again. getData fetches one page, and its callback
 * hands the parsed rows to the handler through listTemp. The handler appends them to list and
 * refreshes the adapter. pageNum is shared by refresh, load more, failure and reload, and each of
 * them sets or adjusts it before or after calling getData.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.ArticleActivity;
import com.garnenia.adapter.NewsAdapter;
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

public class Fragment_main_article extends Fragment {
	private List<News> list;
	private List<News> listTemp;
	private XListView listview;
	private NewsAdapter allAdapter;
	private Intent intent;
	/**
	 * Labels for the category buttons built in initView; each label is also the value passed to
	 * ArticleActivity.start.
	 */
	private String[] navStr = {"全部","房车焦点","厂商动态","新车评测","政策动态","用车改装",};
	/**
	 * The page last requested. It starts at 1, is raised by load more and is lowered by onFailure
	 * only while above 1.
	 */
	private int pageNum=1;
	private LinearLayout lay_topic;
	private String topic_id=null;
	private FlowLayout layout_hot;
	private LoadingView mLoadingFramelayout;
	/**
	 * Value of the t column that marks this screen's rows in the LitePal News table; it is used
	 * for reading, deleting and page-one parsing.
	 */
	private static final String TAG_type="article";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The LoadingView is null only on the first call, so the cache check, the first fetch and
		// initView all run once per fragment instance.
		if(mLoadingFramelayout==null){
			mLoadingFramelayout=new LoadingView(getActivity(),R.layout.fragment_main_article);
			list= new ArrayList<News>();
			listTemp= new ArrayList<News>();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Only the first 10 cached rows are read. For example, with 25 cached rows, 10 are
				// shown and the next load more asks the server for page 2.
				listTemp = LitePal.where("t = ?", TAG_type).limit(10).offset(0).find(News.class);
				if(listTemp.size()!=0){
					if(listTemp.get(0).getSimpleDate()!=null){
						// cached data older than 3 hours is dropped and fetched again
						if(SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate())>3){
							list.clear();listTemp.clear();LitePal.deleteAll(News.class, "t = ?", TAG_type);
							pageNum=1;	getData(pageNum);
						}else{
							// A fresh cache is shown through the same handler message a network
							// reply uses, so both paths end in one display routine.
							pageNum=1;	handler.sendEmptyMessage(1);
						}	
					}else{pageNum=1;	getData(pageNum);}
				}else{pageNum=1;	getData(pageNum);}
			}else{
				// When offline, cached rows are shown whatever their age, because no fetch is
				// possible.
				listTemp = LitePal.where("t = ?", TAG_type).limit(10).offset(0).find(News.class);
				if(listTemp.size()!=0){
					pageNum=1;	handler.sendEmptyMessage(1);
				}else{
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
			// initView runs after the fetch has started. This works because the reply reaches the
			// views only later, through the handler.
			initView(mLoadingFramelayout);
		}
		
		// A View can have only one parent, so the reused LoadingView is detached from its old
		// container before it is returned.
		ViewGroup parent =(ViewGroup) mLoadingFramelayout.getParent();
		if (parent!=null) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	} 
	
	private void initView(View view){
		listview=(XListView) view.findViewById(R.id.list_article);
		lay_topic=(LinearLayout) view.findViewById(R.id.lay_topic);
		layout_hot=(FlowLayout) view.findViewById(R.id.layout_hot);
        listview.setPullLoadEnable(true); 
		allAdapter=new NewsAdapter(getActivity(),list);
        listview.setAdapter(allAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,
                 long id) {
           	   // The row id from the adapter is passed, cast to int, together with the whole list;
           	   // it is not the raw position.
           	   StartActionUtils.startNewsWebDetail((int)id,list,getActivity());
           }

       });
		listview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
              // Refresh empties the shown list, the pending list and this tag's cached rows before
              // asking for page 1, so the handler's addAll starts from nothing.
              list.clear();listTemp.clear();LitePal.deleteAll(News.class, "t = ?", TAG_type);
              allAdapter.notifyDataSetChanged();
              pageNum=1;getData(pageNum);
            }
            @Override
            public void onLoadMore() {
                 // Load more advances the page before the request; a failed request steps it
                 // back.
                 pageNum+=1;
                 getData(pageNum);
            }
        }); 
		
		// Each label becomes a clickable button in the flow layout. The click reads the button's
		// own text, so the label shown is the category opened.
		for (int i = 0; i < navStr.length; i++) {
			TextView tv=TextViewFactory.createWideTextView(getActivity(),navStr[i]);
			tv.setTextColor(this.getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                  ArticleActivity.start(getActivity(), tv.getText().toString());
				}
			});
          layout_hot.addView(tv);
			// The tag holds the label's index in navStr and is set after the view is added.
			tv.setTag(i);
			tv.setClickable(true);
		}
	}
	private void getData(final int pagenum) {
		String address = "";
		// Both branches give the same address for page 1. For example, pagenum 3 produces an
		// address ending in page=3.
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
					// The pagenum argument, the page this response answers, is checked here. Only
					// page one is handled with the cache tag; later pages pass an empty tag.
					List<News> parsed;
					if(pagenum==1){
						parsed = Utility.handleNewsResponse(respon,TAG_type);
					}else{
						parsed = Utility.handleNewsResponse(respon, "");
					}
					// A null parse result goes down the failure path, so the list stops its
					// refresh or load-more state.
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					// listTemp is replaced, not appended to, so each message adds only the latest
					// page to list.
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
				// onError and a parse exception come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the handler's thread, after the load-more increment. A
						// failed page 2 therefore returns pageNum to 1, and the next load more
						// asks for page 2 again.
						if(pageNum>1){
							pageNum--;
						}
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						// Reload goes back to page 1 without clearing list, so the rows it returns
						// are added after whatever is already shown.
						pageNum=1;
						getData(pageNum);
					}
				});
			}
		});

	}
	/**
	 * What arrives in listTemp is shown on the thread that owns this Handler, and message 1 is the
	 * only message handled.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				lay_topic.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		        // Rows are appended, so load more grows the list page by page, while refresh and
		        // stale-cache paths clear list first.
		        list.addAll(listTemp);
		        allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
		        listview.stopLoadMore();  
				break;
			}
		};
	};
}
