/*
 * Shows the exhibition trends news as a paged pull-to-refresh list, starting from up to ten stored
 * rows tagged exhibitionTrends if they are recent enough, otherwise from page 1 of the server.
 * onCreateView chooses the source, initView wires the list and its gestures, and getData requests
 * one page and parses it into listTemp. Handler message 1 appends listTemp to list and ends the
 * refresh and load-more indicators. pageNum records the page being requested and is reset to 1
 * whenever the list starts over.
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
 * 房车展展会动态Fragment
 */

public class Fragment_exhibition_trends extends Fragment{

    /**
     * Batch to append next; filled by the local query or by a parsed reply, then copied into list
     * by handler.
     */
    private List<News> listTemp;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Page last requested; load-more raises it first, and a failure above page 1 lowers it again.
     */
    private int pageNum=1;
    private List<News> list;
    private Intent intent;
    /**
     * Created once and returned on every onCreateView, which keeps the loaded rows across view
     * recreation.
     */
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loading decisions are made only on the first creation of the view.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_exhibition_trends);
            list = new ArrayList<>();
            listTemp=new ArrayList<>();
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                // Up to ten stored rows tagged exhibitionTrends; the first one's date stands for
                // the age of the whole set.
                listTemp = LitePal.where("t = ?","exhibitionTrends").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    if(listTemp.get(0).getSimpleDate()!=null){
                        // For example, getHour of 6 leads to deleting and refetching, while 1
                        // keeps the stored rows.
                        long xiaoshiTemp= SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if(xiaoshiTemp>3){  //如果保存的数据超过3个小时，执行网络请求
                            list.clear();
                            listTemp.clear();
                            String whereArgs[] = {"t = ?","exhibitionTrends"};
                            // Rows are deleted before the request so that expired items cannot mix
                            // with the new page 1.
                            LitePal.deleteAll(News.class,whereArgs);
                            pageNum=1;
                            getData(pageNum);
                        }
                        else{   //保存的数据没过期，更新UI
                            pageNum=1;
                            // Handled after onCreateView returns, when initView has already built
                            // the adapter that shows listTemp.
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
                // Without a network, stored rows are shown whatever their age.
                listTemp = LitePal.where("t = ?","exhibitionTrends").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    pageNum=1;
                    handler.sendEmptyMessage(1);
                }
                else{
                    // Nothing stored and no network: only a long toast appears and the list stays
                    // empty.
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // Results of the branches above are applied through handler, so creating the list and
            // adapter here is still early enough.
            initView(mLoadingFramelayout);
        }
        // The kept view may be attached to an old container; removing it there lets the new one
        // add it.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if(parent!=null){
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }
    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_trends);
        listView.setPullLoadEnable(true);
        // Adapter and handler share the same list object, so changes made in place appear after
        // notifyDataSetChanged.
        adapter=new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Sends the clicked row id as an int along with the shown list.
                StartActionUtils.startNewsWebDetail((int)(id),list,getActivity());
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
                             @Override
                             public void onRefresh() {
                                 // Starts over: shown rows, pending batch and stored
                                 // exhibitionTrends rows are all cleared before page 1 is fetched.
                                 list.clear();
                                 listTemp.clear();
                                 String whereArgs[] = {"t = ?","exhibitionTrends"};
                                 LitePal.deleteAll(News.class,whereArgs);
                                 adapter.notifyDataSetChanged();
                                 pageNum=1;
                                 getData(pageNum);
                             }

                             @Override
                             public void onLoadMore() {
                                 // Raises the page before the request; if it fails, the page is
                                 // lowered again, so the next load-more asks for it again.
                                 pageNum++;
                                 getData(pageNum);
                             }
                         }
        );
    }

    private void getData(final int pagenum){
        String urlString;
        // For example, pagenum 2 requests page=2; 1 or any lower value requests page=1.
        if(pagenum>1){
            urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=展会动态&page="+pagenum;
        }
        else{
            urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=展会动态&page=1";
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
                        // Only a page above 1 is lowered, matching the increment made by
                        // load-more.
                        if(pageNum>1){
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // Each failure installs a reload listener that shows loading and fetches page 1
                // again.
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
                    // Tests the pagenum argument; the page 1 response is tagged for the cache and
                    // later pages are not.
                    List<News> parsed;
                    if(pagenum==1){
                        parsed=Utility.handleNewsResponse(string,"exhibitionTrends");
                    }
                    else
                    {
                        parsed=Utility.handleNewsResponse(string,"");
                    }
                    // A null parse result is handled as a failed request.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // The previous batch has already been appended, so the reference can be
                    // replaced.
                    listTemp=parsed;
                    // Not reached if reading the body or parsing fails; onFailure runs instead.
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



    /**
     * Message 1 is the only message handled; it is sent after a stored read or a successful parse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                // Transcript mode is disabled so new rows do not make the list jump to the bottom.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // Appending keeps earlier pages visible; refresh and expiry clear list beforehand
                // so a new page 1 is not doubled.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                // Both indicators are stopped because either refresh or load-more may have led
                // here.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };



}
