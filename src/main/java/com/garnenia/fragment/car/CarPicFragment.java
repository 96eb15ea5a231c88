/*
 * Sets up a picture list for the brand passed as brand_id and opens on the empty-pictures notice.
 * handler message 0 closes the progress dialog, then keeps the notice (with a different text) when
 * pics is empty, or attaches the adapter over pics and shows the list.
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

import app.adapter.CarPicAdapter;

import com.garnenia.R;
import com.garnenia.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车系组图
 * */

public class CarPicFragment extends Fragment {

    private String brandId;
    private ListView listView;
    private TextView noticeText;
    private List<HashMap<String,Object>> pics;
    private CarPicAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_carpic, null);
        brandId = this.getArguments().getString("brand_id");
        initView(view);
        return view;
    }

    /**
     * 初始化数据
     * */
    private void initView(View view){
        listView = (ListView)view.findViewById(R.id.list_car);
        noticeText = (TextView)view.findViewById(R.id.txt_notice);
        // pics and adapter share one list. The adapter is attached to listView only in handler,
        // and only when pics has entries.
        pics = new ArrayList<HashMap<String, Object>>();
        adapter = new CarPicAdapter(pics,getActivity());

        listView.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText("暂无图片");
    }

    /**
     * Bound to the looper of the constructing thread; only what 0 is acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // The dialog is dismissed first, so it closes in both outcomes.
                ProgressDialogUtil.dismissProgress();
                if(pics.size() == 0){
                    listView.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无车系");
                }else{
                    noticeText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

}
