/*
 * Shows a paged, pull-to-refresh list of route news items that can be filtered by two rows of
 * tabs, one for region and one for type. The view is built once. On that first build it reads up
 * to 10 cached rows tagged "routeClassical" from LitePal. When online, it fetches page 1 if that
 * cache is empty, undated or older than three hours, and otherwise it shows the cache. Network
 * replies are parsed into listTemp, and message 1 on the handler appends them to list and notifies
 * the adapter. The tab labels come from a separate request, and message 2 builds them. Refresh,
 * reload and every filter change after the first one clear list, listTemp and the cache, then
 * fetch page 1; load-more raises pageNum, and a failed load lowers it again.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.LogUtils;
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

public class Fragment_route_classical extends Fragment {

    private XListView listView;
    private NewsAdapter adapter;
    private LoadingView mLoadingFramelayout;
    /**
     * Backing list of the adapter; rows only ever accumulate here through message 1 and are
     * cleared before any fresh page-1 load.
     */
    private List<News> list;
    private Intent intent;
    /**
     * Holds the latest batch, from either the cache or a parsed reply, until message 1 appends it
     * to list.
     */
    private List<News> listTemp;
    /**
     * Page of the most recent request; kept at 1 or above by the rollback in onFailure.
     */
    private int pageNum = 1;
    private TabLayout tabLayout_region;
    private TabLayout tabLayout_type;
    private List<String> listRegion = new ArrayList<String>();
    private List<String> listType = new ArrayList<String>();
    /**
     * Empty means no province filter; the region tab at position 0 maps back to this value.
     */
    private String region = "";
    private String type = "经典线路";
    /**
     * Restored by message 2 after the tab labels arrive; an index past the tab count leaves the
     * default selection.
     */
    private int itemRegionSelected = 0;
    private int itemTypeSelected = 0;
    /**
     * Separate first-call flags for the region and type listeners, consumed by their first
     * selection event.
     */
    private boolean isFirst = true;
    private boolean isFirstType = true;

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment;
     * message 1 shows data and message 2 builds the filter tabs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    listView.setVisibility(View.VISIBLE);
                    // Disabling transcript mode keeps appended pages from scrolling the list to
                    // the bottom.
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    // Appends rather than replaces so that load-more pages stack up; callers that
                    // want a fresh list clear it beforehand.
                    list.addAll(listTemp);
                    adapter.notifyDataSetChanged();
                    // Both indicators are stopped because the same message ends either a refresh
                    // or a load-more.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 2:
                    TabLayoutUtil.setupTabs(tabLayout_region, listRegion);
                    TabLayoutUtil.setupTabs(tabLayout_type, listType);
                    try {
                        // If a saved index is beyond the tab count, getTabAt returns null and the
                        // resulting exception is swallowed.
                        tabLayout_region.getTabAt(itemRegionSelected).select();
                        tabLayout_type.getTabAt(itemTypeSelected).select();
                    } catch (Exception e) {

                    }

                    // The estimate is in dp and is scaled to pixels; for example, index 2 with
                    // labels of 2 and 3 characters gives 5*14 + 2*12 = 94 dp, which becomes 188 px
                    // at density 2.
                    final int widthRegion = (int) (getOffsetWidth(itemRegionSelected, listRegion) * tabLayout_region.getResources().getDisplayMetrics().density);
                    final int widthType = (int) (getOffsetWidth(itemTypeSelected, listType) * tabLayout_type.getResources().getDisplayMetrics().density);

                    // Posting delays the scroll until the tabs have been laid out, when scrollTo
                    // has a width to act on.
                    tabLayout_region.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout_region.scrollTo(widthRegion, 0);
                        }
                    });
                    tabLayout_type.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout_type.scrollTo(widthType, 0);
                        }
                    });

                    break;
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once and reused when the fragment's view is recreated, so this
        // data loading also runs only once.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_route_classical);

            list = new ArrayList<News>();
            listTemp = new ArrayList<News>();


            //先判断网络是否可用
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Reads only the first 10 cached rows, which is at most the page-1 reply stored
                // under this tag.
                listTemp = LitePal.where("t = ?", "routeClassical").limit(10).offset(0).find(News.class);
                if (listTemp.size() == 0) {
                    pageNum = 1;
                    getData(pageNum, type, region);
                } else {
                    // Cached rows with no date are treated as stale and fetched again.
                    if (listTemp.get(0).getSimpleDate() == null) {
                        pageNum = 1;
                        getData(pageNum, type, region);
                    } else {

                        //相差三个小时后，刷新数据
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "routeClassical");
                            pageNum = 1;
                            getData(pageNum, type, region);
                        } else {
                            pageNum = 1;
                            // The cache is fresh, so listTemp is shown as it is, with no request.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } else {
                // When offline, the cache is shown whatever its age.
                listTemp = LitePal.where("t = ?", "routeClassical").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    // With no network and no cache, only a toast appears and the loading view
                    // stays as it is.
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }


            }


            // Message 1 is handled only after onCreateView returns, so listView and adapter exist
            // by the time it runs.
            initView(mLoadingFramelayout);
        }
        // The reused view may still be attached to a previous container, and adding a view that
        // already has a parent throws.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_classical);
        listView.setPullLoadEnable(true);
        adapter = new NewsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row id is passed as an int together with the whole list.
                StartActionUtils.startNewsWebDetail((int) id, list, getActivity());


            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh also deletes the cache, so the page-1 reply that follows re-caches
                // up-to-date rows.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "routeClassical");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum, type, region);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; onFailure steps it back if the page does not
                // load.
                pageNum++;
                getData(pageNum, type, region);
            }
        });
        addTabLayout();
    }

    //获取数据
    private void getData(final int pagenum, String catname, String province) {
        String URL = "";
        // Any pagenum of 1 or lower requests page=1.
        if (pagenum > 1) {
            URL = "http://www.rvroutes.example/?m=app&c=app_news_data&a=app_screen_data&type=" + "自驾线路&catname=" + catname + "&province=" + province + "&page=" + pagenum;
        } else {
            URL = "http://www.rvroutes.example/?m=app&c=app_news_data&a=app_screen_data&type=" + "自驾线路&catname=" + catname + "&province=" + province + "&page=1";
        }

        HttpClient.getInstance().get(URL, new HttpClient.HttpCallback() {
            @Override
            public void onError(Response response) {
                // An error reply takes the same path as a failure, so the indicators stop and the
                // failed view appears.
                onFailure(null, null);
            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back only a load-more; for example, a failed move from page 1 to
                        // page 2 returns pageNum to 1, while a failed page 1 stays at 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                // Reload repeats the full reset that refresh performs, then shows the loading view
                // while page 1 is fetched.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        listTemp.clear();
                        LitePal.deleteAll(News.class, "t = ?", "routeClassical");
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum, type, region);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                String responseText;
                try {
                    responseText = response.body().string();
                    // Only the reply to page 1 is stored under the "routeClassical" tag, so the
                    // cache holds at most the first page that onCreateView reads back.
                    List<News> parsed;
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "routeClassical");
                    } else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    // A null result from parsing is treated as a failed request.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    // Replaces the reference rather than adding to it, so message 1 appends only
                    // this reply.
                    listTemp = parsed;

                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }

            }
        });
    }

    //筛选
    public void addTabLayout() {
        tabLayout_region = (TabLayout) mLoadingFramelayout.findViewById(R.id.tabLayout_region);
        tabLayout_type = (TabLayout) mLoadingFramelayout.findViewById(R.id.tabLayout_type);

        // Starts the label request after the two lists are found; the listeners below read those
        // lists by tab position.
        getDataRegionAndType();


        tabLayout_region.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.e("1233", "1dddddd");

                itemRegionSelected = tab.getPosition();
                // Position 0 is the catch-all label added first in getDataRegionAndType, so it
                // clears the region filter.
                if (itemRegionSelected == 0) {
                    region = "";
                } else {
                    region = listRegion.get(itemRegionSelected);
                }

                // Selecting tabs in case 2 fires this listener; the first call only records the
                // region and consumes isFirst, so restoring the selection does not clear the list
                // and fetch again. The type tabs keep their own flag, so each listener's first
                // call is skipped.
                if (isFirst) {
                    isFirst = false;
                } else {
                    list.clear();
                    listTemp.clear();
                    LitePal.deleteAll(News.class, "t = ?", "routeClassical");
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    getData(pageNum, type, region);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout_type.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.e("1233", "1vvvvvv");

                itemTypeSelected = tab.getPosition();
                // Position 0 returns to the default type string rather than using the catch-all
                // label.
                if (itemTypeSelected == 0) {
                    type = "经典线路";
                } else {
                    type = listType.get(itemTypeSelected);
                }

                // Uses its own first-call flag, so restoring the type selection does not clear
                // and reload.
                if (isFirstType) {
                    isFirstType = false;
                } else {
                    list.clear();
                    listTemp.clear();
                    LitePal.deleteAll(News.class, "t = ?", "routeClassical");
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    getData(pageNum, type, region);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //获取地区和类型
    public void getDataRegionAndType() {
        // Adding the catch-all label first keeps each tab position equal to its index in
        // listRegion or listType.
        listRegion.add("不限");
        listType.add("不限");
        // The label request always names the default type, whatever type is selected.
        HttpClient.getInstance().get("http://www.rvroutes.example//?m=app&c=app_news_data&a=app_screen_list&type=" + "自驾线路&catname=经典线路", new HttpClient.HttpCallback() {
            @Override
            public void onError(Response response) {

            }

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Response response) {
                String responseText = null;
                try {
                    responseText = response.body().string();

                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray province = data.getJSONArray("province");
                    for (int i = 0; i < province.length(); i++) {
                        String s_p = province.getString(i);
                        listRegion.add(s_p);
                    }

                    JSONArray type = data.getJSONArray("type");
                    for (int i = 0; i < type.length(); i++) {
                        String s_t = type.getString(i);
                        listType.add(s_t);
                    }
                    // Message 2 is sent only if both arrays parse; on any exception it is skipped,
                    // and the tabs never get their labels.
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {

                }

            }
        });
    }


    /**
     * Adds up the character counts of all labels before the given offset, plus a fixed amount per
     * label; the offset must not exceed the list size, or list.get throws.
     */
    private int getOffsetWidth(int offset, List<String> list) {
        String s = "";
        for (int i = 0; i < offset; i++) {
            s += list.get(i);
        }
        return s.length() * 14 + offset * 12;//每个字符按14、每个标签另加12估算滚动偏移
    }

}
