/*
 * Sets up a video list that opens hidden behind the empty-videos notice. handler message 1 shows
 * the list, turns transcript mode off so that new rows do not scroll it to the bottom, and
 * notifies adapter.
 */
package com.garnenia.fragment.car;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.StubAdapter;

import com.garnenia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车系视频
 * */

public class CarVideoFragment extends Fragment {

    private ListView listView;
    private TextView noticeText;
    private List<HashMap<String,Object>> videos;
    private StubAdapter adapter;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_carvideo, null);
        // page restarts at 1 each time the view is rebuilt.
        page = 1;
        initView(view);
        return view;
    }

    /**
     * 初始化数据
     * */
    private void initView(View view){
        noticeText = (TextView)view.findViewById(R.id.txt_notice);
        listView = (ListView)view.findViewById(R.id.list_video);
        // videos starts empty on each view creation.
        videos = new ArrayList<HashMap<String, Object>>();

        // Start state: the list is hidden and the notice is visible; only message 1 makes the list
        // visible.
        listView.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText("暂无视频");
    }

    /**
     * Bound to the looper of the constructing thread; only what 1 is acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
            }
        }
    };

}
