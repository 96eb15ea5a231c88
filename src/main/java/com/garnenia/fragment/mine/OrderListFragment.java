/*
 * Shows the signed-in user's order list with paging, pull-to-refresh, deletion and a refresh after
 * payment. Network callbacks store each parsed page in newOrders and post message 1 to the
 * handler, which appends it to orders and updates the refresh layout. A successful delete posts
 * message 2, which clears both lists and reloads page 1. The page field is shared by the refresh,
 * load-more and failure paths: refresh sets it to 1, load-more increments it before requesting,
 * and a failed request steps it back. The lists, views and broadcast receiver are built once and
 * reused whenever the view is re-created.
 */
package com.garnenia.fragment.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnenia.R;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.EquipmentDetailMallActivity;
import com.garnenia.model.Order;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.OrderListAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment{

	private ListView listView;
	private TextView emptyText;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Backing list handed to the adapter in initViews; the code here changes it only in place,
	 * with clear and addAll.
	 */
	private List<Order> orders;
	/**
	 * Latest page from the server; each successful response replaces it, and only message 1 merges
	 * it into orders.
	 */
	private List<Order> newOrders;
	private OrderListAdapter adapter;
	private BroadcastReceiver payReceiver;

	
	private String type;
	/**
	 * Number of the last requested page, starting at 1; after loading pages 1 and 2 it holds 2.
	 */
	private int page =1;
	private String loginState;
	/**
	 * Stays null unless the stored login state parses as a JSON object with an id field.
	 */
	private String userId =null;
	private LoadingView loadingView;

	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * constructs the fragment; HTTP callbacks route their list merges and view updates through it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hideLoading();
				// With nothing shown and nothing new, the list is hidden and the empty-state text
				// takes its place.
				if (newOrders.size() == 0 && orders.size() == 0){
					refreshLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("暂无订单");
				}else {
					emptyText.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					// An empty later page means the end was reached: with 10 orders shown, a page
					// 2 that returns 0 items marks no more data and leaves orders unchanged.
					if ( newOrders.size() == 0){
						refreshLayout.setNoMoreData(true);
					}else {
						orders.addAll(newOrders);
					}
					adapter.notifyDataSetChanged();
					// Both finish calls run so that whichever gesture started the load, refresh or
					// load-more, stops its animation.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
				}
				break;
			// Sent after a successful delete: drop everything and reload from page 1 so the
			// removed order disappears.
			case 2:
				orders.clear();
				newOrders.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadOrders(page);
			default:
				break;
			}
		}
	};
	private void loadOrders(int page) {
		String orderListAPI;
		// Any page of 1 or below requests page=1.
		if (page > 1) {
			orderListAPI ="https://www.garnenia.com/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid="+userId+"&status=2&page="+page;
		}else {
			orderListAPI ="https://www.garnenia.com/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid="+userId+"&status=2&page=1";
		}
		HttpClient.getInstance().get(orderListAPI, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {
				try {
					String input = response.body().string();
					// A null result is handled the same way as a network failure.
					List<Order> parsed = DataParser.parseOrders(input, "");
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					// Only the reference is swapped here; merging into orders and touching views
					// are left to message 1 on the handler.
					newOrders = parsed;
					handler.sendEmptyMessage(1);
				}catch (Exception e){
					onFailure(null, e);
				}
			}

			@Override
			public void onError(Response response) {
				onFailure(null, null);
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// Posted: the first request is sent before initViews assigns refreshLayout.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Undo the load-more increment so the next attempt asks for the same page:
						// a failure on page 3 sets page back to 2, and the next load-more requests
						// 3 again.
						if (OrderListFragment.this.page > 1) {
							OrderListFragment.this.page--;
						}
						refreshLayout.finishRefresh(false);
						refreshLayout.finishLoadMore(false);
					}
				});
				loadingView.showLoadFailed();
				// Reload starts over from page 1 with empty lists, the same reset as
				// pull-to-refresh.
				loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
					@Override
					public void onReload() {
						loadingView.showLoading();
						orders.clear();
						newOrders.clear();
						adapter.notifyDataSetChanged();
						OrderListFragment.this.page = 1;
						loadOrders(OrderListFragment.this.page);
					}
				});
			}
		});
	}

	private void initViews(View view) {

		refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);//下拉刷新
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// The shown orders are cleared first, so the list stays empty until page 1
				// arrives.
				orders.clear();
				newOrders.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadOrders(page);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Incremented before the request; onFailure decrements it again if the request
				// fails.
				page++;
			    loadOrders(page);
			}
		});

		listView = (ListView) view.findViewById(R.id.list_all);
		emptyText = (TextView) view.findViewById(R.id.txt_notice);
		adapter = new OrderListAdapter(getActivity(),orders);
		listView.setAdapter(adapter);
		adapter.setDeleteListener(new OrderListAdapter.OnDeleteListener() {
			@Override
			public void onDelete(String id) {
				deleteOrder(id);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// car_type picks the detail screen: ershouche opens the car screen with 2, huwai
				// opens the equipment screen, and any other value opens the car screen with 1.
				if (orders.get(position).car_type.equals("ershouche")){ //二手车
					CarDetailMallActivity.launch(getActivity(), orders.get(position).car_id,2);
				}else if (orders.get(position).car_type.equals("huwai")){//户外装备
					EquipmentDetailMallActivity.start(getActivity(),orders.get(position).car_id);
				}else {
					CarDetailMallActivity.launch(getActivity(), orders.get(position).car_id,1);
				}
			}
		});
	}

	/**
	 * Server code 200 posts message 2, a full reload; any other code shows the server's message as
	 * a toast, and parse or network errors are ignored.
	 */
	public void deleteOrder(String id){
		String url ="https://www.garnenia.com/?m=app&c=app_mall_dingdan&a=app_dingdan_del&id="+id;
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {
				try {
					String input = response.body().string();
					JSONObject jsonObject = new JSONObject(input);
					if (jsonObject.getString("code").equals("200")) {
						handler.sendEmptyMessage(2);
					}else {
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){}
			}

			@Override
			public void onError(Response response) {

			}

			@Override
			public void onFailure(Request request, Exception e) {

			}
		});
	}

	@Override 
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState){
		// loadingView doubles as the first-time flag: the lists, user id, first request and views
		// are set up only once.
		if (loadingView == null) {
			loadingView = new LoadingView(getActivity(), R.layout.fragment_mine_order_all);
			orders = new ArrayList<Order>();
			newOrders = new ArrayList<Order>();

			Bundle bundle = getArguments();
			// getArguments must not return null here, so the fragment has to be created with an
			// arguments bundle.
			type = bundle.getString("type");

			try {
				loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
				JSONObject jsonObject = new JSONObject(loginState);
				userId = jsonObject.getString("id");
			} catch (JSONException e) {
			}

			// When offline, only a toast is shown and no request is sent until the user refreshes.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				page =1;
				loadOrders(page);
			}else {
				Toast.makeText(getActivity(),"网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			initViews(loadingView);
		}
		// A View can have only one parent, so the reused loadingView is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) loadingView.getParent();
		if (parent != null) {
			parent.removeView(loadingView);
		}

		if (payReceiver == null) {
			payReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive( Context context, Intent intent) {
					String state =intent.getStringExtra("pay_state");
					// pay_state 1 calls autoRefresh, which runs the refresh listener and reloads
					// page 1.
					if (state.equals("1")){
						refreshLayout.autoRefresh();
	                }
				}
			};
			IntentFilter iFilter = new IntentFilter("com.garnenia.PAY_STATE_CHANGED");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payReceiver, iFilter);
		}
		return loadingView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the single registration made in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
	}
}
