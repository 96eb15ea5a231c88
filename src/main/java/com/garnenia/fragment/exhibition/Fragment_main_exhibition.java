/*
 * Shows the exhibition news list, filled either from rows cached locally with LitePal under the
 * marker t = "exhibition" or from paged network requests. onCreateView builds the LoadingView only
 * once and picks a source. With a network, cached rows whose first item is at most three hours old
 * are shown; older or undated rows are deleted and page one is fetched. Without a network, the
 * cache is shown or a toast appears. Every source puts its rows in listTemp, and handler message 1
 * appends them to list on the main thread. pageNum is shared by refresh, load-more, failure and
 * reload.
 */
package com.garnenia.fragment.exhibition;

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
import com.garnenia.activity.ExhibitionActivity;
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

public class Fragment_main_exhibition extends Fragment  {

	private XListView listview;
	private NewsAdapter allAdapter;
	private List<News> list;
	private List<News> listTemp;
	private LoadingView mLoadingFramelayout;
	private int pageNum=1;
	private LinearLayout lay_topic;
	private FlowLayout layout_hot;
	private String[] navStr = { "全部", "展会动态", "观展指南"};
	private Intent intent;
	private String topic_id=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built on the first call only; later calls reuse it, along with its list and
		// page state.
		if (null == mLoadingFramelayout) {
			mLoadingFramelayout = new LoadingView(getActivity(),
					R.layout.fragment_main_camp);
			list=new ArrayList<News>();
			listTemp=new ArrayList<News>();

			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// At most ten cached rows are read, and only the first row's date decides whether
				// the cache is still fresh.
				listTemp= LitePal.where("t = ?","exhibition").limit(10).offset(0).find(News.class);
				if(listTemp.size()!=0){
					if(listTemp.get(0).getSimpleDate()!=null){
						long house = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());

						if (house > 3) { //大于三个小时就刷新数据
							list.clear();
							listTemp.clear();
							String where[]={"t = ?","exhibition"};
							LitePal.deleteAll(News.class,where);
							pageNum=1;
							getData(pageNum);
						}else{
							pageNum=1;
							// The message is queued, not handled here, so handleMessage runs after
							// initView below has created the views it touches.
							handler.sendEmptyMessage(1);
						}
					}else{
						pageNum=1;
						getData(pageNum);
					}
				}else{
					pageNum=1;
					getData(pageNum);
				}
			}else{
				listTemp= LitePal.where("t = ?","exhibition").limit(10).offset(0).find(News.class);
				if(listTemp.size()!=0){
					pageNum=1;
					handler.sendEmptyMessage(1);
				}else{
					Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
			initView(mLoadingFramelayout);
		}
		// A reused view may still be attached to the container of an earlier call, and a view can
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (null != parent) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				mLoadingFramelayout.hideLoading();
				lay_topic.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// addAll appends to what is already shown, so load-more grows the list, and
				// refresh and reload must clear list first.
				list.addAll(listTemp);
				allAdapter.notifyDataSetChanged();
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		};
	};
	/**
	 * 初始化视图
	 *
	 * @param view
	 */

	private void initView(View view) {

		listview=(XListView) view.findViewById(R.id.list_camp);
		lay_topic=(LinearLayout) view.findViewById(R.id.lay_topic);

		layout_hot=(FlowLayout) view.findViewById(R.id.layout_hot);

		listview.setPullLoadEnable(true);

		allAdapter=new NewsAdapter(getActivity(),list);
		listview.setAdapter(allAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StartActionUtils.startNewsWebDetail((int)id, list, getActivity());
			}
		});

		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				list.clear();
				listTemp.clear();
				String where[]={"t = ?","exhibition"};
				LitePal.deleteAll(News.class,where);
				allAdapter.notifyDataSetChanged();
				pageNum=1;
				getData(pageNum);

			}

			@Override
			public void onLoadMore() {
				// pageNum is incremented before the request. A failed load-more lowers it
				// again.
				pageNum++;
				getData(pageNum);

			}
		});

		for (int i=0;i<navStr.length;i++) {
			// Builds one button per navStr label; the label text becomes the "topic" extra for
			// ExhibitionActivity.
			TextView tv = TextViewFactory.createWideTextView(getActivity(), navStr[i]);
			tv.setTextColor(getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					intent=new Intent(getActivity(),ExhibitionActivity.class);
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
	 * 从网络加载更多数据
	 * @param pagenum
	 */
	private void getData(final int pagenum) {

		String url="";
		// Only the page parameter differs between the two addresses, and any pagenum of 1 or less
		// asks for page 1; for pagenum 3 the request ends in page=3.
		if(pagenum>1){
			url="http://www.rvnews.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page="+pagenum;
		}else{
			url="http://www.rvnews.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=1";
		}
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {
				try {
					String resp = response.body().string();
					// This checks the pagenum argument. Only the reply to page one is parsed with
					// the "exhibition" marker; other pages use an empty marker.
					List<News> parsed;
					if(pagenum==1){
						parsed= Utility.handleNewsResponse(resp,"exhibition");// 解析数据
					}else{
						parsed= Utility.handleNewsResponse(resp,"");
					}
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					// The parsed rows replace listTemp, and the main-thread handler then appends
					// them to list.
					listTemp=parsed;
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					onFailure(null, e);
				}
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(pageNum>1){
							pageNum--;
						}
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				// Reload clears the shown rows and the cache, then starts again at page one, as a
				// pull-to-refresh does.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						list.clear();
						LitePal.deleteAll(News.class,"t = ?","exhibition");
						allAdapter.notifyDataSetChanged();
						pageNum=1;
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
}
