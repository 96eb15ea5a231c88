/*
 * Shows a paged list of the user's orders fetched with status=1, with pull-to-refresh, pull-up
 * paging, per-row delete and tap-through to a detail screen. onCreateView builds state and views
 * once, reads the user id, sends the first page request and then wires the widgets in initViews.
 * Each response is parsed into newOrders and handed to the handler, which appends it to orders,
 * the list the adapter reads. Both lists and page are shared by the network callbacks, the
 * listeners and the handler. A successful delete and a paid-state broadcast both restart loading
 * from page 1.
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

public class PaidOrderFragment extends Fragment {

    /**
     * List the adapter renders. It is assigned once in onCreateView and only ever cleared or
     * appended in place, so the adapter keeps seeing the same list.
     */
    private List<Order> orders;
    private ListView orderList;
    private SmartRefreshLayout refreshLayout;
    private OrderListAdapter adapter;
    private TextView noticeText;
    private LoadingView statusView;
    private String orderType;
    /**
     * Page most recently requested. Load-more raises it before sending; refresh, reload and a
     * successful delete reset it to 1.
     */
    private int page = 1;
    private String loginState;
    private String userId = null;
    /**
     * Holds only the last page parsed, not the running total. Each successful response replaces
     * it.
     */
    private List<Order> newOrders;

    private BroadcastReceiver payReceiver;

    // 1：订单列表已返回；2：订单已删除，重新加载第一页
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    statusView.hideLoading();
                    // Both lists empty means the first page came back with no rows, so the list is
                    // hidden and the notice shown. An empty later page while orders already has
                    // rows only marks no more data: after three full pages, an empty page 4 leaves
                    // page at 4 and the earlier rows on screen.
                    if (newOrders.size() == 0 && orders.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("暂无订单");
                    } else {
                        noticeText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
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
                    // Sent after a delete succeeds. Every row is dropped and page 1 is requested
                    // again, so the list redraws from the top without the deleted order.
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
        // A pageNo of 1 or less, such as 0, still requests page=1. userId is concatenated as it
        // is, so a null id goes into the query as uid=null.
        if (pageNo > 1) {
            url = "https://www.mall-app.example/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid=" + userId + "&status=1&page=" + pageNo;
        } else {
            url = "https://www.mall-app.example/?m=app&c=app_mall_dingdan&a=app_dingdan_list2&uid=" + userId + "&status=1&page=1";
        }
        // 网络请求

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response resp) {
                // Reading the body and parsing both sit inside the try. An exception from either,
                // or a null parse result, takes the same onFailure path as a transport error.
                try {
                    String jsonString = resp.body().string();
                    List<Order> parsed = DataParser.parseOrders(jsonString, "");
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // Set before message 1 is sent, because the handler reads newOrders when it
                    // processes that message.
                    newOrders = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }

            @Override
            public void onError(Response resp) {
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more step so the next pull-up asks for the same page: a
                        // failed page 3 puts page back to 2. Page 1 stays 1.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // Each failure sets the reload action anew. Reloading empties both lists and
                // starts over from page 1.
                statusView.showLoadFailed();
                statusView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusView.showLoading();
                        orders.clear();
                        newOrders.clear();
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
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);// 是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);// 是否启用上拉加载功能

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                orders.clear();
                newOrders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadOrders(page);
            }
        });

        // The increment is undone if the load fails, not if it returns no rows.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadOrders(page);
            }
        });

        orderList = view.findViewById(R.id.list_all);
        noticeText = view.findViewById(R.id.txt_notice);
        // The adapter is given the orders list itself, which is why the handler edits that list in
        // place and then calls notifyDataSetChanged.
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
                // Rows route by car_type: "ershouche" opens the car screen with 2, "huwai" opens
                // the equipment screen, and any other value opens the car screen with 1. position
                // indexes orders directly because the adapter reads that list.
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
     * Asks the server to delete the order with this id. Only a JSON body whose code is the string
     * "200" triggers the page-1 reload through message 2; any other code shows the server's
     * message in a toast. Parse errors, error responses and failed requests leave the list as it
     * is.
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
        // Only the first call builds state and views. Later calls, such as after the view is
        // recreated, reuse statusView with its lists, page and adapter intact.
        if (statusView == null) {
            statusView = new LoadingView(getActivity(), R.layout.fragment_mine_order_all);
            orders = new ArrayList<>();
            newOrders = new ArrayList<>();

            Bundle bundle = getArguments();
            orderType = bundle.getString("type");

            // If the stored login state does not parse or has no id field, the JSONException is
            // swallowed and userId stays null.
            try {
                loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
                JSONObject object = new JSONObject(loginState);
                userId = object.getString("id");
            } catch (JSONException e) {

            }
            // This request goes out before initViews runs, and its result reaches the views only
            // through the handler. With no network, a toast is shown and no request is made, so
            // the loading view stays as it is.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                page = 1;
                loadOrders(page);
            } else {
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            }

            initViews(statusView);
        }

        // A view can have only one parent, so the reused statusView is detached from its old
        // container before it is returned.
        ViewGroup parent = (ViewGroup) statusView.getParent();
        if (parent != null) {
            parent.removeView(statusView);
        }

        //广播接受器,更新支付状态
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
        }
        // Each view creation registers a fresh receiver. A pay_state of "1" calls autoRefresh,
        // which runs the refresh listener and reloads page 1.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String payState = intent.getStringExtra("pay_state");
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
        // Drops the receiver last registered by onCreateView when the fragment itself is
        // destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
    }
}
