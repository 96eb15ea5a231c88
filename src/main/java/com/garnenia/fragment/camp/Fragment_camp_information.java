/*
 * Shows a paged list of camp news filtered by a region tab row and a type tab row, and keeps page
 * 1 in the LitePal cache under the "campInformation" tag. onCreateView builds the view once, then
 * either shows recent cached rows or asks getData for page 1. Each fetched page goes into listTemp
 * and is appended to list by handler message 1. getDataRegionAndType fills the two tab title
 * lists, and handler message 2 draws the tabs and scrolls to the selected ones. Pull-to-refresh, a
 * tab change and a reload after failure clear the list and restart at page 1, while load-more
 * moves pageNum ahead.
 */
package com.garnenia.fragment.camp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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

public class Fragment_camp_information extends Fragment {

    private XListView listView;
    /**
     * list is what the adapter shows and only grows by appending listTemp in handler message 1;
     * listTemp holds just the latest page, from the cache or from getData, until it is appended.
     */
    private List<News> list, listTemp;
    private NewsAdapter adapter;
    /**
     * Page last requested: load-more raises it, a failed request lowers it again but never below
     * 1, and every reset sets it back to 1.
     */
    private int pageNum = 1;
    private Intent intent;
    private TextView txt_notice;
    private TabLayout tabLayout_region, tabLayout_type;
    /**
     * Both lists get a placeholder at index 0 in getDataRegionAndType, so tab positions match list
     * indices and position 0 means no filter.
     */
    private List<String> listRegion = new ArrayList<String>(), listType = new ArrayList<String>();
    /**
     * Current filters sent with each request: an empty region asks for every region, and type
     * returns to this default when the first type tab is chosen.
     */
    private String region = "", type = "营地资讯";
    /**
     * Selected tab positions, kept so handler message 2 can select and scroll to them again after
     * the tabs are rebuilt.
     */
    private int itemRegionSelected = 0, itemTypeSelected = 0;
    /**
     * Each flag lets the first selection event of its tab row pass without clearing the list and
     * starting another page 1 request.
     */
    private boolean isFirst = true;
    private boolean isFirstType = true;
    private LoadingView mLoadingFramelayout;

