/*
 * Sets up a paged video list and parses video entries from a JSON feed. initView leaves the list
 * hidden behind a no-video notice. getListData requests a page, appends one map per entry to list
 * when the response code is "200", and posts message 1, whose handler shows the list, refreshes
 * the adapter and stops the spinners. Any other code cancels the progress dialog, shows a
 * no-more-data toast and stops the spinners. startCloudVodLive packs one video's fields into a
 * Bundle and hands it to SuperPlayerActivity.actionStart.
 */
package com.garnenia.fragment.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.SuperPlayerActivity;
import com.garnenia.adapter.VideoListAdapter;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.ProgressBarUtils;
import com.garnenia.views.LoadingView;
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

public class Fragment_car_carvideo extends Fragment {
    private TextView txt_notice;
    /**
     * Video rows that use the app's own keys; for example the feed's "vu" is stored as "vuid" and
     * "v_time" as "time".
     */
    private List<HashMap<String,Object>> list;
    private XListView listView;
    private VideoListAdapter adapter;
    private Intent intent;
    private LoadingView mLoadingFramelayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_car_carvideo,null);
        // pageNum is reset each time the view is recreated, because the field survives while the
        // fragment instance lives.
        pageNum = 1;
        initView(view);
        return view;
    }

    private void initView(View view) {
        txt_notice= (TextView) view.findViewById(R.id.txt_notice);
        listView= (XListView) view.findViewById(R.id.list_video);
        // Enables the load-more footer on the list.
        listView.setPullLoadEnable(true);
        list=new ArrayList<HashMap<String, Object>>();
        listView.setVisibility(View.GONE);
        txt_notice.setVisibility(View.VISIBLE);
        txt_notice.setText("暂无视频");
    }

    /**
     * Current page number used when building the request URL.
     */
    private int pageNum = 1;
    // 开启云点播播放器页面
    private void startCloudVodLive(final String vuid, final String title, final String time,
                                   final String hostname, final String introduce, final String type) {
        // Each argument is stored in the Bundle under its own parameter name.
        Bundle bundle = new Bundle();
        bundle.putString("vuid", vuid);
        bundle.putString("title", title);
        bundle.putString("time", time);
        bundle.putString("hostname", hostname);
        bundle.putString("introduce", introduce);
        bundle.putString("type", type);
        SuperPlayerActivity.actionStart(getActivity(), bundle);
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so its
     * view updates run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listView.setVisibility(View.VISIBLE);
                    // Transcript mode is disabled so that appended rows do not scroll the list to
                    // the end.
                    listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                default:
                    break;
            }};
    };
    private void getListData(int pagenum) {
        String url = "";
        // Page 1 is requested without a page parameter; getListData(1) omits it, while
        // getListData(2) appends "&page=2".
        if(pagenum > 1){
            url = "http://www.garnenia.com/?m=app&c=app_video&a=app_video_list&page=" + pagenum;
        }else {
            url = "http://www.garnenia.com/?m=app&c=app_video&a=app_video_list";
        }
        HttpUtils httpUtils = new HttpUtils();
        // The client uses 2000 ms connection and socket timeouts, a cache expiry of 10 and up to
        // 10 retries.
        httpUtils.configTimeout(2000);
        httpUtils.configCurrentHttpCacheExpiry(10);
        httpUtils.configSoTimeout(2000);
        httpUtils.configRequestRetryCount(10);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String result=arg0.result;
                    if (result!=null){
                        JSONObject obj = new JSONObject(result);
                        // The code is compared as text; org.json's getString also turns a numeric
                        // 200 into "200", so either form matches.
                        if(obj.getString("code").equals("200")){
                            JSONArray array = obj.getJSONArray("data");
                            for(int i = 0;i<array.length();i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                HashMap<String,Object> map = new HashMap<String,Object>();
                                map.put("vuid", jsonObject.getString("vu"));
                                map.put("type_name", jsonObject.getString("type_name"));
                                map.put("nickname", jsonObject.getString("nickname"));
                                map.put("time_long", jsonObject.getString("time_long"));
                                map.put("title", jsonObject.getString("title"));
                                map.put("thumb", jsonObject.getString("thumb"));
                                map.put("time", jsonObject.getString("v_time"));
                                map.put("introduce", jsonObject.getString("introduce"));
                                // "hits" is filled from the same "v_time" field as "time".
                                map.put("hits", jsonObject.getString("v_time"));
                                list.add(map);

                            }
                            handler.sendEmptyMessage(1);
                        }else {
                            ProgressBarUtils.cancel();
                            Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }

                } catch (Exception e) {
                    // Exceptions are only logged, so no message is posted and the view stays as it
                    // was.
                    LogUtils.e("TAG", e.getMessage());
                    e.printStackTrace();
                }
            }

        });

    }
}
