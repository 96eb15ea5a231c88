/*
 * Shows a paged list of all camp news, with page 1 cached in LitePal under the "camp" tag, above a
 * row of labels that each open CampActivity with the label text as its topic. onCreateView builds
 * the view once and shows the cached rows when they are recent or the device is offline; otherwise
 * getData fetches page 1. Each fetched page goes into listTemp and is appended to list by handler
 * message 1. Pull-to-refresh clears the list and the cache and starts again at page 1, and
 * load-more asks for the next page.
 */
package com.garnenia.fragment.camp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.CampActivity;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.TextViewFactory;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

public class Fragment_main_camp extends Fragment {
    private XListView listview;
    /**
     * list is what the adapter shows and only grows through handler message 1; listTemp holds the
     * page waiting to be appended.
     */
    private List<News> list,listTemp;
    private NewsAdapter allAdapter;
    private LinearLayout lay_topic;
    private FlowLayout layout_hot;
    private Intent intent;
    private LoadingView mLoadingFramelayout;
    /**
     * Labels for the buttons built in initView; a tap sends the label's text, not its index, to
     * CampActivity.
     */
    private String[] navStr = {"全部", "营地资讯", "营地导航"};
    private int pageNum = 1;
    private String topic_id = null;

    /**
     * Bound to the looper of the thread that creates the fragment, so message 1 changes the views
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    // Message 1 shows the topic row and the list together; an empty listTemp still
                    // makes the list visible and adds no rows.
                    lay_topic.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                    listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    list.addAll(listTemp);
                    allAdapter.notifyDataSetChanged();
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView
                    (getActivity(), R.layout.fragment_main_camp);
            list = new ArrayList<News>();
            listTemp=new ArrayList<News>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Online, the first 10 cached rows decide the path: recent dated rows are shown,
                // while old or undated ones lead to a page 1 fetch.
                listTemp = LitePal.where("t = ?", "camp").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // Only the first cached row is checked; when SimpleDateUtils.getHour gives
                        // more than 3 the "camp" rows are deleted before page 1 is fetched.
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "camp");
                            pageNum = 1;
                            getData(pageNum);
                        } else {
                            pageNum=1;
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        pageNum=1;
                        getData(pageNum);
                    }
                } else {
                    pageNum=1;
                    getData(pageNum);
                }
            }else{
                // Offline, the cache is shown whatever its age, and with no cached rows only a
                // toast appears.
                listTemp = LitePal.where("t = ?", "camp").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    pageNum=1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // The message sent above is handled only after onCreateView returns, so listview and
            // the adapter already exist when handler message 1 runs.
            initView(mLoadingFramelayout);
        }
        // A View can have only one parent, so the reused view is removed from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listview = (XListView) view.findViewById(R.id.list_camp);
        lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
        layout_hot = (FlowLayout)view.findViewById(R.id.layout_hot);

        listview.setPullLoadEnable(true);

        allAdapter = new NewsAdapter(getActivity(), list);
        listview.setAdapter(allAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());

            }
        });

        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新,清空列表
                list.clear();
                listTemp.clear();
                // The "camp" cache rows are deleted along with the list, so rows from before the
                // refresh are not shown again.
                LitePal.deleteAll(News.class, "t = ?", "camp");
                allAdapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // pageNum moves ahead before the request and moves back if the request fails.
                pageNum++;
                getData(pageNum);
            }
        });
        // One label is added to the flow layout for each navStr entry; each click listener
        // captures its own tv, so every label sends its own text.
        for (int i = 0; i < navStr.length; i++) {
            TextView tv= TextViewFactory.createWideTextView(getActivity(),navStr[i]);

            tv.setTextColor(getResources().getColorStateList(R.color.black));
            tv.setBackgroundResource(R.drawable.rounded_edittext);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(getActivity(), CampActivity.class);
                    intent.putExtra("type", "main");
                    intent.putExtra("topic",tv.getText().toString());
                    startActivity(intent);
                }
            });
            tv.setTag(i);
            tv.setClickable(true);
            layout_hot.addView(tv);
        }
    }

    private void getData(final int pagenum) {
        String url="";
        // Any pagenum of 1 or less asks for page 1.
        if (pagenum>1) {
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page="+pagenum;
        }else{
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_news_all&type=营地生活&catname=&page=1";
        }
        HttpClient.getInstance().get(url,new HttpClient.HttpCallback(){

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // Only the reply to page 1 is saved under "camp". Later pages are parsed with
                    // an empty tag.
                    List<News> parsed;
                    if (pagenum==1){
                        parsed=Utility.handleNewsResponse(responseText,"camp");
                    }else {
                        parsed=Utility.handleNewsResponse(responseText,"");
                    }
                    // A null parse result is handled the same way as a failed request.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // listTemp is replaced before message 1 is sent, so the handler appends this
                    // page.
                    listTemp=parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                // onError passes no request or exception, which onFailure never reads.
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more step: if page 4 fails, pageNum goes back to 3 and
                        // the next load-more asks for page 4 again; a failed page 1 leaves it at
                        // 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listview.stopRefresh();
                        listview.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // A tap on reload shows the loading view again and asks for page 1.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }
        });

    }
}
