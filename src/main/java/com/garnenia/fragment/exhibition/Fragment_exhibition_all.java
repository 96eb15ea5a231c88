/*
 * Shows the exhibition news feed as a paged pull-to-refresh list. It starts from up to ten locally
 * stored rows tagged exhibitionAll when they exist and are fresh, and otherwise from page 1 of the
 * server feed. onCreateView picks the source, initView wires the list and its refresh and
 * load-more gestures, and getData fetches one page. Handler message 1 then appends listTemp to
 * list and redraws. listTemp carries each new batch, list holds everything shown, and pageNum
 * tracks the last page asked for.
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
 * 房车展全部Fragment
 */

public class Fragment_exhibition_all extends Fragment{
    /**
     * Holds the newest batch, from the local query or a parsed reply, until handler message 1
     * appends it to list; a reply replaces this reference rather than adding to it.
     */
    private List<News> listTemp;
    private XListView listView;
    private NewsAdapter adapter;
    /**
     * Backing list shared with the adapter and used for item clicks; cleared on refresh, on a
     * reload after a failure, or when the cache has expired.
     */
    private List<News> list;
    /**
     * Page of the most recent request: set to 1 for every fresh start, raised by load-more, and
     * lowered by one after a failed request while above 1.
     */
    private int pageNum=1;
    private Intent intent;
    /**
     * Root view returned by onCreateView; it is built once, so when the view is created again the
     * same list and its rows come back.
     */
    private LoadingView mLoadingFramelayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only the first time; afterwards the kept view is returned without a new query
        // or request.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_exhibition_all);
            list = new ArrayList<>();
            listTemp=new ArrayList<>();
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                // Reads at most the first ten rows tagged exhibitionAll; only the first row's date
                // is then used to judge the age of the whole set.
                listTemp = LitePal.where("t = ?","exhibitionAll").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    if(listTemp.get(0).getSimpleDate()!=null){
                        // For example, getHour returning 4 takes the refresh branch below, while 3
                        // or less shows the stored rows unchanged.
                        long xiaoshiTemp= SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if(xiaoshiTemp>3){  //如果保存的数据超过3个小时，执行网络请求
                            list.clear();
                            listTemp.clear();
                            String whereArgs[] = {"t = ?","exhibitionAll"};
                            // Old rows under this tag are removed before page 1 is requested, so a
                            // later start does not find them again.
                            LitePal.deleteAll(News.class,whereArgs);
                            pageNum=1;
                            getData(pageNum);
                        }
                        else{   //保存的数据没过期，更新UI
                            pageNum=1;
                            // The message is handled by the looper after onCreateView returns, by
                            // which time initView has set listView and adapter, so the stored rows
                            // in listTemp can be appended.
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
                listTemp = LitePal.where("t = ?","exhibitionAll").limit(10).offset(0).find(News.class);
                if(listTemp.size()!=0){
                    pageNum=1;
                    handler.sendEmptyMessage(1);
                }
                else{
                    // With no network and nothing stored, only a long toast is shown and no
                    // request is made, so the list stays empty until a pull to refresh.
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // Results from the branches above reach the list only through handler, so the listView
            // and adapter set here exist by the time they are used.
            initView(mLoadingFramelayout);

        }
        // A reused view may still be attached to the container of the previous view; detaching it
        // first lets the caller add it again.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if(parent!=null){
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }



    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true);//打开上旋下推的功能
        // The adapter keeps this list reference, so handler and the refresh code change list in
        // place and then only call notifyDataSetChanged.
        adapter=new NewsAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the clicked row id, cast to int, together with the whole shown list.
                StartActionUtils.startNewsWebDetail((int)(id),list,getActivity());
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
                            @Override
                            public void onRefresh() {
                                // Empties the screen and the stored rows before asking for page 1
                                // again, so the new reply is not appended after the old items.
                                list.clear();
                                listTemp.clear();
                                String whereArgs[] = {"t = ?","exhibitionAll"};
                                LitePal.deleteAll(News.class,whereArgs);
                                adapter.notifyDataSetChanged();
                                pageNum=1;
                                getData(pageNum);
                            }

                            @Override
                            public void onLoadMore() {
                                // The page is advanced before the request goes out; a failed
                                // request lowers pageNum again.
                                pageNum++;
                                getData(pageNum);
                            }
                        }
        );
    }

private void getData(final int pagenum){
    String urlString;
    // Any pagenum of 1 or less requests page=1; for example, pagenum 3 gives page=3.
    if(pagenum>1){
        urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page="+pagenum;
    }
    else{
        urlString="http://www.app-backend.example/?m=app&c=app_news_data&a=app_news_all&type=房车展&catname=&page=1";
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
                    // Undoes the load-more increment: a failed request for page 3 sets pageNum
                    // back to 2, while 1 is left as it is.
                    if(pageNum>1){
                        pageNum--;
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            });
            mLoadingFramelayout.showLoadFailed();
            // Each failure sets a new reload listener; reload clears list and the stored
            // exhibitionAll rows, then starts over from page 1.
            mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                @Override
                public void onReload() {
                    mLoadingFramelayout.showLoading();
                    list.clear();
                    LitePal.deleteAll(News.class,"t = ?","exhibitionAll");
                    adapter.notifyDataSetChanged();
                    pageNum=1;
                    getData(pageNum);
                }
            });
        }

        @Override
        public void onSuccess(Response response) {
            try {
                String string = response.body().string();
                // Decided by the pagenum argument, so the tag follows the page this reply answers.
                List<News> parsed;
                if(pagenum==1){
                    parsed=Utility.handleNewsResponse(string,"exhibitionAll");
                }
                else
                {
                    parsed=Utility.handleNewsResponse(string,"");
                }
                // A null parse result is handled exactly like a failed request.
                if (parsed == null) {
                    onFailure(null, null);
                    return;
                }
                // The previous batch was already appended when its message ran, so replacing the
                // reference loses nothing.
                listTemp=parsed;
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
     * Only message 1 is handled, and every path that leaves new rows in listTemp sends it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                mLoadingFramelayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                // Disables transcript mode so appending a page does not scroll the list to its
                // end.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // Appends rather than replaces, so load-more grows the list; refresh and reload
                // clear list first.
                list.addAll(listTemp);
                adapter.notifyDataSetChanged();
                // Both indicators are stopped because either gesture may have started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };
}