    /**
     * Bound to the looper of the thread that creates the fragment; network replies are passed here
     * so the views are changed on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    // Both are empty only when neither the cache nor any page so far had rows, and
                    // then the notice replaces the list; once list has rows, an empty page is
                    // appended and adds nothing.
                    if (listTemp.size() == 0 && list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无相关信息");
                    } else {
                        txt_notice.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // With transcript mode off, the list does not scroll itself to the bottom
                        // when rows are appended.
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        list.addAll(listTemp);
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                    break;
                // Sent only after getDataRegionAndType has filled both title lists.
                case 2:
                    TabLayoutUtil.setupTabs(tabLayout_region, listRegion);
                    TabLayoutUtil.setupTabs(tabLayout_type, listType);
                    // getTabAt returns null for a position outside the rebuilt row, and the
                    // exception is caught so the scrolling below still runs.
                    try {
                        tabLayout_region.getTabAt(itemRegionSelected).select();
                        tabLayout_type.getTabAt(itemTypeSelected).select();
                    } catch (Exception e) {
                    }
                    // Turns the dp estimate from getOffsetWidth into pixels; an estimate of 66 at
                    // density 2 scrolls the row by 132 pixels.
                    int widthRegion = (int) (getOffsetWidth(itemRegionSelected, listRegion) * tabLayout_region.getResources().getDisplayMetrics().density);
                    int widthType = (int) (getOffsetWidth(itemTypeSelected, listType) * tabLayout_type.getResources().getDisplayMetrics().density);
                    // Scrolling is posted so it runs after the tabs added above have been laid
                    // out.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its data are built only on the first call; later calls reuse the same
        // LoadingView and the list already loaded.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_camp_information);
            list = new ArrayList<News>();
            listTemp = new ArrayList<News>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Online, up to 10 cached rows are read first to choose between showing them and
                // fetching again.
                listTemp = LitePal.where("t = ?", "campInformation").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // Only the first cached row's date is checked: when
                        // SimpleDateUtils.getHour gives more than 3 the cache is deleted and page
                        // 1 fetched, otherwise the cached rows are shown.
                        if (SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate()) > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "campInformation");
                            pageNum = 1;
                            getData(pageNum, type, region);
                        } else {
                            pageNum = 1;
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // A first cached row without a date can't be aged, so page 1 is fetched
                        // instead of showing the cache.
                        pageNum = 1;
                        getData(pageNum, type, region);
                    }
                } else {
                    pageNum = 1;
                    getData(pageNum, type, region);
                }
            } else {
                // Offline, the cache is the only source and is shown whatever its age.
                listTemp = LitePal.where("t = ?", "campInformation").limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    // Offline, the cached rows count as page 1, so the first load-more asks for page 2.
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // The message sent above is only handled after onCreateView returns, so initView has
            // made the adapter and list view before handler message 1 uses them.
            initView(mLoadingFramelayout);
        }
        // A View can have only one parent, so the reused view is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.list_information);
        listView.setPullLoadEnable(true);
        txt_notice = view.findViewById(R.id.txt_notice);
        // The adapter is given list, and every change to list in this class is followed by
        // notifyDataSetChanged.
        adapter = new NewsAdapter(getActivity(), list);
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
                //下拉刷新,清空列表
                list.clear();
                listTemp.clear();
                // The tagged cache is emptied along with the list, so rows from before the refresh
                // are not shown again.
                LitePal.deleteAll(News.class, "t = ?", "campInformation");
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getData(pageNum, type, region);
            }

            @Override
            public void onLoadMore() {
                // pageNum is raised before the request and is lowered again if the request fails.
                pageNum++;
                getData(pageNum, type, region);
            }
        });
        // Tab setup comes last because its listeners clear list and notify the adapter, which must
        // already exist.
        addTabLayout();
    }

    //按类型和地区获取列表数据
    private void getData(final int pagenum, String catname, String province) {
        String url = "";
        // Any pagenum of 1 or less asks for page 1; catname and province go into the query string
        // as given, so an empty region leaves that parameter blank.
        if (pagenum > 1) {
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=" + catname + "&province=" + province + "&page=" + pagenum;
        } else {
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=" + catname + "&province=" + province + "&page=1";

        }
        Log.e("1233", url);
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // This reads the pagenum argument. Only the reply to page 1 is stored under
                    // "campInformation"; later pages get an empty tag.
                    final List<News> rows;
                    if (pagenum == 1) {
                        rows = Utility.handleNewsResponse(responseText, "campInformation");
                    } else {
                        rows = Utility.handleNewsResponse(responseText, "");
                    }
                    // A null parse result is handled the same way as a failed request.
                    if (rows == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply is used only if the filters it was made for are still the
                            // current ones, so a late reply for a tab the user has left is dropped
                            // and rows of two filters never mix.
                            if (catname.equals(type) && province.equals(region)) {
                                listTemp = rows;
                                // handleMessage is called directly because this Runnable already
                                // runs on the handler's thread.
                                handler.handleMessage(Message.obtain(handler, 1));
                            }
                        }
                    });
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more step: if page 3 fails, pageNum goes back to 2 and
                        // the next load-more asks for page 3 again; a failed page 1 leaves it at
                        // 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                // On failure a reload listener restarts from page 1, and the list is cleared
                // first so page 1 is not appended after the rows already shown.
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        list.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum, type, region);
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }
        });
    }


    /**
     * Each tab row has its own first-selection flag. The first selection event from each row only
     * consumes its flag. Every later change clears the list and the cache and fetches page 1 with
     * the new filter.
     */
    public void addTabLayout() {
        // Both tab rows are found before getDataRegionAndType starts, because handler message 2
        // fills them when the reply comes.
        tabLayout_region = mLoadingFramelayout.findViewById(R.id.tabLayout_region);
        tabLayout_type = mLoadingFramelayout.findViewById(R.id.tabLayout_type);
        getDataRegionAndType();
        tabLayout_region.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // region is set before the first-event flag is checked, so even the first
                // selection event records the filter used by later requests.
                itemRegionSelected = tab.getPosition();
                if (itemRegionSelected == 0) {
                    region = "";
                } else {
                    region = listRegion.get(itemRegionSelected);
                }
                if (isFirst) {
                    isFirst = false;
                } else {
                    list.clear();
                    listTemp.clear();
                    LitePal.deleteAll(News.class, "t = ?", "campInformation");
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    getData(pageNum,type,region);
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
                itemTypeSelected = tab.getPosition();
                if (itemTypeSelected == 0) {
                    type = "营地资讯";
                } else {
                    // Any tab after the placeholder sends its own title as the type filter.
                    type = listType.get(itemTypeSelected);
                }
                if (isFirstType) {
                    isFirstType = false;
                } else {
                    list.clear();
                    listTemp.clear();
                    LitePal.deleteAll(News.class, "t = ?", "campInformation");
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

    //获取营地资讯 地区，类型数据
    public void getDataRegionAndType() {
        // Each call adds another placeholder; this method is only called from addTabLayout, which
        // runs once for each created view.
        listRegion.add("不限");
        listType.add("不限");
        HttpClient.getInstance().get("http://www.app-host.example//?m=app&c=app_news_data&a=app_screen_list&type=营地生活&catname=营地资讯", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    JSONObject obj = new JSONObject(responseText);
                    LogUtils.e("1233", obj.toString());
                    // The reply must hold a data object with string arrays named province and
                    // type; a missing key or bad JSON ends in the catch, which leaves only the
                    // placeholders and sends no message 2.
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("province");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //地区列表
                        String province = jsonArray.getString(i);
                        listRegion.add(province);
                    }
                    JSONArray jsonArray1 = data.getJSONArray("type");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        //类型列表
                        String type = jsonArray1.getString(i);
                        listType.add(type);
                    }

                    // Sent only after both lists are complete, so the tab rows are drawn once with
                    // all titles.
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

            @Override
            public void onStart(Request request) {

            }
        });
    }

    //获得偏移量专用



    private int getOffsetWidth(int j, List<String> mTitles) {
        String title = "";
        for (int i = 0; i < j; i++) {
            title += mTitles.get(i);
        }

        return title.length() * 14 + 12 * j;
    }
}
