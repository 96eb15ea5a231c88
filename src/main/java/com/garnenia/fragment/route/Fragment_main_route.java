/*
 * Shows a paged list of route news items under a row of topic buttons, filling it from a LitePal
 * cache tagged routeAll or from the news server. onCreateView picks the source once per fragment
 * instance. getData fetches a page over HttpClient and leaves the parsed rows in listTemp, and
 * handler appends them to list, which the adapter displays. Pull to refresh, load more and the
 * failure screen's reload all call getData again. pageNum tracks the last requested page and is
 * stepped back when a load fails, while the topic buttons open RouteActivity rather than filtering
 * this list.
 */
package com.garnenia.fragment.route;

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
import com.garnenia.activity.RouteActivity;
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

public class Fragment_main_route extends Fragment {

    private NewsAdapter allAdapter;
    private XListView listview;
    private Intent intent;
    /**
     * list backs the adapter and only grows in handler; listTemp is the batch waiting to be
     * appended, replaced by each cache query or parsed reply.
     */
    private List<News> list, listTemp;
    private FlowLayout layout_hot;
    private LinearLayout lay_topic;
    /**
     * One label per topic button built in initView; the tapped label's text is sent to
     * RouteActivity as the topic extra.
     */
    private String[] navStr = {"全部","经典线路","自驾攻略","车友游记"};
    /**
     * Page last requested from the server, starting at 1; onLoadMore raises it before fetching and
     * onFailure lowers it again when it is above 1.
     */
    private int pageNum = 1;
    private String topic_id = null;
    /**
     * Created once and kept across view recreation, so the list and the rows it shows survive when
     * the fragment's view is torn down and rebuilt.
     */
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Loading, cache lookup and view setup run only on the first call; later calls return the
        // same LoadingView with its rows intact.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_route);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Reads the first 10 cached rows tagged routeAll; only the first row's date is
                // checked, so that one row decides whether the whole cache is fresh.
                listTemp = LitePal.where("t = ?","routeAll").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0){
                    if (listTemp.get(0).getSimpleDate() != null){
                        // cached entries older than 3 hours are discarded and reloaded
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?","routeAll");
                            pageNum = 1;
                            getData(pageNum);
                        }else {
                            pageNum = 1;
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        // A first row with no date cannot be aged, so page 1 is fetched instead of
                        // showing the cache.
                        pageNum = 1;
                        getData(pageNum);
                    }
                }else {
                    pageNum = 1;
                    getData(pageNum);
                }
            }else {
                // Offline, cached rows are shown whatever their age; with none, only a long toast
                // appears.
                listTemp = LitePal.where("t = ?","routeAll").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0){
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                }else {
                    Toast.makeText(getActivity(),"网络走丢了，请检查网络设置",Toast.LENGTH_LONG).show();
                }
            }

            // The handler message sent above is queued rather than handled at once, so it runs
            // after this method returns, once initView has found listview and created allAdapter.
            initView(mLoadingFramelayout);
        }
        // A view can have only one parent, so the reused LoadingView is detached from the
        // container it was last added to before being returned.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listview = (XListView) view.findViewById(R.id.list_route);
        lay_topic = (LinearLayout) view.findViewById(R.id.lay_topic);
        layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
        listview.setPullLoadEnable(true);
        // The adapter reads list directly, so every change to list must be followed by
        // notifyDataSetChanged.
        allAdapter = new NewsAdapter(getActivity(),list);
        listview.setAdapter(allAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the id the adapter reports for the tapped row, not its position, together
                // with the whole list.
                StartActionUtils.startNewsWebDetail((int) id,list,getActivity());
            }
        });
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The shown list, the pending batch and the cached routeAll rows are all cleared
                // before page 1 is fetched, so the reply replaces the data instead of being
                // appended to the old rows.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?","routeAll");
                allAdapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum);
            }
            @Override
            public void onLoadMore() {
                // Example: with pages 1 and 2 shown, pageNum becomes 3 and page 3 is requested;
                // handler appends its rows after the existing ones.
                pageNum++;
                getData(pageNum);
            }
        });
        for (int i = 0; i < navStr.length; i++) {
            final TextView tv =TextViewFactory.createTextView(getActivity(), navStr[i]);
            tv.setTextColor(getResources().getColorStateList(R.color.black));
            tv.setBackgroundResource(R.drawable.rounded_edittext);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button opens RouteActivity with type main and its own label as topic.
                    intent = new Intent(getActivity(), RouteActivity.class);
                    intent.putExtra("type","main");
                    intent.putExtra("topic",tv.getText().toString());
                    startActivity(intent);
                }
            });
            // The tag holds the label's index in navStr.
            tv.setTag(i);
            tv.setClickable(true);
            layout_hot.addView(tv);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so the HTTP
     * callbacks hand their results here to touch the views on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // What 1 means a batch is ready in listTemp: it is appended to list, the loading and
            // refresh spinners stop, and the topic row and list become visible.
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                lay_topic.setVisibility(View.VISIBLE);
                listview.setVisibility(View.VISIBLE);
                // Keeps the list from jumping to the bottom when rows are appended.
                listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                list.addAll(listTemp);
                allAdapter.notifyDataSetChanged();
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        }
    };

    private void getData(final int pagenum){
        String url = null;
        // Any pagenum of 1 or less requests page 1; for example 3 gives page=3, and 0 gives
        // page=1.
        if (pagenum > 1){
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+pagenum;
        }else {
            url = "http://www.news-app.example/?m=app&c=app_news_data&a=app_news_all&type=自驾线路&catname=&page="+1;
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // The pagenum argument is read here, so a response is tagged for the page it
                    // answers even if a refresh reset pageNum before it arrived.
                    List<News> parsed;
                    if (pagenum == 1) {
                        // Page 1 is handled with the routeAll tag that the cache query and
                        // deleteAll use; later pages pass an empty tag.
                        parsed = Utility.handleNewsResponse(responseText, "routeAll");
                    }else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    // A null parse result takes the failure path, so the spinners stop and the
                    // failure screen appears.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // listTemp is replaced, not added to, so handler appends only this page's
                    // rows.
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                }catch (Exception e){
                    onFailure(null, e);
                }
            }
            @Override
            public void onError(Response response) {
                onFailure(null, null);
            }
            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to handler so the views are changed on its thread; stepping
                        // pageNum back makes the next load more ask for the same page, e.g. a
                        // failed page 3 leaves pageNum at 2, and the next pull requests 3 again.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listview.stopRefresh();
                        listview.stopLoadMore();
                    }
                });
                // Switches the LoadingView to its failure state and sets a reload action that
                // restarts from page 1 without clearing the rows already in list.
                mLoadingFramelayout.showLoadFailed();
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
            public void onStart(Request request) {}
        });
    }
}
