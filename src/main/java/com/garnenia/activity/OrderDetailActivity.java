/*
 * Shows the details of one order. start() puts the order id into an intent, and onCreate reads it
 * back, sets up a vertical list and requests the detail from the portal endpoint. The HTTP success
 * callback parses the body into an OrderDetail, stores it in a field and sends message 1 to the
 * Handler. The Handler then builds the adapter from that field and attaches it to the list. Until
 * a parse succeeds, the list has no adapter and shows nothing.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderDetailAdapter;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.model.OrderDetail;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;

import okhttp3.Request;
import okhttp3.Response;

public class OrderDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private OrderDetailAdapter adapter;
    private String orderId;
    private Intent intent;
    private OrderDetail orderDetail;
    /**
     * Adapter creation happens in this Handler rather than in the HTTP callback. It reads
     * orderDetail, so that field must be assigned before message 1 is sent. Any other message code
     * is ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                adapter = new OrderDetailAdapter(OrderDetailActivity.this, orderDetail);
                recyclerView.setAdapter(adapter);
            }
        }
    };

    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }
    private void loadOrderDetail() {
        // orderId is read in onCreate before this method runs, and it is appended to the query as
        // it stands.
        String url = "https://www.app-portal.example/?m=app&c=app_mall_dingdan&a=app_dingdan_detail&id=" + orderId;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseData = response.body().string();
                    OrderDetail parsed = DataParser.parseOrderDetail(responseData);
                    // A null parse result is passed to onFailure, which does nothing, so the list
                    // stays empty just as it does after an exception.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    orderDetail = parsed;

                    // This is sent only after parsing succeeds. On any exception or malformed data
                    // nothing is posted and the list stays empty.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }
        });

    }
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        intent = getIntent();
        // The key must match the one written in start(); if the extra is absent, orderId is null.
        orderId = intent.getStringExtra("order_id");
        // The RecyclerView must be looked up before loading starts, because the Handler later
        // calls setAdapter on it.
        initRecyclerView();
        loadOrderDetail();
    }
}
