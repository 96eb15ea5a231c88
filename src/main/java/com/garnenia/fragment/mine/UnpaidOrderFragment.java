/*
 * Shows a paged list of the user's orders fetched with status=0, reloading the list after a delete
 * or a paid-state broadcast. onCreateView creates the lists and the loading view once, takes the
 * user id from stored login state and requests page 1; initViews then attaches the refresh layout,
 * adapter and list listeners. Network callbacks hand results to the handler: message 1 merges a
 * parsed page into orders, and message 2 restarts from page 1. The page counter, the two order
 * lists and the views are shared between these callbacks, the listeners and the handler.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.OrderListAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidOrderFragment extends Fragment {

    /**
     * The adapter holds this exact list, so it is changed only in place, by clear and addAll,
     * followed by notifyDataSetChanged.
     */
    private List<Order> orders;
    private ListView orderList;
    private SmartRefreshLayout refreshLayout;
    private OrderListAdapter adapter;
    private TextView noticeText;
    private LoadingView statusView;
    private String orderType;
    /**
     * Tracks the page last requested, counting from 1. Every path that restarts the list sets it
     * back to 1 before calling loadOrders.
     */
    private int page = 1;
    private String loginState;
    private String userId = null;
    /**
     * Replaced wholesale by each successful parse, so it holds one page. An empty result here is
     * what sets the no-more-data state.
     */
    private List<Order> newOrders;

    /**
     * Kept so a repeated onCreateView can unregister the old receiver first and only one stays
     * registered.
     */
    private BroadcastReceiver payReceiver;

    // 1：订单列表已返回；2：订单已删除，重新加载第一页
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    statusView.hideLoading();
                    // No rows at all hides the list behind the notice. Otherwise rows are
                    // appended, or, if the new page is empty, loading more is marked finished. For
                    // example, after pages 1 and 2 load, an empty page 3 leaves the earlier rows
                    // shown and page at 3.
                    if (newOrders.size() == 0 && orders.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无订单");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Transcript mode disabled keeps the list from scrolling to the bottom
                        // when rows are appended.
                        orderList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        if (newOrders.size() == 0) {
                            refreshLayout.setNoMoreData(true);// 标记「已全部加载」状态，上拉加载更多
                        } else {
                            orders.addAll(newOrders);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();// 结束刷新状态
                        refreshLayout.finishLoadMore();// 结束加载更多状态
                    }
                    break;
                case 2:
                    // Reached only from a successful delete. Clearing before the reload keeps the
                    // deleted row from lingering until page 1 returns.
                    orders.clear();
                    newOrders.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadOrders(page);
                    break;
            }
        }
    };

    private void loadOrders(int pageNo) {
        String url;
        // Page numbers of 1 or less all send page=1, and a null userId is written into the URL as
        // the text null.
        if (pageNo > 1) {
            url = "https://www.mall-app.example/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid=" + userId + "&status=0&page=" + pageNo;
        } else {
            url = "https://www.mall-app.example/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid=" + userId + "&status=0&page=1";
        }
        // 网络请求

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response resp) {
                // A failed body read, a parse exception or a null list from DataParser all end in
                // onFailure, so the screen treats them like a dropped connection.
                try {
                    String jsonString = resp.body().string();
                    List<Order> parsed = DataParser.parseOrders(jsonString, "");
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    newOrders = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }

            @Override
            public void onError(Response resp) {
                // Error responses are handled exactly as failed requests.
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a failed request for page 4 leaves page at 3, so the next
                        // pull-up retries page 4.
                        if (page > 1) {
                            page--;
                        }
                        // Passing false ends the header and footer animations in their failed
                        // state.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                statusView.showLoadFailed();
                // The reload action shows the spinner, empties orders and fetches page 1; it is
                // set again on every failure.
                statusView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusView.showLoading();
                        orders.clear();
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadOrders(page);
                    }
                });
            }
        });
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The header keeps its finished state for 50 before collapsing and the footer for 0.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);// 是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);// 是否启用上拉加载功能

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Rows are cleared before the request so that page 1 replaces the list instead of
                // being appended to it.
                orders.clear();
                newOrders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadOrders(page);
            }
        });

        // page is raised before the request and is rolled back if the request fails.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadOrders(page);
            }
        });

        orderList = view.findViewById(R.id.list_all);
        noticeText = view.findViewById(R.id.txt_notice);
        // The adapter reads orders directly, so the handler's in-place changes show up after
        // notifyDataSetChanged.
        adapter = new OrderListAdapter(getActivity(), orders);
        orderList.setAdapter(adapter);

        adapter.setDeleteListener(new OrderListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String id) {
                deleteOrder(id);
            }
        });

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing by car_type: "ershouche" opens the car screen with 2, "huwai" opens the
                // equipment screen, and anything else opens the car screen with 1.
                if (orders.get(position).car_type.equals("ershouche")) {
                    CarDetailMallActivity.launch(getActivity(), orders.get(position).car_id, 2);
                } else if (orders.get(position).car_type.equals("huwai")) {
                    EquipmentDetailMallActivity.start(getActivity(), orders.get(position).car_id);
                } else {
                    CarDetailMallActivity.launch(getActivity(), orders.get(position).car_id, 1);
                }
            }
        });
    }

    /**
     * Sends the delete request for id. Only a JSON code of "200" posts message 2 to reload from
     * page 1; another code shows the returned message in a toast. Exceptions and failures leave
     * the list untouched.
     */
    public void deleteOrder(String id) {
        String url = "https://www.mall-app.example/?m=app&c=app_mall_dingdan&a=app_dingdan_del&id=" + id;//删除订单

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response resp) {
                try {
                    String jsonString = resp.body().string();
                    JSONObject object = new JSONObject(jsonString);
                    if (object.getString("code").equals("200")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response resp) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes setup run once per fragment instance, so a recreated view keeps its
        // lists, page and adapter.
        if (statusView == null) {
            statusView = new LoadingView(getActivity(), R.layout.fragment_mine_order_all);
            orders = new ArrayList<>();
            newOrders = new ArrayList<>();

            Bundle bundle = getArguments();
            orderType = bundle.getString("type");

            // When the stored value is not valid JSON or lacks id, the caught JSONException leaves
            // userId null.
            try {
                loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                JSONObject object = new JSONObject(loginState);
                userId = object.getString("id");

            } catch (JSONException e) {

            }
            // Without a network connection only a toast appears and no page is requested.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                page = 1;
                loadOrders(page);
            } else {
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }

            initViews(statusView);
        }

        // The cached view may still sit in a previous container, and a view can have only one
        // parent, so it is removed first.
        ViewGroup parent = (ViewGroup) statusView.getParent();
        if (parent != null) {
            parent.removeView(statusView);
        }

        //广播接受器,更新支付状态
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
        }
        // The old receiver was unregistered above, so each onCreateView leaves exactly one
        // receiver registered.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String payState = intent.getStringExtra("pay_state");
                // A missing pay_state extra throws here. When the value is "1", autoRefresh() starts the
                // refresh, which reloads from page 1.
                if (payState.equals("1")) {
                    refreshLayout.autoRefresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.garnenia.PAY_STATE_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payReceiver, filter);
        return statusView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters whichever receiver onCreateView registered last.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
    }

}
