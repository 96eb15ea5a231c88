/*
 * Shows the recommended home tab: a news list whose header holds an auto-advancing image carousel
 * and a panel of shortcut buttons, with pull-to-refresh and end-of-list paging. onCreateView
 * builds the view once and fills focusImageList from the LitePal cache or from getImgUrls, and
 * both paths lead to message 0 on handler. handler then chooses between cached news and
 * getNetData, and message 1 rebuilds the carousel and panel and redraws the list once news
 * arrives. pageNum and isRefreash are shared by the scroll listener, the refresh handler and the
 * network callbacks, so that one page request runs at a time and a failed page can be rolled back.
 * viewHandler and runnable drive the carousel timer.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.activity.CampActivity;
import com.garnenia.activity.CarActivity;
import com.garnenia.activity.EnterpriseWindowActivity;
import com.garnenia.activity.RouteActivity;
import app.adapter.LayoutPagerAdapter;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.FocusImage;
import com.garnenia.model.News;
import com.garnenia.refresh.LoadingFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SimpleDateUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.DensityUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.ChildViewPager;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.LoadingView;
import com.garnenia.views.HotBrandViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

public class Fragment_main_recommended extends Fragment {
    private List<News> newsList;
    private NewsAdapter newsListAdapter;
    private List<FocusImage> focusImageList;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadingView mLoadingFramelayout;
    private ListView listView;
    private LoadingFooter mLoadingFooter;//脚布局
    private View head_newcar;
    private ChildViewPager viewPager;
    private ViewPager viewPagerFunction;
    private LayoutPagerAdapter viewPagerAdapter;
    private List<RelativeLayout> viewlist;
    private Handler mHandler;
    private LinearLayout dotGroup;
    private ImageView dot;
    private Runnable runnable;
    /**
     * Screen width in pixels, read once in onCreateView; carousel pages and image loads are sized
     * from it.
     */
    private int width;
    /**
     * Delay in milliseconds before each automatic carousel move; the same delay restarts after
     * every page change.
     */
    private int autoChangeTime = 3000;//轮播的自动切换时间
    private ImageView[] dots;
    //定义功能板块功能
    private FlowLayout functionLayout;
    private LinearLayout dotGroupFunction;
    private ImageView dotFunction;
    /**
     * These labels are also the keys the shortcut click listener compares against to pick the
     * screen to open.
     */
    private String[] functionStr = new String[]{"车型大全", "经典线路", "营地导航", "网红达人", "企业之窗"};
    private int[] functionIcons = new int[]{R.drawable.icon_001, R.drawable.icon_002,
            R.drawable.icon_003, R.drawable.icon_004, R.drawable.icon_006};
    private List<HashMap<String, Object>> pagerFunctionList;
    private ImageView[] dotsFunction;
    private View functionPageView, view2;
    private List<View> viewFunctionList;
    private Intent intent;
    /**
     * One-based number of the last news page requested. loadingNext raises it before fetching and
     * showNewsLoadFailed lowers it again, so after a failed page the next scroll asks for the same
     * page.
     */
    private int pageNum = 1;
    /**
     * True while a pull-to-refresh or a next-page load is running. It blocks a second load-more
     * and makes a new pull end at once, and it is cleared by handler message 1 or by
     * showNewsLoadFailed.
     */
    private boolean isRefreash = false;

    public Fragment_main_recommended() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops the carousel timer. runnable leads to a page change whose listener posts runnable
        // again, so without this the cycle would go on after the fragment is destroyed.
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree is built only on the first call; later calls return the same LoadingView
        // with the news already loaded into it.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_recommend_old);
            mHandler = new Handler();
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels;
            head_newcar = LayoutInflater.from(getActivity()).inflate(R.layout.head_recommend_old, null);
            focusImageList = new ArrayList<>();
            newsList = new ArrayList<>();
            pageNum = 1;
            // Both branches read the cached focus images first and differ only when the cache is
            // empty: an online device fetches them, while an offline one shows a toast and sends
            // no message, so news loading does not start.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                //网络可用：优先使用本地轮播图，没有再从网络获取
                List<FocusImage> cachedFocusImages = LitePal.findAll(FocusImage.class);
                if (cachedFocusImages.size() != 0) {
                    focusImageList.addAll(cachedFocusImages);
                    handler.sendEmptyMessage(0);
                } else {
                    getImgUrls();
                }
            } else {
                //从本地获取数据
                List<FocusImage> cachedFocusImages = LitePal.findAll(FocusImage.class);
                if (cachedFocusImages.size() != 0) {
                    focusImageList.addAll(cachedFocusImages);
                    handler.sendEmptyMessage(0);
                } else {
                    //数据库没有发现新增的轮播图
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            // initView creates listView, mPtrFrame and newsListAdapter, which the handler cases
            // rely on.
            initView(mLoadingFramelayout);
        }
        // A view can have only one parent, so the reused view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) view.findViewById(R.id.list_newcar);
        // The header is added before setAdapter and scrolls with the list; it holds the carousel
        // and the shortcut panel that initViewPager and initViewPagerFunction fill in.
        listView.addHeaderView(head_newcar);

        newsListAdapter = new NewsAdapter(getActivity(), newsList);
        listView.setAdapter(newsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // Header and footer rows report a negative id through the header-wrapping list
                // adapter and are ignored; for other rows the id is used directly as the index
                // into newsList.
                if (id < 0) {
                    return;
                }
                if (newsList.get((int) id).getTag().equals("2")) {
                    StartActionUtils.startNewsWebDetail((int) id, newsList, getActivity());
                } else {
                    StartActionUtils.startNewsWebDetail((int) id, newsList, getActivity());
                }
            }
        });
    }

    /**
     * Handles three steps on its looper: 0 decides where news comes from, 1 shows news that has
     * arrived, and 2 rebuilds only the header. The network success paths report here with a
     * message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://结合下拉刷新控件，本地获取数据
                    if (!isRefreash) {
                        List<News> listAdd = new ArrayList<>();
                        // Only rows whose t column is "news" count as the cached list; getNetData
                        // parses page 1 with that same tag.
                        List<News> getNewslist = LitePal.where("t = ?", "news").find(News.class);
                        if (getNewslist.size() != 0) {
                            //不为空的话情况，判断时间戳
                            if (getNewslist.get(0).getSimpleDate() != null) {
                                // The cache is dropped and page 1 is refetched after one second
                                // when SimpleDateUtils.getHour of the first cached row's date is
                                // above 3. A row with no date also forces a network load, but
                                // without the delay.
                                if (SimpleDateUtils.getHour(getNewslist.get(0).getSimpleDate()) > 3) {
                                    newsList.clear();
                                    LitePal.deleteAll(News.class, "t = ?", "news");
                                    pageNum = 1;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getNetData(pageNum);
                                        }
                                    }, 1000);
                                } else {
                                    //使用本地数据,根据数量判断当前页
                                    pageNum = getNewslist.size() / 10;
                                    newsList.addAll(getNewslist);
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                //获取网络数据
                                pageNum = 1;
                                getNetData(pageNum);
                            }
                        } else {
                            // With nothing cached, the request for the current pageNum starts
                            // after one second.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getNetData(pageNum);
                                }
                            }, 1000);
                        }
                    } else {//刷新，获取网络最新的数据
                        // Pull-to-refresh branch, reached through firstLoading and getImgUrls.
                        // After two seconds it empties the list and the "news" cache, redraws the
                        // empty list, requests page 1 and closes the pull indicator. isRefreash
                        // stays true until message 1 or a failure clears it.
                        pageNum = 1;
                        mHandler.postDelayed(new Runnable() {// 此处使用Handler做了延时处理
                            @Override
                            public void run() {
                                newsList.clear();
                                LitePal.deleteAll(News.class, "t = ?", "news");
                                newsListAdapter.notifyDataSetChanged();
                                getNetData(pageNum);
                                mPtrFrame.refreshComplete();
                            }
                        }, 2000);
                    }
                    // initRefresh creates mLoadingFooter, which case 1 and showNewsLoadFailed use,
                    // and installs the refresh and scroll listeners.
                    initRefresh();
                    break;
                case 1://结合下拉刷新控件，显示listView数据
                    // Each arrival of news rebuilds the carousel and the shortcut panel from
                    // focusImageList. The footer then goes back to Idle and isRefreash is cleared,
                    // so another page can be requested.
                    initViewPager();
                    initViewPagerFunction();
                    newsListAdapter.notifyDataSetChanged();
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    isRefreash = false;
                    break;
                case 2://只初始化轮播图和功能板块
                    initViewPager();
                    initViewPagerFunction();
                    break;
            }
        }
    };

    /**
     * Requests one page of the latest news. Any pageNum of 1 or less requests page 1. The
     * parameter shadows the field, so the callbacks use the page value passed in at call time.
     */
    private void getNetData(final int pageNum) {
        String url;
        if (pageNum > 1) {
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_latest_news&page=" + pageNum;
        } else {
            url = "http://www.app-host.example/?m=app&c=app_news_data&a=app_latest_news&page=1";
        }
        Log.e("1233", url);
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    List<News> listAdd = new ArrayList<>();
                    // Page 1 passes "news" to Utility.handleNewsResponse and later pages pass an
                    // empty string; "news" is the tag the t = ? filters in handler match.
                    if (pageNum == 1) {
                        listAdd = Utility.handleNewsResponse(json, "news");
                    } else {
                        listAdd = Utility.handleNewsResponse(json, "");
                    }
                    // Parsed items are appended to newsList and shown through message 1. An
                    // exception while reading or parsing the body goes to showNewsLoadFailed
                    // instead.
                    newsList.addAll(listAdd);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    showNewsLoadFailed();
                }
            }

            @Override
            public void onError(Response response) {
                showNewsLoadFailed();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                showNewsLoadFailed();
            }

            @Override
            public void onStart(Request request) {
            }
        });
    }

    /**
     * Posted to handler so that the footer change and the pageNum rollback run on the handler's
     * looper. Example: page 3 fails, pageNum drops back to 2, and the next scroll to the end
     * requests 3 again; page 1 is never lowered.
     */
    private void showNewsLoadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageNum > 1) {
                    pageNum--;
                }
                isRefreash = false;
                // InvalidateNet keeps load-more blocked until the footer scrolls out of view,
                // where the scroll listener resets it to Idle.
                mLoadingFooter.setState(LoadingFooter.State.InvalidateNet);
            }
        });
    }

    /**
     * Creates the load-more footer and wires both pull-to-refresh and end-of-list paging.
     */
    private void initRefresh() {
        mLoadingFooter = new LoadingFooter(getActivity());
        listView.addFooterView(mLoadingFooter.getView());

        mLoadingFooter.setState(LoadingFooter.State.Idle);

        // 刷新操作
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {//模拟下拉刷新调用的方法
                // A pull during a running load just closes the indicator. Otherwise firstLoading
                // refetches the focus images, which then reaches handler message 0 with isRefreash
                // true.
                if (!isRefreash) {
                    firstLoading();
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // The pull may start only when the list content cannot scroll further up, using
                // the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 记录最后显示的条目
            int lastIndex;
            int totalItemCount;

            // 监听状态改变的方法 有三种状态 SCROLL_STATE_FLING 甩动(惯性滑动)
            // scroll_state_touch_scroll 触摸滑动
            // scroll_state_idle 静止
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only on a scroll state change, when nothing is loading, the
                // footer is Idle and the last visible position has reached the total item count.
                // The total includes header and footer rows: with 1 header, 10 news items and 1
                // footer it is 12, so a first visible position of 4 with 8 rows visible triggers a
                // load.
                if (!isRefreash && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    // 有数据并且最后条目索引值不小于内容的总数时加载下一页
                    if (lastIndex >= totalItemCount && totalItemCount != 0 && newsListAdapter.getCount() > 0) {
                        loadingNext();
                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {
                    // After a failure, scrolling the footer off screen re-arms it, so the user can
                    // retry by scrolling back to the end.
                    if (!mLoadingFooter.getView().isShown()) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                }
            }

            // firstVisibleItem 第一个可见条目的位置
            // visibleItemCount 可见条目数量
            // totalItemCount 总条目数量
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll only records positions; the decision waits for onScrollStateChanged.
                lastIndex = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
    }

    /**
     * Marks a load as running, shows the loading footer and advances pageNum before the delayed
     * request, so getNetData receives the new page number two seconds later.
     */
    private void loadingNext() {
        isRefreash = true;
        mLoadingFooter.setState(LoadingFooter.State.Loading);//加载更多
        pageNum++;
        mHandler.postDelayed(new Runnable() {// 此处使用Handler做了延时处理
            @Override
            public void run() {
                getNetData(pageNum);
            }
        }, 2000);
    }

    /**
     * Entry point for a pull-to-refresh. isRefreash is set before the request so that handler
     * message 0 takes the refresh branch.
     */
    private void firstLoading() {
        isRefreash = true;
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        getImgUrls();
    }

    /**
     * Fetches carousel image data. A non-null parse replaces focusImageList and sends message 0. A
     * body read error or an error response also sends message 0, so news still loads with whatever
     * images the list already held.
     */
    private void getImgUrls() {
        HttpClient.getInstance().get("http://www.app-host.example/?m=app&c=app_news_data&a=app_focus_images", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    LogUtils.e("1233llll", json);
                    List<FocusImage> parsed = Utility.handleFocusImageResponse(json);
                    // A null parse is handled like a transport failure: it shows the reload screen
                    // and sends no message 0.
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    focusImageList = parsed;
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Response response) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // A transport failure or a malformed reply shows the reload screen. Its reload
                // button repeats this request.
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.showLoading();
                        getImgUrls();
                    }
                });
            }

            @Override
            public void onStart(Request request) {

            }
        });
    }


    /**
     * Rebuilds the carousel from focusImageList and hides the loading overlay. Each call replaces
     * the page list, the adapter and the dots, and starts a new timer.
     */
    private void initViewPager() {
        mLoadingFramelayout.hideLoading();

        head_newcar.setVisibility(View.VISIBLE);
        //设置viewpager的margin等属性
        viewPager = head_newcar.findViewById(R.id.viewpager);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = width;
        // The height keeps a 41:25 ratio using integer division; a width of 1080 pixels gives 1080
        // * 25 / 41 = 658.
        lp.height = width * 25 / 41;// 设置图片的比列

        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        //初始化viewlist，图片和标题
        viewlist = new ArrayList<>();
        // Each page shows the title and thumbnail of the focus image at the same index; with an
        // empty list the pager has no pages.
        RelativeLayout[] rls = new RelativeLayout[focusImageList.size()];
        for (int i = 0; i < focusImageList.size(); i++) {
            rls[i] = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_newcar_viewpager, null);
            rls[i].setLayoutParams(lp);
            TextView txtTitle = rls[i]
                    .findViewById(R.id.txt_newcar_img_title);
            txtTitle.setSingleLine(true);
            txtTitle.setText(focusImageList.get(i).getStitle());
            txtTitle.setTextSize(15);
            final ImageView imageView = rls[i]
                    .findViewById(R.id.img_newcar_viewpager);

            //	开始下载Bitmap
            Glide.with(getActivity())
                    .load("http://www.app-host.example/" + focusImageList.get(i).getThumb())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)// 设置缓存
                    .placeholder(R.drawable.default_pic)
                    .override(width, width * 25 / 41)//设置图片比例
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()//缩放图像，使其位于ImageView的中心点
                    .into(imageView);
            // The image id is stored as the view's tag, but the tap handler opens the detail by
            // the pager's current index.
            imageView.setTag(focusImageList.get(i).getImgId());
            viewlist.add(rls[i]);
        }
        viewPagerAdapter = new LayoutPagerAdapter(viewlist);
        viewPager.setAdapter(viewPagerAdapter);
        // A single tap on the pager opens the detail for the focus image at the current index.
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {// 监听父控件单击事件
            @Override
            public void onSingleTouch() {// 相应父控件的单击事件处理
                StartActionUtils.startFocusImageWebDetail(viewPager.getCurrentItem(), focusImageList, getActivity());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
                // Restarting the timer on every selection gives a manual swipe or dot tap a full
                // autoChangeTime before the next automatic move.
                viewHandler.removeCallbacks(runnable); //每次进行切换的时候，移除任务，然后重新开启
                viewHandler.postDelayed(runnable, autoChangeTime);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        dotGroup = head_newcar.findViewById(R.id.dotGroup);

        dotGroup.removeAllViews();//移除所有子视图
        // Dots are 8dp squares with 5dp margins on every side, one per carousel page, and the
        // first one starts white.
        LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(8), DensityUtils.dp2px(8));
        dotparams.setMargins(DensityUtils.dp2px(5),
                DensityUtils.dp2px(5),
                DensityUtils.dp2px(5),
                DensityUtils.dp2px(5));

        dots = new ImageView[viewPagerAdapter.getCount()];

        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            dot = new ImageView(getActivity());
            dot.setLayoutParams(dotparams);
            dots[i] = dot;
            dots[i].setTag(i);
            // Tapping a dot jumps to the page index stored in its tag.
            dots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    setCurView(position);
                }
            });

            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }
            dotGroup.addView(dots[i]);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                // Example with 4 pages: on page 3 the next item is 4, which wraps to 0. The index
                // travels as the message's what to viewHandler, which moves the pager;
                // onPageSelected then posts runnable again, keeping the cycle going.
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem >= viewPagerAdapter.getCount()) {
                    nextItem = 0;
                }
                viewHandler.sendEmptyMessage(nextItem);
            }
        };

        viewHandler.postDelayed(runnable, autoChangeTime);
    }

    /**
     * The message's what holds the index of the target page.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {// 处理跳转到第msg.what个页面
            super.handleMessage(msg);
            setCurView(msg.what);
        }
    };

    /**
     * A negative position wraps to the last page before the pager moves.
     */
    private void setCurView(int position) {
        if (position < 0) {
            position = viewPagerAdapter.getCount() - 1;
        }
        if (position > viewPagerAdapter.getCount()) {
            position = 0;
        }

        viewPager.setCurrentItem(position);
    }


    /**
     * Whites the dot at position and sets every other dot to the plain point.
     */
    private void setCurDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            if (position == i) {
                dots[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }
        }
    }

    /**
     * Builds the shortcut panel: a single FlowLayout page with one button per functionStr entry,
     * placed inside a ViewPager whose dot row is hidden.
     */
    private void initViewPagerFunction() {
        viewPagerFunction = head_newcar.findViewById(R.id.viewpager_function);
        functionPageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_function, null);
        functionLayout = (FlowLayout) functionPageView.findViewById(R.id.layout_function);
        // functionStr and functionIcons are read in step by index, so both must keep the
        // same length and order.
        for (int i = 0; i < functionStr.length; i++) {
            final String text = functionStr[i];
            View view = HotBrandViews.createPaddedBrandItem(getActivity(), functionIcons[i], functionStr[i]);
            view.setTag(i);
            view.setClickable(true);
            functionLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch goes by label text, so renaming a label in functionStr also means
                    // changing the matching branch here. Three targets get "type" = "main" plus
                    // the label as "topic", the car list gets only "type", and the enterprise page
                    // gets no extras.
                    if (text.equals("车型大全")) {
                        intent = new Intent(getActivity(), CarActivity.class);
                        intent.putExtra("type", "main");
                        startActivity(intent);
                    } else if (text.equals("经典线路")) {
                        intent = new Intent(getActivity(), RouteActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "经典线路");
                        startActivity(intent);
                    } else if (text.equals("营地导航")) {
                        intent = new Intent(getActivity(), CampActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "营地导航");
                        startActivity(intent);
                    } else if (text.equals("网红达人")) {
                        intent = new Intent(getActivity(), BigShotActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "网红达人");
                        startActivity(intent);
                    } else if (text.equals("企业之窗")) {
                        intent = new Intent(getActivity(), EnterpriseWindowActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        viewFunctionList = new ArrayList<>();
        viewFunctionList.add(functionPageView);
        // The adapter adds and removes the stored page views and uses each view itself as its page
        // key, which isViewFromObject compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewFunctionList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewFunctionList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewFunctionList.get(position));
                return viewFunctionList.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        viewPagerFunction.setAdapter(pagerAdapter);
        viewPagerFunction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                setCurDotFunction(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        dotGroupFunction = (LinearLayout) head_newcar.findViewById(R.id.dotGroup_function);

        dotGroupFunction.removeAllViews();//移除所有子视图
        // The panel's dots are still built but stay hidden, since the panel has a single page.
        dotGroupFunction.setVisibility(ListView.GONE);
        LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(8), DensityUtils.dp2px(8));
        dotparams.setMargins(DensityUtils.dp2px(5),
                DensityUtils.dp2px(5),
                DensityUtils.dp2px(5),
                DensityUtils.dp2px(5));

        dotsFunction = new ImageView[pagerAdapter.getCount()];

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            dotFunction = new ImageView(getActivity());
            dotFunction.setLayoutParams(dotparams);
            dotsFunction[i] = dotFunction;
            dotsFunction[i].setTag(i);
            if (i == 0) {
                dotsFunction[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dotsFunction[i].setBackgroundResource(R.drawable.point_gray);
            }
            dotGroupFunction.addView(dotsFunction[i]);
        }
    }

    /**
     * Works like setCurDot for the panel's dots, but uses the gray point for unselected dots.
     */
    private void setCurDotFunction(int position) {
        for (int i = 0; i < dotsFunction.length; i++) {
            if (position == i) {
                dotsFunction[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dotsFunction[i].setBackgroundResource(R.drawable.point_gray);
            }
        }
    }


}
