/*
 * Shows a paged news list for one category, optionally narrowed to a region picked from a row of
 * tabs, with cache-or-network start-up, paging and failure rollback. initView wires the list and
 * then calls addTabLayout, which asks getDataRegion for the region names; when they arrive,
 * message 2 builds the tabs. Picking a tab sets region, clears list and the "campGuide" cache rows
 * and fetches page 1 for that region, and getData sends region with every page. Message 1 either
 * appends listTemp to list or, when both are empty, hides the list and shows a notice instead.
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
import android.widget.ListView;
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

public class Fragment_camp_guide extends Fragment {

    private LoadingView mLoadingFramelayout;
    private XListView listView;
    private TextView txt_notice;
    private NewsAdapter adapter;
    private List<News> list;
    private List<News> listTemp;
    private int pageNum = 1;
    private Intent intent;

    private TabLayout tabLayout_region;
    /**
     * Tab labels in order. Index 0 is a fixed entry meaning no region filter and the rest come
     * from the server, so a tab position indexes straight into this list.
     */
    private List<String> listRegion = new ArrayList<>();
    /**
     * Region sent with each request; an empty value means no filter.
     */
    private String region = "";
    /**
     * Position of the selected tab, reused to reselect and scroll to it when the tabs are built.
     */
    private int itemRegionSelected = 0;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance; later calls only hand back the kept view.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_camp_guide);
            list = new ArrayList<>();
            listTemp = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {

                listTemp = LitePal.where("t = ?", "campGuide")
                        .limit(10).offset(0).find(News.class);
                if (listTemp.size() != 0) {
                    if (listTemp.get(0).getSimpleDate() != null) {
                        // Only the first cached row's age decides: above 3 hours, e.g. 4, the
                        // cache is dropped and page 1 is fetched for the current region; at 3 or
                        // less the cached rows are shown.
                        long hours = SimpleDateUtils.getHour(listTemp.get(0).getSimpleDate());
                        if (hours > 3) {
                            list.clear();
                            listTemp.clear();
                            LitePal.deleteAll(News.class, "t = ?", "campGuide");
                            //从网络刷新时pageNum要从1开始
                            pageNum = 1;
                            getData(1, region);
                        } else {
                            pageNum = 1;
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        //从网络刷新时pageNum要从1开始
                        pageNum = 1;
                        getData(1, region);
                    }
                } else {
                    //从网络刷新时pageNum要从1开始
                    pageNum = 1;
                    getData(1, region);
                }
            } else {
                // Read into a local list first, so listTemp is replaced only when cached rows
                // exist.
                List<News> listDate = LitePal.where("t = ?", "campGuide")
                        .limit(10).offset(0).find(News.class);
                if (listDate.size() != 0) {
                    listTemp = listDate;
                    // Offline, the cached rows count as page 1, so the first load-more asks for page 2.
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }
        // A View can have only one parent, so the kept view is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_guide);
        listView.setPullLoadEnable(true);
        // Notice shown in place of the list when there is nothing to display.
        txt_notice = (TextView) view.findViewById(R.id.txt_notice);
        adapter = new NewsAdapter(getActivity(),list);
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
                // Clearing list is required because handleMessage appends to it.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "campGuide");
                adapter.notifyDataSetChanged();
                //从网络刷新时pageNum要从1开始
                pageNum = 1;
                getData(pageNum, region);
            }

            @Override
            public void onLoadMore() {
                // A failed request steps this back, e.g. 3 returns to 2, so the same page is asked
                // for next time.
                pageNum = pageNum + 1;
                getData(pageNum, region);
            }
        });

        // Called last, once listView and adapter exist, because the tab listener clears and
        // refreshes them.
        addTabLayout();
    }

    /**
     * The reload handler re-reads the region field rather than this argument, so a reload uses the
     * tab selected at that moment.
     */
    private void getData(final int pagenum, String province) {
        String url;
        // Any pagenum of 1 or less asks for page 1; an empty province leaves that parameter blank.
        if (pagenum > 1) {
            url = "http://www.camp-news.example/?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=营地导航&province=" + province + "&page=" + pagenum;
        } else {
            url = "http://www.camp-news.example/?m=app&c=app_news_data&a=app_screen_data&type=营地生活&catname=营地导航&province=" + province + "&page=1";
        }
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onError(Response response) {
                // An error response takes the same path as a transport failure.
                onFailure(null, null);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // onError and an unreadable reply come here too, so the list stops spinning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the handler because the list views are touched; the page is
                        // never stepped below 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                //请求失败
                mLoadingFramelayout.showLoadFailed();
                // Tapping reload restarts from page 1 with the current region.
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        //从网络刷新时pageNum要从1开始
                        pageNum = 1;
                        getData(pageNum, region);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    // This tests the pagenum argument, so only the reply to page 1 is written to
                    // the "campGuide" cache.
                    List<News> parsed;
                    if (pagenum == 1) {
                        parsed = Utility.handleNewsResponse(responseText, "campGuide");
                    } else {
                        parsed = Utility.handleNewsResponse(responseText, "");
                    }
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(null, e);
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.hideLoading();
                    // When both lists are empty, no stored or fetched row exists, so the list is
                    // hidden and the notice shown. If only listTemp is empty, as after a load-more
                    // past the last page, the shown rows stay and the spinners stop.
                    if (listTemp.size() == 0 && list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无相关信息");
                    } else {
                        txt_notice.setVisibility(View.GONE);
                        //显示内容View
                        listView.setVisibility(View.VISIBLE);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        // Appends to the rows already shown, so every refresh path clears list
                        // before fetching.
                        list.addAll(listTemp);
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                    break;
                case 2:
                    // Message 2 is sent once the region names are in listRegion; the tabs are
                    // built from them and the saved position is reselected.
                    TabLayoutUtil.setupTabs(tabLayout_region, listRegion);
                    try {
                        // getTabAt returns null for a position past the last tab, and the catch
                        // absorbs the resulting exception.
                        tabLayout_region.getTabAt(itemRegionSelected).select();
                    } catch (Exception e) {

                    }
                    // Converts the dp estimate to pixels with the screen density, e.g. 94 dp at
                    // density 2.0 gives 188 px.
                    int widthRegion = (int) (getOffsetWidth(itemRegionSelected, listRegion) * tabLayout_region.getResources().getDisplayMetrics().density);
                    // Posted so the scroll runs after the TabLayout has laid out its new tabs.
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
        // Looked up on the kept LoadingView, which is the view initView was given.
        tabLayout_region = (TabLayout) mLoadingFramelayout.findViewById(R.id.tabLayout_region);
        getDataRegion();
        tabLayout_region.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first selection, made when the tabs are built, only records the region, since
                // onCreateView already loads page 1; each later one clears the list and the cache
                // and refetches page 1 for that region.
                itemRegionSelected = tab.getPosition();

                // Tab 0 is the fixed unfiltered entry, so it maps to an empty region rather than
                // to its label.
                if (itemRegionSelected == 0) {
                    region = "";
                } else {
                    region = listRegion.get(itemRegionSelected);
                }
                if (isFirst) {
                    isFirst = false;
                    return;
                }

                // Same reset as pull-to-refresh, so rows from the previous region are not mixed
                // with those of the new one.
                list.clear();
                listTemp.clear();
                LitePal.deleteAll(News.class, "t = ?", "campGuide");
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
        // Added before the request so it sits at index 0, ahead of the server's names. If the
        // request fails, message 2 is never sent and no tabs are built.
        listRegion.add("不限");
        HttpClient.getInstance().get("http://www.camp-news.example//?m=app&c=app_news_data&a=app_screen_list&type=营地生活&catname=营地导航", new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onError(Response response) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                //请求失败
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String responseText = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseText);
                    // Expects an object whose data field holds a province array of strings; a
                    // parse error is swallowed and no tabs are built.
                    JSONObject jsonObject1Data = jsonObject.getJSONObject("data");
                    JSONArray jsonArrayTx = jsonObject1Data.getJSONArray("province");
                    for (int i = 0; i < jsonArrayTx.length(); i++) {
                        String text = jsonArrayTx.getString(i);
                        listRegion.add(text);
                    }
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                }
            }
        });
    }

    //估算选中标签之前各标签的总宽度（dp），用于滚动TabLayout
    private int getOffsetWidth(int itemSelected, List<String> lists) {
        // Estimates the scroll offset that brings the selected tab into view: 14 dp per character
        // of every earlier label plus 12 dp per earlier tab. For position 2 after labels of 2 and
        // 3 characters, that gives 5*14 + 2*12 = 94 dp.
        String string = "";
        for (int i = 0; i < itemSelected; i++) {
            string = string + lists.get(i);
        }
        int offsetWidth = string.length() * 14 + itemSelected * 12;
        return offsetWidth;
    }
}
