/*
 * Loads the series list for the brand_id argument with one request and no paging. init hides the
 * list behind a notice and calls getListData, which opens a progress dialog and sends a GET
 * request. A failure, a parsed response or a parse error each post message 0, and the handler
 * closes the dialog and shows either the no-series notice or the list. A null result posts
 * nothing, so the dialog stays open.
 */
package com.garnenia.fragment.car;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.CarCarpicAdapter;
import com.garnenia.utils.ProgressBarUtils;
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

/*
 * 车型图库
 * */
//车系列表的碎片
public class Fragment_car_carpic extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_carpic, null);
		// The arguments Bundle must carry brand_id, because init passes it straight into the
		// request URL.
		brand_id=getArguments().getString("brand_id");
		init(view);
		return view;
	}

	private ListView listview_car;
	/**
	 * Series rows with id, thumb, series, brandid, factoryid, cankaojia and sales.
	 */
	private List<HashMap<String, Object>> list_car;
	private CarCarpicAdapter carCarpicAdapter;
	private TextView txt_notice;
	private String brand_id;
	private void init(View view) {
		listview_car=(ListView) view.findViewById(R.id.list_car);
		txt_notice=(TextView)view.findViewById(R.id.txt_notice);
		list_car = new ArrayList<HashMap<String, Object>>();
		carCarpicAdapter = new CarCarpicAdapter(list_car, getActivity());
        // The notice stays visible until the handler finds at least one row.
        listview_car.setVisibility(View.GONE);
        txt_notice.setVisibility(View.VISIBLE);
        txt_notice.setText("暂无图片");
        getListData(brand_id);
	}
	
	private void getListData(String brandid) {
		// The progress dialog opened here is cancelled only in the handler, after the request
		// completes.
		ProgressBarUtils.create(getActivity(), "加载中……", true);
		String url = "http://csw.baoruihuizhan.com/?m=app&c=app_car_data&a=app_sales_series&pid=" + brandid;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Failure posts the same message as success, so the dialog is closed and, with no
                // rows, the no-series notice is shown.
                handler.sendEmptyMessage(0);

            }

            @Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String result=arg0.result;
					if (result!=null){
						JSONObject jsonObject =new JSONObject(result);
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int a=0;a<jsonArray.length();a++){
							HashMap<String,Object> hashMap= new HashMap<String, Object>();
							hashMap.put("id",jsonArray.getJSONObject(a).getString("id"));
							hashMap.put("thumb",jsonArray.getJSONObject(a).getString("thumb"));
							hashMap.put("series",jsonArray.getJSONObject(a).getString("series"));
							hashMap.put("brandid",jsonArray.getJSONObject(a).getString("brandid"));
							hashMap.put("factoryid",jsonArray.getJSONObject(a).getString("factoryid"));
							hashMap.put("cankaojia",jsonArray.getJSONObject(a).getString("cankaojia"));
							hashMap.put("sales",jsonArray.getJSONObject(a).getString("sales"));
							list_car.add(hashMap);
						}
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Rows added before the parse error are dropped, so the handler shows the
					// empty notice instead of a partial list.
					list_car.clear();
					handler.sendEmptyMessage(0);
				}

			}

		});

	}

	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
                    // This closes the dialog opened in getListData before the view is updated.
                    ProgressBarUtils.cancel();
					if (list_car.size()==0){
                        listview_car.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无车系");
                    }else {
                        txt_notice.setVisibility(View.GONE);
                        listview_car.setVisibility(View.VISIBLE);
                        // The adapter is attached only once there are rows to show.
                        listview_car.setAdapter(carCarpicAdapter);
                        carCarpicAdapter.notifyDataSetChanged();
                    }
					break;
				default:
					break;
			}};
	};


}
