/*
 * Shows a list of articles inside a LoadingView that is returned as the fragment's root view.
 * onCreateView builds the LoadingView, resets pageNum and calls initView, which binds the adapter
 * to newsList and shows the no-articles notice with the list hidden. getData requests a page,
 * appends the parsed rows to newsList and posts message 1, and the handler then reveals the list
 * and refreshes it. On failure the LoadingView shows a failed state, and its reload action shows
 * loading again and requests page 1.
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

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.AllAdapter;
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

//文章列表碎片车型资讯
public class Fragment_car_carnews extends Fragment {
    private Intent intent;
    /**
     * Article rows with id, title, thumb, link, hits and date; the HTTP callback fills them and
     * the handler displays them.
     */
    private List<HashMap<String,Object>> newsList;
    private XListView listview;
    private AllAdapter allAdapter;
    private int pageNum = 1;
    private TextView txt_notice;
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The LoadingView is created with the article layout and becomes the root view, so
        // initView looks up child views through it.
        mLoadingFramelayout=new LoadingView(getActivity(),R.layout.fragment_car_carnews);
        // pageNum is reset each time the view is recreated, because the field survives while the
        // fragment instance lives.
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View view) {
        // The loading indicator is hidden at once, so the empty notice set below is what appears
        // first.
        mLoadingFramelayout.hideLoading();
        txt_notice= (TextView) view.findViewById(R.id.txt_notice);
        listview= (XListView) view.findViewById(R.id.list_article);
        listview.setPullLoadEnable(true);
        newsList=new ArrayList<HashMap<String, Object>>();
        allAdapter=new AllAdapter(newsList,getActivity());
        listview.setAdapter(allAdapter);
        // The list stays hidden until the handler receives message 1.
        listview.setVisibility(View.GONE);
        txt_notice.setVisibility(View.VISIBLE);
        txt_notice.setText("暂无文章");
    }


    private void getData(int pagenum) {
        String url = "";
        // Any pagenum of 1 or below requests page=1.
        if (pagenum>1){
            url = "http://csw.baoruihuizhan.com/?m=app&c=app_news_data&a=app_news_all&page="+pagenum;
        }else {
            url = "http://csw.baoruihuizhan.com/?m=app&c=app_news_data&a=app_news_all&page=1";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {

                // The failed state and its reload listener are set on each failure.
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        //重新加载
                        mLoadingFramelayout.showLoading();
                        // A reload always restarts from page 1.
                        pageNum=1;
                        getData(pageNum);
                    }
                });

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Loading is hidden before parsing, so it is cleared even if parsing throws.
                mLoadingFramelayout.hideLoading();
                try {
                    String result=arg0.result;
                    if (result!=null){
                        JSONObject jsonObject =new JSONObject(result);
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int a=0;a<jsonArray.length();a++){
                            HashMap<String,Object> hashMap=new HashMap<String, Object>();
                            hashMap.put("id",jsonArray.getJSONObject(a).getString("id"));
                            hashMap.put("title",jsonArray.getJSONObject(a).getString("title"));
                            hashMap.put("thumb",jsonArray.getJSONObject(a).getString("thumb"));
                            hashMap.put("link",jsonArray.getJSONObject(a).getString("link"));
                            hashMap.put("hits",jsonArray.getJSONObject(a).getString("hits"));
                            hashMap.put("date",jsonArray.getJSONObject(a).getString("date"));
                            newsList.add(hashMap);
                        }
                        // Message 1 is posted only after every element is parsed; a null result or
                        // an exception posts nothing.
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listview.setVisibility(View.VISIBLE);
                    // Transcript mode is disabled so that appended rows do not scroll the list to
                    // the end.
                    listview.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                    allAdapter.notifyDataSetChanged();
                    // Both spinners are stopped, whichever gesture started the request.
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
                default:
                    break;
            }};
    };
}
