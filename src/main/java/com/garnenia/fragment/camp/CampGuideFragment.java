/*
 * Shows a paged, pull-to-refresh list of news items for one fixed category, filtered by a row of
 * region tabs, with a local LitePal cache of rows tagged "campGuide". onCreateView builds the
 * LoadingView once and chooses between the cached rows and a network fetch. It then calls
 * initView, which wires the refresh and load-more listeners, the adapter and the tabs. Network
 * callbacks pass each batch through the shared tempList field and handler message 1, which appends
 * it to list (the adapter's backing list) and settles the refresh state. Message 2 rebuilds the
 * tabs once loadRegions has the region names. The page and selectedProvince fields are shared by
 * the listeners and the callbacks: load-more raises page before requesting, and a failure lowers
 * it again.
 */
package com.garnenia.fragment.camp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.utils.TabLayoutUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.NewsListAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class CampGuideFragment extends Fragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView txtNotice;
    private NewsListAdapter newsListAdapter;
    /**
     * Backing list of the adapter; it only grows in message 1 and is emptied by refresh or a tab
     * change, so the adapter always sees the same list object.
     */
    private List<News> list;
    /**
     * Latest batch, either one parsed page or up to ten cached rows; it is replaced rather than
     * appended, and message 1 judges emptiness and end-of-data from it.
     */
    private List<News> tempList;

    /**
     * Root view of the fragment and the marker of first creation: once it is non-null,
     * onCreateView reuses it and starts no new load.
     */
    private LoadingView layout;


    /**
     * 1-based page of the last request; set to 1 on refresh, tab change and reload, raised on
     * load-more, and lowered on failure only while above 1.
     */
    private int page = 1;
    private TabLayout regionTabs;
    private List<String> regionTitles = new ArrayList<>();
    private String selectedProvince = "";
    /**
     * Index of the selected region tab, kept so message 2 can select it again after rebuilding the
     * tab row.
     */
    private int position = 0;
    // the first tab selection only records the filter, without reloading
    private boolean isFirst = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment; network
     * callbacks reach the views only through it.
     */
    Handler handler = new Handler() {
        // 重写handlerMessage()方法，用于接收消息后的操作
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    layout.hideLoading();
                    // Nothing held and nothing new, e.g. a first load that returns zero items, so
                    // the notice replaces the list.
                    if (tempList.size() == 0 && list.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        txtNotice.setVisibility(View.VISIBLE);
                        txtNotice.setText("暂无相关信息");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        txtNotice.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Disabled so that appending a page does not scroll the list to its end.
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // The list already has rows but the new batch is empty, so the last page
                        // was reached and the footer shows no more data; a non-empty batch turns
                        // load-more back on.
                        if (tempList.size() == 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            list.addAll(tempList);
                            refreshLayout.setNoMoreData(false);
                        }

                        newsListAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    break;
                case 2:
                    // Message 2 arrives after loadRegions has filled regionTitles. The tabs are
                    // rebuilt and the saved position is reselected.
                    TabLayoutUtil.setupTabs(regionTabs, regionTitles);
                    // Selecting a tab index that does not exist throws, and the catch lets the
                    // scroll below still run.
                    try{
                        regionTabs.getTabAt(position).select();
                    }
                    catch (Exception e){}

                    // The dp estimate is converted to pixels; e.g. position 2 with five characters
                    // in the earlier titles gives 5*14 + 2*12 = 94 dp, which is 188 px at density
                    // 2.
                    final int offset = (int) (calcTabScrollOffset(position, regionTitles) * regionTabs.getResources().getDisplayMetrics().density);
                    // Posted so that the scroll runs after the current message, once the rebuilt
                    // tabs have been handed to the view.
                    regionTabs.post(new Runnable() {
                        @Override
                        public void run() {
                            regionTabs.scrollTo(offset, 0);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Requests one page for the given region; a parsed batch goes to tempList and message 1, while
     * a null parse, an error or an exception goes to onFailure.
     */
    private void loadFromNet(int page, String province) {
        String url;
        // Any page of 1 or less, including 0, is sent as page=1.
        if (page > 1)
            url = "https://www.camp-portal.example/" + "?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=营地导航&province=" + province + "&page=" + page;
        else
            url = "https://www.camp-portal.example/" + "?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=营地导航&province=" + province + "&page=1";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                // A response for a page or region that is no longer current is dropped, and the
                // tag is chosen from the page this request was made for.
                if (page != CampGuideFragment.this.page || !province.equals(CampGuideFragment.this.selectedProvince))
                    return;
                try {
                    String str = response.body().string();
                    List<News> parsed;
                    // Only page 1 gets the tag that onCreateView and the listeners query and
                    // delete by; later pages are parsed with an empty tag.
                    if (page == 1)
                        parsed = DataParser.parseNews(str, "campGuide");
                    else
                        parsed = DataParser.parseNews(str, "");
                    // A null parse is handled as a failed request.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    tempList = parsed;
                    handler.sendEmptyMessage(1);


                } catch (final Exception e) {
                    // A read or parse error reaches onFailure from a handler post rather than
                    // directly.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(response.request(), e);
                        }
                    });
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Posted: the first request is sent before initView assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment, so the next pull asks for the same page
                        // again; e.g. page 3 fails, page drops to 2, and the next load-more asks
                        // for 3.
                        if (CampGuideFragment.this.page > 1) {
                            CampGuideFragment.this.page--;
                        }
                        // Passing false ends the header and footer animations as failed.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                // The failed state replaces the content, and its reload starts over from page 1
                // with the current region.
                layout.showLoadFailed();
                layout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        layout.showLoading();
                        CampGuideFragment.this.page = 1;
                        loadFromNet(CampGuideFragment.this.page, CampGuideFragment.this.selectedProvince);
                    }
                });

            }
        });
    }

    // Approximate horizontal offset (in dp) of the tab at the given index, from the titles before it
    private int calcTabScrollOffset(int mOffset, List<String> titles) {
        // Joins the titles before the given index; index 0 gives 0, and an index past the end of
        // the list throws.
        String str = "";
        for (int i = 0; i < mOffset; i++) {
            String s = titles.get(i);
            str += s;
        }

        // Each character counts as 14 dp and each earlier tab as 12 dp of padding.
        return str.length() * 14 + mOffset * 12;

    }

    private void initView(View root) {
        // Must run after list is created in onCreateView, because the adapter is built on it.
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new com.scwang.smart.refresh.footer.ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more runs only when the user pulls the footer, not when the list reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Memory and cached rows are both dropped before page 1 is fetched, so no stale
                // rows mix with the fresh ones.
                list.clear();
                tempList.clear();
                LitePal.deleteAll(News.class, "t = ? ","campGuide");
                newsListAdapter.notifyDataSetChanged();
                page = 1;
                loadFromNet(page, selectedProvince);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request, and onFailure lowers it again if the
                // request fails.
                page++;
                loadFromNet(page, selectedProvince);
            }
        });
        listView = root.findViewById(R.id.list_guide);
        txtNotice = root.findViewById(R.id.txt_notice);
        newsListAdapter = new NewsListAdapter(getActivity(), list);
        listView.setAdapter(newsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
                // The row id, narrowed to int, is passed together with the whole list to open the
                // detail view.
                WebViewLauncher.openNewsDetail((int) id, list, getActivity());
            }
        });

        // Needs layout, which onCreateView assigns before it calls initView.
        setupTabs();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = null;
        // Runs once per fragment instance; a later onCreateView returns the same view and keeps
        // its list and page.
        if (layout == null) {
            layout = new LoadingView(getActivity(), R.layout.fragment_camp_guide);

            list = new ArrayList<>();
            tempList = new ArrayList<>();
            root = layout;

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                // Offline, up to ten cached rows are shown. They count as page 1, so the first
                // load-more asks for page 2.
                tempList = LitePal.where("t = ?", "campGuide").limit(10).offset(0).find(News.class);
                if (tempList.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    page = 1;
                    handler.sendEmptyMessage(1);
                }
            } else {
                tempList = LitePal.where("t = ?", "campGuide").limit(10).offset(0).find(News.class);
                // A cache whose first row has no date is treated like an empty cache and is
                // fetched fresh.
                if (tempList.size() == 0 || tempList.get(0).getSimpleDate()==null) {
                    page = 1;
                    loadFromNet(page, selectedProvince);
                } else {
                    long hours = DateUtil.getHoursSince(tempList.get(0).getSimpleDate());
                    // Cached rows at most 3 hours old by their first row's date are shown; e.g.
                    // rows 4 hours old are deleted and page 1 is fetched.
                    if (hours <= 3) {
                        page = 1;
                        handler.sendEmptyMessage(1);
                    } else {
                        list.clear();
                        tempList.clear();
                        LitePal.deleteAll(News.class, "t = ? ","campGuide");
                        page = 1;
                        loadFromNet(page, selectedProvince);
                    }
                }
            }

            initView(root);

        }

        // The reused view may still be attached to the previous container, and a view with a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) parent.removeView(layout);

        return layout;
    }


    /**
     * Binds the region tab row, starts loading its titles, and reloads the list when the user
     * picks a region.
     */
    public void setupTabs() {
        // 设置TabLayout
        regionTabs = (TabLayout) layout.findViewById(R.id.tabLayout_region);
        // Starts the asynchronous title fetch; the tabs are built later in message 2.
        loadRegions();

        regionTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the "no limit" tab and maps to an empty region. Any other index is
                // looked up in regionTitles, which shares the same order as the tabs.
                position = tab.getPosition();
                if (position == 0) {
                    selectedProvince = "";

                } else {
                    selectedProvince = regionTitles.get(position);
                }
                if (isFirst)
                    isFirst = false;
                else {
                    // Cache and list are wiped so that page 1 for the new region starts from an
                    // empty list.
                    list.clear();
                    tempList.clear();
                    LitePal.deleteAll(News.class, "t = ? ","campGuide");
                    newsListAdapter.notifyDataSetChanged();
                    page = 1;
                    loadFromNet(page, selectedProvince);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    // 从网络加载所有栏目
    public void loadRegions() {
        // Fixed first title, so the server titles start at index 1 and match the tab positions
        // used in onTabSelected.
        regionTitles.add("不限");

        HttpClient.getInstance().get("https://www.camp-portal.example/" + "/?m=app&c=app_news_data&a=app_screen_list&type=营地生活&catname=营地导航", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String str = response.body().string();
                    JSONObject jsonObject = new JSONObject(str);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // Expects data.province to be an array of strings; a parse error stops before
                    // message 2, so the tabs are not rebuilt.
                    JSONArray jsonArray = jsonObject1.getJSONArray("province");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String string = jsonArray.getString(i);
                        regionTitles.add(string);
                    }

                    // Tab building is handed to the handler instead of running in this callback.
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {


                }
            }

            @Override
            public void onError(Response response) {

            }

            // Request failures are ignored, and regionTitles keeps only its first entry.
            @Override
            public void onFailure(Request request, Exception e) {

            }
        });

    }
}
