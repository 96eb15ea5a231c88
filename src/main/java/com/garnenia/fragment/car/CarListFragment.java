/*
 * Shows a pageable, pull-to-refresh list of car models fetched as JSON, and opens a detail screen
 * for a tapped row. onCreateView reads the filter arguments, then initView wires the refresh
 * layout and the adapter around the shared carList and requests page 1. loadCars picks either the
 * filter search (non-empty price) or the brand listing (brandId), appends parsed rows to carList
 * and posts message 0 to handler. handler then shows the list or the empty notice and ends the
 * refresh or load-more animation. Refresh clears carList and resets page, load-more raises page,
 * and onFailure rolls it back.
 */
package com.garnenia.fragment.car;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapter.CarListAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import com.garnenia.R;
import com.garnenia.activity.CarDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型列表
 * */

public class CarListFragment extends Fragment {

    /**
     * Filter values copied from the fragment arguments; loadCars sends all five of them as query
     * parameters when price is non-empty, and otherwise sends only brandId.
     */
    private String brandId;
    private String brandName;
    private String price;
    private String level;
    private String displacement;
    private String transmission;
    private String drive;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noticeText;
    /**
     * Rows shared with adapter, each a map of the string fields read in onSuccess under their JSON
     * names; pages are appended, and only a refresh clears it.
     */
    private List<HashMap<String,Object>> carList;
    private CarListAdapter adapter;
    /**
     * code of the latest parsed reply, kept in a field so handler can turn 400 into the
     * no-more-data state.
     */
    private int resultCode;
    /**
     * Page of the last request, starting at 1: load-more raises it, refresh resets it, and a
     * failure rolls it back.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null; price must also be non-null, because loadCars calls
        // equals on it.
        View view = inflater.inflate(R.layout.fragment_car_carlist, null);
        brandId = this.getArguments().getString("brand_id");
        brandName = this.getArguments().getString("brand_name");
        price = this.getArguments().getString("price");
        level = this.getArguments().getString("jibie");
        displacement = this.getArguments().getString("pailiang");
        transmission = this.getArguments().getString("biansuxiang");
        drive = this.getArguments().getString("dipan");
        // The arguments must be read before this call, because initView starts the first loadCars.
        initView(view);
        return view;
    }

    /**
     * 加载车型
     * */
    private void loadCars(int page){
        // A page of 1 or below is always sent as page=1 (page 0 gives page=1), and a higher page
        // is sent as is (page 3 gives page=3).
        String url;
        if(!price.equals("")){
            if(page <= 1){
                url = "https://www.garnenia.com//?m=app&c=app_car_data&a=app_screen&price=" + price + "&level=" + level + "&pailiang=" + displacement + "&bianxu=" + transmission + "&dipan=" + drive + "&page=1";
            }else{
                url = "https://www.garnenia.com//?m=app&c=app_car_data&a=app_screen&price=" + price + "&level=" + level + "&pailiang=" + displacement + "&bianxu=" + transmission + "&dipan=" + drive + "&page=" + page;
            }
        }else{
            if(page <= 1){
                url = "https://www.garnenia.com/?m=app&c=app_car_data&a=app_sales_model&pid=" + brandId + "&page=1";
            }else{
                url = "https://www.garnenia.com/?m=app&c=app_car_data&a=app_sales_model&pid=" + brandId + "&page=" + page;
            }
        }
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    // A null body is ignored: no rows are added and no message is posted.
                    if(responseInfo.result != null){
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // A missing code, or a missing or non-array data, throws into the outer
                        // catch, which hands over to onFailure, so no message 0 is posted for that
                        // reply.
                        resultCode = jsonObject.getInt("code");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, Object> map = new HashMap<>();
                            // If any field of a row is missing, the rest of the page is dropped;
                            // rows already added are shown by message 0.
                            try {
                                map.put("id",jsonArray.getJSONObject(i).getString("id"));
                                map.put("thumb", jsonArray.getJSONObject(i).getString("thumb"));
                                map.put("brand", jsonArray.getJSONObject(i).getString("brand"));
                                map.put("ranliao", jsonArray.getJSONObject(i).getString("ranliao"));
                                map.put("pailiang", jsonArray.getJSONObject(i).getString("pailiang"));
                                map.put("zhidaojia", jsonArray.getJSONObject(i).getString("zhidaojia"));
                                map.put("jibie", jsonArray.getJSONObject(i).getString("jibie"));
                                map.put("length",jsonArray.getJSONObject(i).getString("length"));
                                map.put("width",jsonArray.getJSONObject(i).getString("width"));
                                map.put("height",jsonArray.getJSONObject(i).getString("height"));
                                map.put("etime",jsonArray.getJSONObject(i).getString("etime"));
                                map.put("model", jsonArray.getJSONObject(i).getString("model"));
                            }catch (Exception e){
                                e.printStackTrace();
                                break;
                            }
                            carList.add(map);
                        }
                        // Posted even when this page added no rows, so that handler can show the
                        // notice when carList is still empty.
                        handler.sendEmptyMessage(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // onFailure reads neither argument, so nulls are passed.
                    onFailure(null, null);
                }
            }

