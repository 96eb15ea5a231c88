/*
 * Shows a paged list of car models read from a JSON feed, either by the filter arguments or, when
 * the price argument is an empty string, by the brand id argument. onCreateView copies the
 * arguments into fields and calls init, which binds the adapter to list_car, requests page 1 and
 * installs the refresh, load-more and item-click listeners. Each response appends rows to list_car
 * inside the HTTP callback and then posts message 0, and the handler chooses between the empty
 * notice and the list. pageNum and code are shared by the listeners, the callback and the handler.
 */
package com.garnenia.fragment.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.CarDetailActivity;
import com.garnenia.adapter.CarlistAdapter;
import com.garnenia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//各种车型
public class Fragment_car_carlist extends Fragment {
    /*
     * 获取车型
     * */
    private Intent intent;
    /**
     * brand_id only reaches the request when price is an empty string.
     */
    private String brand_id, brand_name;
    /**
     * Response code of the most recent successful parse; the handler treats 400 as the signal to
     * show the no-more-data toast.
     */
    private int code;
    private TextView txt_notice;
    /**
     * Rows keyed by field name that back the adapter; pages are appended here and the list is
     * cleared only by onRefresh.
     */
    private List<HashMap<String, Object>> list_car;
    private CarlistAdapter carlistAdapter;
    private XListView listview_car;
    /**
     * Filter values copied into the query string as they are; price must not be null, because
     * getListData calls price.equals on it.
     */
    private String price, jibie, pailiang, biansuxiang, dipan;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_carlist, null);
        // The fragment must be created with an arguments Bundle, since getArguments() returns null
        // otherwise and this line would throw.
        brand_id = getArguments().getString("brand_id");
        brand_name = getArguments().getString("brand_name");
        price = getArguments().getString("price");
        jibie = getArguments().getString("jibie");
        pailiang = getArguments().getString("pailiang");
        biansuxiang = getArguments().getString("biansuxiang");
        dipan = getArguments().getString("dipan");
        init(view);
        return view;
    }

    private void init(View view) {
        listview_car = (XListView) view.findViewById(R.id.list_car);
        txt_notice = (TextView) view.findViewById(R.id.txt_notice);
        list_car = new ArrayList<HashMap<String, Object>>();
        carlistAdapter = new CarlistAdapter(list_car, getActivity());
        listview_car.setAdapter(carlistAdapter);
        // Enables the load-more footer so that onLoadMore can fire.
        listview_car.setPullLoadEnable(true);
        // pageNum still holds its initial value of 1 here, so the first request asks for page 1.
        getListData(pageNum);
        listview_car.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the request so that page 1 replaces the list instead of
                // being appended to it.
                list_car.clear();
                carlistAdapter.notifyDataSetChanged();
                pageNum = 1;
                getListData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; onFailure steps it back, so a failed
                // load of page 3 leaves pageNum at 2 and the next load-more asks for page 3 again.
                pageNum++;
                getListData(pageNum);
            }
        });

        listview_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id indexes list_car directly; every key read here is filled for each row
                // in onSuccess, so toString() has a value to work on.
                String brand = list_car.get((int) id).get("brand").toString();
                String level = list_car.get((int) id).get("jibie").toString();
                String ranliao = list_car.get((int) id).get("ranliao").toString();
                // Size is joined as length X width X height, for example 4800, 1850 and 1460 give
                // "4800X1850X1460".
                String size = list_car.get((int) id).get("length").toString() + "X" + list_car.get((int) id).get("width").toString() + "X" + list_car.get((int) id).get("height").toString();
                String displacement = list_car.get((int) id).get("pailiang").toString();
                // thumb holds a path relative to the site root, so the host is prefixed to it.
                String imageUrl = "http://www.garnenia.com/" + list_car.get((int) id).get("thumb").toString();
                String model = list_car.get((int) id).get("model").toString();
                String price = list_car.get((int) id).get("zhidaojia").toString();
                String carId = list_car.get((int) id).get("id").toString();
                CarDetailActivity.startCarDetail(getActivity(),carId,brand,level,brand,ranliao,size,displacement,imageUrl,model,price);
            }
        });
    }

    /**
     * The two branches of each mode differ only in the page value, so any pagenum of 1 or below, 0
     * included, requests page=1.
     */
    private void getListData(int pagenum) {
        String url = "";
        // An empty price selects brand mode; any other value selects the filtered search.
        if (!price.equals("")) {
            if (pagenum > 1) {
                url = "http://www.garnenia.com/" + "/?m=app&c=app_car_data&a=app_screen&price=" + price + "&level=" + jibie + "&pailiang=" + pailiang + "&bianxu=" + biansuxiang + "&dipan=" + dipan + "&page=" + pagenum;
            } else {
                url = "http://www.garnenia.com/" + "/?m=app&c=app_car_data&a=app_screen&price=" + price + "&level=" + jibie + "&pailiang=" + pailiang + "&bianxu=" + biansuxiang + "&dipan=" + dipan + "&page=1";
            }
        } else {
            if (pagenum > 1) {
                url = "http://www.garnenia.com/" + "?m=app&c=app_car_data&a=app_sales_model&pid=" + brand_id + "&page=" + pagenum;
            } else {
                url = "http://www.garnenia.com/" + "?m=app&c=app_car_data&a=app_sales_model&pid=" + brand_id + "&page=1";
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The page never drops below 1, so a failed first load keeps pageNum at 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                // The handler is not used on failure, so the spinners are stopped here directly.
                listview_car.stopRefresh();
                listview_car.stopLoadMore();
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String result = arg0.result;
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // code is stored before "data" is read; a missing "data" array throws and
                        // is handled in the catch block.
                        code = jsonObject.getInt("code");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.e("1233", jsonArray.toString());
                        // getString throws on a missing key, so a bad element stops the loop with
                        // the earlier rows already added.
                        for (int a = 0; a < jsonArray.length(); a++) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("id", jsonArray.getJSONObject(a).getString("id"));
                            hashMap.put("thumb", jsonArray.getJSONObject(a).getString("thumb"));
                            hashMap.put("brand", jsonArray.getJSONObject(a).getString("brand"));
                            hashMap.put("ranliao", jsonArray.getJSONObject(a).getString("ranliao"));
                            hashMap.put("pailiang", jsonArray.getJSONObject(a).getString("pailiang"));
                            hashMap.put("zhidaojia", jsonArray.getJSONObject(a).getString("zhidaojia"));
                            hashMap.put("jibie", jsonArray.getJSONObject(a).getString("jibie"));

                            hashMap.put("length", jsonArray.getJSONObject(a).getString("length"));
                            hashMap.put("width", jsonArray.getJSONObject(a).getString("width"));
                            hashMap.put("height", jsonArray.getJSONObject(a).getString("height"));
                            hashMap.put("etime", jsonArray.getJSONObject(a).getString("etime"));
                            hashMap.put("model", jsonArray.getJSONObject(a).getString("model"));
                            list_car.add(hashMap);
                        }
                        // No message is posted when result is null, so the list and spinners stay
                        // as they were.
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 0 is posted even after a parse error, so the handler still updates
                    // the view with whatever rows are present.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so its
     * view updates run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty list hides the list view and shows the notice text instead.
                    if (list_car.size() == 0) {
                        listview_car.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无车型");
                    } else {
                        txt_notice.setVisibility(View.GONE);
                        listview_car.setVisibility(View.VISIBLE);
                        carlistAdapter.notifyDataSetChanged();
                        // Disabling transcript mode stops the list from jumping to the bottom when
                        // rows are appended.
                        listview_car.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                        listview_car.stopRefresh();
                        listview_car.stopLoadMore();
                        // The no-more-data toast is checked only when rows exist; code holds the
                        // value from the latest parsed response.
                        if (code == 400) {
                            Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Current page number, shared by init, the listeners and the failure callback.
     */
    private int pageNum = 1;


}
