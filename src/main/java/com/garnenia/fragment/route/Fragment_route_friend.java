/*
 * Shows a pageable list of travel-note news entries filtered by a region tab, backed by a LitePal
 * cache for the first page. onCreateView builds the view once, then either shows cached rows or
 * fetches page 1 through getData. Network callbacks put their results in listTemp and signal the
 * handler, which appends them to list on the main thread. addTabLayout loads the region names, and
 * selecting a tab resets paging and refetches for that region. pageNum and region are shared by
 * the request, the staleness check in onSuccess, and the failure rollback.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class Fragment_route_friend extends Fragment {
    // 添加区域信息栏
    private TabLayout tabLayout_region;
    /**
     * Labels for the region tabs. Index 0 is the catch-all entry added by getDataRegion, which
     * maps to an empty region. The entries after it come from the server's province array.
     */
    private List<String> listRegion = new ArrayList<>();
    /**
     * An empty string means no province filter. onSuccess compares this with the region a request
     * was made for, so it can drop replies for a tab that is no longer selected.
     */
    private String region = "";
    private int itemRegionSelected = 0;
    /**
     * Cleared by the first onTabSelected call, which happens when the tabs are first built, so
     * that selection does not trigger a second fetch.
     */
    private boolean isFirst = true;
    private List<News> list;
    private List<News> listTemp; // 网络获得的新闻数据
    private XListView listView;
    private Intent intent;
    /**
     * The highest page requested so far. Every reset path sets it back to 1, and onFailure lowers
     * it by one after a failed load-more.
     */
    private int pageNum = 1;
    private TextView txt_notice;
    private LoadingView mLoadingFramelayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so data loading and initView run only
        // the first time the fragment builds its view.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_route_friend);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Reads at most the first 10 cached rows that were stored with the "routeFriend"
                // value.
                listTemp = LitePal.where("t = ?", "routeFriend").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    // 判断时间
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // If getHour reports more than 3 for the first cached row's date, the
                        // whole cache is dropped and page 1 is fetched again. Otherwise the cached
                        // rows are shown as they are.
                        long diff = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if (diff > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                            pageNum = 1;
                            getData(pageNum, region);
                        } else {
                            pageNum = 1;
                            // sendEmptyMessage only queues the message, so it is handled after
                            // initView below has created listView and the adapter that the handler
                            // uses.
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        pageNum = 1;
                        getData(pageNum, region);
                    }
                } else {
                    pageNum = 1;
                    getData(pageNum, region);
                }
            } else {
                listTemp = LitePal.where("t = ?", "routeFriend").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }
        // A reused view may still be attached to its previous container. It has to be detached
        // before it is returned, or adding it to the new container would fail.
        ViewGroup mViewGroup = (ViewGroup) mLoadingFramelayout.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(mLoadingFramelayout);
        }

        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_friend);
        listView.setPullLoadEnable(true);
        txt_notice = (TextView)view.findViewById(R.id.txt_notice);
        // 数据绑定
        adapter = new NewsAdapter(getActivity(), list);
        // The adapter wraps the same list object that the handler appends to, so
        // notifyDataSetChanged is enough to show new rows.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh empties both lists and deletes the cached rows, so the page-1 reply
                // rebuilds the cache from scratch.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum, region);
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request and is rolled back if the
                // request fails.
                pageNum++;
                getData(pageNum, region);
            }
        });

        // Runs last because the tab listener calls getData and uses adapter, which are set up
        // above.
        addTabLayout();
    }

    private void getData(int pagenum, String province) {
        // 根据页码拼接请求地址
        String url = null;
        // Any pagenum of 1 or below requests page 1, and larger values go into the page parameter.
        // The region is added to the request as the province parameter.
        if (pagenum > 1) {
            url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname=车友游记&province="+province+"&page=" + pagenum;
        } else {
            url = "http://www.rv-portal.example/?m=app&c=app_news_data&a=app_screen_data&type=自驾线路&catname=车友游记&province="+province+"&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // Replies for a page or region that is no longer current are ignored. For
                    // example, if page 2 of region A is loading and the user switches to tab B,
                    // pageNum becomes 1 and region becomes B, so the late page-2 reply for A is
                    // dropped.
                    if (pagenum != pageNum || !province.equals(region)) {
                        return;
                    }
                    List<News> parsed;
                    // Only the page-1 reply is given the "routeFriend" value, so later pages are
                    // not stored in the first-page cache.
                    if (pageNum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "routeFriend");
                    } else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    // A null parse result is handled like a network failure, so paging is rolled
                    // back and the retry screen is shown.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    // Parsing runs on the callback's thread, so UI updates are handed to the
                    // handler. Read and parse errors go to onFailure.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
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
                        // This undoes the increment made in onLoadMore. For example, if page 3
                        // fails, pageNum goes back to 2, and the next load-more asks for page 3
                        // again. Page 1 is never lowered.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                // A reload always restarts from page 1 with the current region.
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum, region);
                    }
                });
            }
        });
    }

    private NewsAdapter adapter;
    // 添加Handler对象
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    // The notice is shown only when the new batch and the list already on screen
                    // are both empty. An empty later page leaves the current rows visible.
                    if(listTemp.size() == 0 && list.size() == 0){
                        listView.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无相关信息");
                    }else{
                        txt_notice.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                        // The batch is appended. Every page-1 path clears list first, so this
                        // builds the pages up in order.
                        list.addAll(listTemp);
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                    break;
                case 2:
                    TabLayoutUtil.setupTabs(tabLayout_region, listRegion);
                    try {
                        // getTabAt returns null when the index is past the last tab, and the
                        // resulting exception is swallowed, which leaves the selection as it is.
                        tabLayout_region.getTabAt(itemRegionSelected).select();
                    }catch (Exception e){
                    }
                    // The offset is estimated in dp and then converted to pixels. For example,
                    // with position 2 and two earlier labels of 2 and 3 characters, getOffsetWidth
                    // gives 5*14 + 2*12 = 94 dp, which is 188 px at density 2.0.
                    int widthRegion = (int) (getOffsetWidth(itemRegionSelected, listRegion) * tabLayout_region.getResources().getDisplayMetrics().density);
                    // Posted so the scroll happens after the newly built tabs have been laid out.
                    tabLayout_region.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout_region.scrollTo(widthRegion, 0);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    public void addTabLayout() {
        tabLayout_region = (TabLayout) mLoadingFramelayout.findViewById(R.id.tabLayout_region);
        getDataRegion();
        tabLayout_region.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                itemRegionSelected = tab.getPosition();
                // Tab 0 is the catch-all label, so it is mapped to an empty region rather than
                // being sent as a province name.
                if (itemRegionSelected == 0) {
                    region = "";
                } else {
                    region = listRegion.get(itemRegionSelected);
                }

                // The first selection, made when the tabs are built, only records the region.
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // Switching region throws away the rows and the cache, then starts again from page
                // 1 of the new region.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeFriend");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum, region);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void getDataRegion() {
        // Added before the request, so the catch-all label sits at index 0 even if the request
        // fails.
        listRegion.add("不限");
        String url = "http://www.rv-portal.example//?m=app&c=app_news_data&a=app_screen_list&type=自驾线路&catname=车友游记";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    JSONObject jsonObjectResult = new JSONObject(responseText);
                    // Expects a "data" object that holds a "province" array of strings. Any read
                    // or parse error is swallowed, which leaves only the catch-all tab and never
                    // sends message 2.
                    JSONArray jsonArray = jsonObjectResult.getJSONObject("data").getJSONArray("province");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String str = jsonArray.getString(i);
                        listRegion.add(str);
                    }
                    // Tab views are built on the main thread by message 2 once listRegion is
                    // filled in.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }
        });
    }


    private int getOffsetWidth(int pos, List<String> listData) {
        String str = "";
        for (int i = 0; i < pos; i++) {
            str = str + listData.get(i);
        }
        // Estimates the scroll position of tab pos in dp as 14 per character of all earlier labels
        // plus 12 per earlier tab. Position 0 gives 0.
        return str.length() * 14 + pos * 12;
    }


}