            // A failed request or an unreadable reply finishes the refresh header and load-more
            // footer so the user can try again.
            @Override
            public void onFailure(HttpException httpException, String s) {
                if (CarListFragment.this.page > 1) {
                    CarListFragment.this.page--;
                }
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the view
     * changes below run on that thread; only what 0 is acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // An empty carList here means that no page has produced a row since the last
                // refresh.
                if(carList.size() == 0){
                    refreshLayout.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无车型");
                }else{
                    noticeText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    // With transcript mode off, the list does not jump to the bottom when appended
                    // rows arrive.
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // When the reply code is 400, the footer switches to its no-more-data state,
                    // which stops further load-more pulls, and a toast says so.
                    if(resultCode == 400){
                        refreshLayout.setNoMoreData(true);
                        Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    };

    /**
     * 初始化数据
     * */
    private void initView(View view){
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        // The header takes 50 ms to finish and the footer finishes at once. With auto load-more
        // off, a new page is requested only by an explicit pull-up.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared and the adapter notified before the request, so old rows are
                // not shown while page 1 reloads.
                carList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadCars(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page counter goes up before the request and is rolled back on failure (not
                // on an empty page), so the next load-more after a failure asks the same page.
                page++;
                loadCars(page);
            }
        });
        listView = (ListView)view.findViewById(R.id.list_car);
        noticeText = (TextView)view.findViewById(R.id.txt_notice);
        // The adapter holds this same list, so rows that loadCars appends become visible once
        // handler notifies the adapter.
        carList = new ArrayList<>();
        adapter = new CarListAdapter(carList,getActivity());
        listView.setAdapter(adapter);
        // The first fetch, of page 1, runs as the view is created.
        loadCars(page);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long id) {
                // The adapter's item id is used as the carList index, so CarListAdapter must
                // return each row's position as its id.
                int p = (int) id;
                String brand = carList.get(p).get("brand").toString();
                String grade = carList.get(p).get("jibie").toString();
                String ranliao = carList.get(p).get("ranliao").toString();
                // size is empty when length is empty, and otherwise length X width X height; for
                // example 4800, 1850 and 1460 give 4800X1850X1460.
                String size = "";
                if(TextUtils.isEmpty(carList.get(p).get("length").toString())){
                    size = "";
                }else{
                    size = carList.get(p).get("length").toString() + "X" + carList.get(p).get("width").toString() + "X" + carList.get(p).get("height").toString();
                }
                String displacement = carList.get(p).get("pailiang").toString();
                // thumb is treated as a path under the site root, which is prefixed here.
                String thumb = "https://www.garnenia.com/" + carList.get(p).get("thumb").toString();
                String model = carList.get(p).get("model").toString();
                String zhidaojia = carList.get(p).get("zhidaojia").toString();
                String carId = carList.get(p).get("id").toString();
                CarDetailActivity.startCarDetail(getActivity(),carId,brand,grade,brand,ranliao,size,displacement,thumb,model,zhidaojia);
            }
        });
    }

}
