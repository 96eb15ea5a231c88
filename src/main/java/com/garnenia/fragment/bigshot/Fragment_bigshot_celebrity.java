/*
 * Shows celebrity entries in a pull-to-refresh list, taken from the first ten cached Celebrity
 * rows in LitePal when any exist, and otherwise from the server's celebrity category feed. The
 * cache is neither filtered by tag nor checked for age, so cached rows are shown whether or not
 * the network is up. getData fetches one page, and handler appends each batch to list. pageNum
 * moves up on load-more and back down on failure.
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
import com.garnenia.activity.CelebrityActivity;
import com.garnenia.adapter.BigshotCelebrityAdapter;
import com.garnenia.application.PathConfig;
import com.garnenia.model.Celebrity;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

public class Fragment_bigshot_celebrity extends Fragment {
	private LoadingView mLoadingFramelayout;
	private XListView listView;
	private BigshotCelebrityAdapter adapter;
	private List<Celebrity> listTemp;
	private List<Celebrity> list;
	private int pageNum = 1;
	private Intent intent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout=new LoadingView(getActivity(),R.layout.fragment_bigshot_celebrity );
		list=new ArrayList<>();
		listTemp=new ArrayList<Celebrity>();
		//判断网络
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			// Reads Celebrity rows with no where clause and no age check.
			listTemp=LitePal.limit(10).offset(0).find(Celebrity.class);//查询十条数据
			//不为空
			if(listTemp.size()!=0){
				pageNum=1;
				// The queued message is handled after onCreateView returns, once initView has set
				// up listView and the adapter.
				handler.sendEmptyMessage(1);
			}else{
				//数据库内没有数据，连接网络获取
				pageNum=1;
				getData(pageNum);
			}
		}else{
			//无网络，数据不为空，加载数据库内保存数据,否则给出提示
			listTemp=LitePal.limit(10).offset(0).find(Celebrity.class);
			if(listTemp.size()!=0){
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
		listView=(XListView) view.findViewById(R.id.list_celebrity);
		listView.setPullLoadEnable(true);
		adapter=new BigshotCelebrityAdapter(list,getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Subtracts one from the row position, so position 1 opens list index 0; the
				// celebrity id is passed with an empty second argument.
				CelebrityActivity.start(getActivity(), list.get(position-1).getCelebrityId(), "");
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				list.clear();
				listTemp.clear();
				// Deletes every Celebrity row, not just those of one category, before fetching
				// page 1 again.
				LitePal.deleteAll(Celebrity.class);
				adapter.notifyDataSetChanged();
				pageNum=1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {
				pageNum++;
				getData(pageNum);
			}
		});
		
	}
	
	private void getData(final int pagenum){
		String URL="";
		if(pagenum>1){
			// Requests the app_news_dakaxiu action filtered by the fixed category name at page
			// pagenum; values of 1 or less ask for page 1.
			URL=PathConfig.HTTPURL+"?m=app&c=app_news_data&a=app_news_dakaxiu&catname="+"网红达人"+"&page="+pagenum;
		}else{
			URL=PathConfig.HTTPURL+"?m=app&c=app_news_data&a=app_news_dakaxiu&catname="+"网红达人"+"&page="+1;
		}
		HttpClient.getInstance().get(URL,new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					String string = response.body().string();
					List<Celebrity> parsed=Utility.handleCelebrityResponse(string);
					// A null parse is treated as a failure; onFailure gets a null request here,
					// which it never reads.
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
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
						// Lowers pageNum only above 1, so a failed load-more from page 3 leaves it
						// at 2, and the next attempt asks for 3 again.
						if(pageNum>1){
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				// Reload shows the spinner and starts again from page 1.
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
				onFailure(null, null);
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
				// Each batch is appended, so list grows page by page; transcript mode is disabled
				// so additions do not scroll to the end.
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
