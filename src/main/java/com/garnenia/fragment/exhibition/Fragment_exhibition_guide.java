/*
 * Shows the exhibition viewing-guide news as a paged pull-to-refresh list, with a notice text in
 * place of the list when there is nothing to show. onCreateView decides between up to ten stored
 * rows tagged exhibitionGuide and a page 1 request. initView wires the list, notice and gestures,
 * and getData fetches one page into listTemp. Handler message 1 either shows the notice or appends
 * listTemp to list. pageNum follows the last requested page and drops back by one when a later
 * page fails.
 */
package com.garnenia.fragment.exhibition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 房车展观展指南Fragment
 */

public class Fragment_exhibition_guide extends Fragment{

    /**
     * Latest batch, stored or parsed, waiting for handler message 1 to append it to list.
     */
    private List<News> listTemp;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Shown instead of the list only when both listTemp and list are empty.
     */
    private TextView txt_notice;
    /**
     * Page of the most recent request; reset to 1 on every fresh start, refresh and reload.
     */
    private int pageNum=1;
    private Intent intent;
    private List<News> list;
    /**
     * Built once and kept, so later view creations return the same list with its rows already
     * loaded.
     */
    private LoadingView mLoadingFramelayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The query and first request happen only while no view exists yet; later calls just
        // reattach the kept view.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_exhibition_guide);
            list = new ArrayList<>();
            listTemp=new ArrayList<>();
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                // At most ten rows under exhibitionGuide are read; the first row's date decides
                // whether all of them are still usable.
                listTemp = LitePal.where("t = ?","exhibitionGuide").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    if(listTemp.get(0).getSimpleDate()!=null){
                        // For example, a getHour value of 5 clears the rows and refetches, while 2
                        // shows them directly.
                        long xiaoshiTemp= SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if(xiaoshiTemp>3){  //如果保存的数据超过3个小时，执行网络请求
                            list.clear();
                            listTemp.clear();
                            String whereArgs[] = {"t = ?","exhibitionGuide"};
                            // Removes only rows tagged exhibitionGuide, leaving other tags in the
                            // same table alone.
                            LitePal.deleteAll(News.class,whereArgs);
                            pageNum=1;
                            getData(pageNum);
                        }
                        else{   //保存的数据没过期，更新UI
                            pageNum=1;
                            // Queued for the looper, so it runs after initView below has created
                            // the adapter that the handler updates.
                            handler.sendEmptyMessage(1);
                        }
                    }
                    else{   //没有保存数据的时间值数据，执行网络请求
                        pageNum=1;
                        getData(pageNum);
                    }
                }
                else{
                    pageNum=1;
                    getData(pageNum);   //如果数据库没数据，执行网络请求
                }
            }
            else{
                // Offline, stored rows are shown regardless of age, since no fresh page can be
                // fetched.
                listTemp = LitePal.where("t = ?","exhibitionGuide").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    pageNum=1;
                    handler.sendEmptyMessage(1);
                }
                else{
                    // No rows and no network: a toast is the only feedback and no request is
                    // started.
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // Runs after any queued message or request is started, but before their results are
            // handled, because those arrive through handler.
            initView(mLoadingFramelayout);
        }
        // The kept view can still belong to the previous container; it must be detached before it
        // is returned again.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if(parent!=null){
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;

    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_guide);
        listView.setPullLoadEnable(true);//打开上旋下推的功能
        // Found in the same layout as the list, and later toggled against it by handler.
        txt_notice= (TextView) view.findViewById(R.id.txt_notice);
        // The adapter reads list directly, so every change to list must be followed by
        // notifyDataSetChanged.
        adapter=new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row id, cast to int, and the full shown list go to StartActionUtils
                // together.
                StartActionUtils.startNewsWebDetail((int)(id),list,getActivity());
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
                             @Override
                             public void onRefresh() {
                                 // Clears the shown rows, the pending batch and the stored rows so
                                 // page 1 starts from an empty screen.
                                 list.clear();
                                 listTemp.clear();
                                 String whereArgs[] = {"t = ?","exhibitionGuide"};
                                 LitePal.deleteAll(News.class,whereArgs);
                                 adapter.notifyDataSetChanged();
                                 pageNum=1;
                                 getData(pageNum);

                             }

                             @Override
                             public void onLoadMore() {
                                 // Asks for the next page; for example, pageNum 2 becomes 3 and
                                 // page=3 is requested.
                                 pageNum++;
                                 getData(pageNum);
                             }
                         }
        );
    }

    private void getData(final int pagenum){
        String urlString;
        // Values of 1 or below fall to page=1, so the request never carries page 0 or a negative
        // page.
        if(pagenum>1){
            urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=观展指南&page="+pagenum;
        }
        else{
            urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=观展指南&page=1";
        }
        HttpClient.getInstance().get(urlString,new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more of page 4 returns pageNum to 3, so the next load-more
                        // asks for page 4 again; page 1 stays at 1.
                        if(pageNum>1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // A new reload listener is set on each failure; reload shows the loading state and
                // requests page 1 again.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        pageNum=1;
                        getData(pageNum);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String string = response.body().string();
                    // Only the reply to page 1 is tagged for the cache; later pages get an empty
                    // tag.
                    List<News> parsed;
                    if(pagenum==1){
                        parsed=Utility.handleNewsResponse(string,"exhibitionGuide");
                    }
                    else
                    {
                        parsed=Utility.handleNewsResponse(string,"");
                    }
                    // A null parse result is routed to the same failure handling as a network
                    // error.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp=parsed;
                    // Reached only if reading and parsing succeed; otherwise onFailure shows the
                    // failure view.
                    handler.sendEmptyMessage(1);
                }
                catch (Exception ex){
                    onFailure(null, ex);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(null, null);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                mLoadingFramelayout.hideLoading();
                // The notice appears only when both the new batch and the shown list are empty;
                // for example, an empty page 2 after ten shown rows takes the else branch and
                // appends nothing.
                if (listTemp.size() == 0&&list.size()==0) {
                    // Hides the list so only the notice text fills the view.
                    listView.setVisibility(View.GONE);
                    txt_notice.setVisibility(View.VISIBLE);
                    txt_notice.setText("暂无相关信息");
                }
                else {
                    txt_notice.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    // Adds the batch after the rows already shown, which is what makes load-more
                    // extend the list.
                    list.addAll(listTemp);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

            }
        }
    };

}
