/*
 * Builds an article list screen inside a LoadingView, with its loading state hidden at once. The
 * refresh layout gets a 50 ms header, a footer that finishes at once and no auto load-more. The
 * screen opens on the empty-articles notice with the refresh layout hidden. handler message 1
 * switches to the list when articles has entries, and back to the notice when it is empty.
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

import app.adapter.EmptyListAdapter;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import com.garnenia.R;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车系资讯
 * */

public class CarNewsFragment extends Fragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noticeText;
    /**
     * Created empty in initView; in handler its size alone decides between the list and the
     * notice.
     */
    private List<HashMap<String, Object>> articles;
    private EmptyListAdapter adapter;
    private int page = 1;

    private LoadingView loadingView;

    /**
     * Bound to the looper of the constructing thread; only what 1 is acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(articles.size() != 0){
                    noticeText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }else{
                    refreshLayout.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("暂无文章");
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // LoadingView inflates fragment_car_carnews itself and is returned as the root, so
        // initView looks up its views inside it.
        loadingView = new LoadingView(getActivity(), R.layout.fragment_car_carnews);
        // page restarts at 1 each time the view is rebuilt, even if this fragment instance is
        // reused.
        page = 1;
        initView(loadingView);
        return loadingView;
    }

    /**
     * 初始化数据
     * */
    private void initView(View view){
        // The loading state is hidden before any data exists, so the notice set below is the first
        // thing shown.
        loadingView.hideLoading();
        noticeText = (TextView)view.findViewById(R.id.txt_notice);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        listView = (ListView)view.findViewById(R.id.list_article);
        articles = new ArrayList<>();
        // Start state: the refresh layout is hidden and the notice is visible.
        refreshLayout.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText("暂无文章");
    }

}
