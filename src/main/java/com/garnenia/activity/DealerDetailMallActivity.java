/*
 * Shows one dealer's or company's page in a vertical list. start() puts the id and kind into the
 * intent, and onCreate reads them back under the same keys, sets up the list and calls
 * loadDealerDetail. That request chooses its endpoint by kind and parses the reply in the HTTP
 * callback. It stores the result in the dealer field and posts message 1. The handler then builds
 * a MallAdapter from the stored dealer, kind and id, and attaches it to the list.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.model.DealerDetail_mall;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;

import app.adapter.MallAdapter;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A dealer's ("商家") or a company's ("企业") page: its new cars, used cars, rentals and news.
 */
public class DealerDetailMallActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MallAdapter adapter;
    private DealerDetail_mall dealer;
    private String csId;
    private String kind;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper. Only message 1 is acted on, and it reads the dealer field that onSuccess
     * sets just before posting.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter = new MallAdapter(DealerDetailMallActivity.this, dealer, kind, csId);
                recyclerView.setAdapter(adapter);
            }
        }
    };

    public static void start(Context context, String csId, String kind) {
        Intent intent = new Intent(context, DealerDetailMallActivity.class);
        intent.putExtra("cs_id", csId);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
    }

    private void loadDealerDetail() {
        String url;
        // Only the exact text "商家" selects the shop endpoint; any other kind, "企业" included, goes
        // to the company endpoint with the same id.
        if (kind.equals("商家")) {
            url = "https://www.dealer-portal.example/?m=app&c=app_mall_data&a=app_shop_detail&id=" + csId;
        } else {
            url = "https://www.dealer-portal.example/?m=app&c=app_company_data&a=app_company_detail&id=" + csId;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    DealerDetail_mall parsed = DataParser.parseDealerDetail(response.body().string());
                    // A null parse result is passed on to onFailure, whose body is empty, so the
                    // list gets no adapter. An exception while reading the body is dropped in the
                    // same way.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    dealer = parsed;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealerdetailmall);
        // These keys must match the ones start() writes, or both fields come back null.
        csId = getIntent().getStringExtra("cs_id");
        kind = getIntent().getStringExtra("kind");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadDealerDetail();
    }
}
