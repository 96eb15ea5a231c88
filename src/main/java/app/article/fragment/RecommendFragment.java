/*
 * Builds a recommendation screen: a header with a focus-image banner and a one-page grid of
 * function shortcuts, followed by a paged news list with pull-to-refresh and pull-up loading.
 * Focus images come from the LitePal cache or from a network request. Once they are ready, message
 * 0 on messageHandler decides whether the news comes from cached rows or from loadNews. Message 1
 * then builds the header and refreshes the list. The fields page and refreshing are shared by the
 * refresh listeners, the network callbacks and the handler, and they decide which page is
 * requested and which branch of message 0 runs.
 */
package app.article.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.R;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.activity.CampActivity;
import com.garnenia.activity.CarActivity;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.EnterpriseWindowActivity;
import com.garnenia.activity.MallActivity;
import com.garnenia.activity.RentDetailActivity;
import com.garnenia.activity.RouteActivity;
import com.garnenia.activity.VideoActivity;
import com.garnenia.model.FocusImage;
import com.garnenia.model.News;
import com.garnenia.utils.CryptoUtils;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DateUtil;
import com.garnenia.utils.DensityUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.HotBrandViews;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import app.adapter.FocusBannerAdapter;
import app.adapter.NewsListAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.litepal.LitePal;

public class RecommendFragment extends Fragment {

    /**
     * Root view of the fragment, built once in onCreateView and returned again whenever the view
     * is recreated, so every other view field stays tied to this one hierarchy.
     */
    private LoadingView statusView;
    private View headerView;
    private ListView newsList;
    private NewsListAdapter newsAdapter;

    private View functionView;
    private ViewPager functionPager;
    private FlowLayout functionLayout;
    private List<View> functionViews;
    private LinearLayout dotGroup;
    private ImageView dotImage;
    /**
     * Holds one indicator dot per function page. updateDots walks this array, so it must be
     * rebuilt whenever the pager adapter changes.
     */
    private ImageView[] dots;

    /**
     * Screen width in pixels, read once and used to size the function pager.
     */
    private int screenWidth;

    private Handler handler;
    private RefreshLayout refreshLayout;

    /**
     * Replaced as a whole by the network parse but filled by addAll from the cache, so the banner
     * adapter must be built only after whichever path ran last.
     */
    private List<FocusImage> focusImages;
    /**
     * The same list object is handed to NewsListAdapter. It is only ever cleared or appended to,
     * never reassigned, so that notifyDataSetChanged shows every change.
     */
    private List<News> newsItems;
    private Banner banner;

    private Intent intent;

    /**
     * Parallel to functionIcons: entry i of each array forms one shortcut, so both arrays must
     * keep the same length (five here).
     */
    private String[] functionTitles = {"", "", "",
            "", ""};

    private int[] functionIcons = {R.drawable.icon_001,R.drawable.icon_002,R.drawable.icon_003,R.drawable.icon_004,
            R.drawable.icon_006};

    /**
     * Number of the last news page requested. Load-more increments it, a failed load rolls it
     * back, and cache restores derive it from the row count.
     */
    private int page = 1;
    /**
     * True while a pull-to-refresh or load-more is in progress. Message 0 reads it to choose
     * between a full reset and the cache check.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 生成随机加密串
        Random random = new Random();
        int key = random.nextInt(999999);
        String k = UUID.randomUUID().toString().replaceAll("-", "");
        String m = String.valueOf(key);
        String s = CryptoUtils.encryptAes(k, m);
        String i1 = s.substring(0, 1);
        String i2 = s.substring(1);
        String i = i1 + m + i2;

        // The view tree, data lists and first loads are set up only on the first call. Later calls
        // reuse statusView and keep the loaded data.
        if (statusView == null) {

            statusView = new LoadingView(getActivity(), R.layout.fragment_main_recommend);
            handler = new Handler();

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;


            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_recommend, null);
            focusImages = new ArrayList<>();
            newsItems = new ArrayList<>();

            page = 1;
            // 网络读取轮播信息数据
            if (NetworkUtils.isNetworkAvailable(getActivity())) {

                List<FocusImage> focuses = LitePal.findAll(FocusImage.class);
                if (focuses.size() == 0) {
                    loadFocusImages();
                } else {
                    focusImages.addAll(focuses);
                    // The message is queued on the main looper and handled only after this method
                    // returns, so initViews below has already created refreshLayout and
                    // newsAdapter by then.
                    messageHandler.sendEmptyMessage(0);
                }

            } else {

                List<FocusImage> focuses = LitePal.findAll(FocusImage.class);
                if (focuses.size() == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                } else {
                    focusImages.addAll(focuses);
                    messageHandler.sendEmptyMessage(0);
                }
            }
            initViews(statusView);

        }
        // A view can have only one parent, so the reused root is detached from the container of
        // the previous view before being returned.
        ViewGroup parent = (ViewGroup) statusView.getParent();
        if (parent != null) {
            parent.removeView(statusView);
        }
        return statusView;

    }

    // 读取轮播信息数据
    private void loadFocusImages() {
        String url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_focus_images";
        // Every outcome except onFailure ends in message 0, so the news stage starts even when the
        // focus response is an error or cannot be read.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {

                try {
                    String result = response.body().string();
                    // Replaces the list rather than appending, so a pull-to-refresh does not
                    // duplicate banner entries.
                    focusImages = DataParser.parseFocusImages(result);
                    messageHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    messageHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(Response response) {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Request request, final Exception e) {
                statusView.showLoadFailed();
                statusView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusView.showLoading();
                        loadFocusImages();
                    }
                });
            }
        });
    }

    /**
     * Requests one page of news, appends the parsed items to newsItems and sends message 1. Any
     * failure goes through showNewsLoadFailed.
     */
    private void loadNews(int page) {
        String url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_latest_news&page=1";
        if (page > 1) {
            url = "https://www.garnenia.com/?m=app&c=app_news_data&a=app_latest_news&page=" + page;
        }
        // Final copy of the argument for use inside the callback, so later changes to the field
        // page cannot alter which tag the parse uses.
        final int p = page;
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {

                try {
                    String result = response.body().string();
                    List<News> list = new ArrayList<>();
                    // 数据解析
                    list = DataParser.parseNews(result, p == 1 ? "news" : "");
                    newsItems.addAll(list);


                    messageHandler.sendEmptyMessage(1);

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
        });
    }

    private void showNewsLoadFailed() {
        // Runs on the main looper, because it touches refreshLayout and statusView from a network
        // callback.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // Undoes the load-more increment. For example, when page 3 fails, page becomes 2:
                // the reload button then requests page 2, and the next pull-up asks for page 3
                // again.
                if (page > 1) {
                    page--;
                }
                refreshing = false;
                refreshLayout.finishLoadMore();
                statusView.showLoadFailed();
                statusView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        statusView.showLoading();
                        loadNews(page);
                    }
                });
            }
        });
    }

    // 初始化界面
    private void initViews(View rootView) {
        // 上拉下拉刷新
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Sets how long the header and footer take to finish (50 ms and 0 ms).
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);


        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A refresh reloads only the focus images. The news reset happens in message 0,
                // which sees refreshing set and starts again from page 1.
                refreshing = true;

                loadFocusImages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshing = true;
                // Moves to the next page before requesting it. showNewsLoadFailed undoes this if
                // the request fails.
                page++;

                loadNews(page);
            }
        });

        newsList = (ListView) rootView.findViewById(R.id.list_newcar);
        // Adds the header before setAdapter, so the ListView wraps the adapter and the header sits
        // above the news rows.
        newsList.addHeaderView(headerView);

        newsAdapter = new NewsListAdapter(getActivity(), newsItems);
        newsList.setAdapter(newsAdapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The header row reports a negative id, so taps on it are ignored. For other rows,
                // the id is used directly as the index into newsItems.
                if (id < 0) {
                    return;
                }
                // 车型信息
                if (!TextUtils.isEmpty(newsItems.get((int) id).getXcid())) {
                    CarDetailMallActivity.launch(getActivity(), newsItems.get((int) id).getXcid(), 1);
                } else if (!TextUtils.isEmpty(newsItems.get((int) id).getEscid())) {
                    // 商品
                    CarDetailMallActivity.launch(getActivity(), newsItems.get((int) id).getEscid(), 2);
                } else if (!TextUtils.isEmpty(newsItems.get((int) id).getZlid())) {
                    RentDetailActivity.launch(getActivity(), newsItems.get((int) id).getZlid());

                } else {

                    // 文章
                    newsItems.get((int) id).getTag().equals("2");
                    WebViewLauncher.openNewsDetail((int) id, newsItems, getActivity());
                }
            }
        });
    }

    // 显示轮播图
    private void setupBanner() {
        statusView.hideLoading();
        headerView.setVisibility(View.VISIBLE);

        // Configured again on every message 1, with the current focusImages list wrapped in a new
        // adapter.
        banner = (Banner) headerView.findViewById(R.id.banner_focus);
        banner.addBannerLifecycleObserver(getActivity()).setAdapter(new FocusBannerAdapter(focusImages)).setIndicator(new CircleIndicator(getActivity()));
        banner.setIndicatorNormalColor(Color.WHITE);
        banner.setIndicatorSelectedColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
        banner.setIndicatorWidth(20, 20);
        banner.setIndicatorGravity(IndicatorConfig.Direction.RIGHT);

        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void OnBannerClick(Object data, int position) {
                // 轮播信息详情
                WebViewLauncher.openFocusDetail(position, focusImages, getActivity());
            }
        });
    }

    // 显示功能按钮
    private void setupFunctionGrid() {
        functionPager = (ViewPager) headerView.findViewById(R.id.viewpager_function);
        functionView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_function, null);

        functionLayout = (FlowLayout) functionView.findViewById(R.id.layout_function);
        // Each pass builds one shortcut from matching entries of the two arrays and captures its
        // title for the click handler.
        for (int i = 0; i < functionTitles.length; i++) {
            final String title = functionTitles[i];
            View item = HotBrandViews.createPaddedBrandItem(getActivity(), functionIcons[i], functionTitles[i]);
            item.setTag(i);
            item.setClickable(true);
            functionLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (title.equals("")) {
                        intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("topic", "");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), RouteActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), CarActivity.class);
                        intent.putExtra("type", "main");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), RouteActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), CampActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), MallActivity.class);
                        intent.putExtra("type", "main");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), BigShotActivity.class);
                        intent.putExtra("type", "main");
                        intent.putExtra("topic", "");
                    } else if (title.equals("")) {
                        intent = new Intent(getActivity(), EnterpriseWindowActivity.class);
                    } else {
                        return;
                    }
                    startActivity(intent);
                }
            });
        }

        // 计算viewpager高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) functionPager.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth / 4;

        // All shortcuts share one inflated page, so the adapter always has exactly one page.
        functionViews = new ArrayList<>();
        functionViews.add(functionView);

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return functionViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager only adds and removes the prebuilt page views, so any page can be
                // restored without inflating it again.
                container.removeView(functionViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(functionViews.get(position));
                return functionViews.get(position);
            }
        };

        functionPager.setAdapter(adapter);
        functionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                updateDots(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // 圆点指示器，默认隐藏
        dotGroup = (LinearLayout) headerView.findViewById(R.id.dotGroup_function);
        // Clears the dots from earlier calls, because setupFunctionGrid runs on every message 1.
        // The dots stay hidden, since there is only one page.
        dotGroup.removeAllViews();
        dotGroup.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(8),
                DensityUtils.dp2px(8));
        layoutParams.setMargins(DensityUtils.dp2px(5), DensityUtils.dp2px(5),
                DensityUtils.dp2px(5), DensityUtils.dp2px(5));
        // One dot per adapter page. The first dot starts white and the others start gray.
        dots = new ImageView[adapter.getCount()];
        for (int i = 0; i < adapter.getCount(); i++) {
            dotImage = new ImageView(getActivity());
            dotImage.setLayoutParams(layoutParams);
            dots[i] = dotImage;
            dots[i].setTag(i);
            dots[i].setBackgroundResource(i == 0 ? R.drawable.point_white : R.drawable.point_gray);
            dotGroup.addView(dots[i]);
        }
    }

    /**
     * Paints the dot at index white and all others gray. This expects dots to match the pager's
     * page count.
     */
    private void updateDots(int index) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(index == i ? R.drawable.point_white : R.drawable.point_gray);
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment. Network callbacks use it
     * to bring their results back to that thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 0 means the focus images are ready and the news source must be chosen.
            // Message 1 means news items have been added. Message 2 builds the header without
            // touching the list.
            switch (msg.what) {
                case 2:
                    setupBanner();
                    setupFunctionGrid();
                    break;
                case 0:
                    // When not refreshing, cached news rows are reused only if they are fresh
                    // enough. Otherwise they are fetched again.
                    if (!refreshing) {
                        // 判断是否有存过数据
                        List<News> newsLitepal = new ArrayList<>();
                        newsLitepal = LitePal.where("", "news").find(News.class);
                        // With no cached rows, page 1 (set in onCreateView) is requested after a
                        // one-second delay.
                        if (newsLitepal.size() == 0) {
                            messageHandler.postDelayed(new Runnable() {
                                public void run() {
                                    loadNews(page);
                                }
                            }, 1000);
                        } else {

                            // 先查找有没有创建日期
                            if (newsLitepal.get(0).getSimpleDate() == null) {
                                page = 1;
                                loadNews(page);
                            } else if (DateUtil.getHoursSince(newsLitepal.get(0).getSimpleDate()) <= 3) {

                                // Integer division by 10. For example, 25 cached rows give page 2,
                                // so the next pull-up requests page 3. Fewer than 10 rows give
                                // page 0, and the next pull-up then requests page 1.
                                page = newsLitepal.size() / 10;
                                newsItems.addAll(newsLitepal);
                                messageHandler.sendEmptyMessage(1);
                            } else {
                                // Stale rows are cleared from both memory and the database before
                                // page 1 is fetched again after a delay.
                                newsItems.clear();
                                String tag = "news";
                                LitePal.deleteAll(News.class, "", tag);
                                page = 1;
                                messageHandler.postDelayed(new Runnable() {
                                    public void run() {

                                        loadNews(page);
                                    }
                                }, 1000);
                            }
                        }

                    } else {
                        // During a refresh, the list is emptied and notified before the new page 1
                        // arrives, and the refresh animation ends at once rather than waiting for
                        // the news.
                        page = 1;
                        newsItems.clear();
                        String tag = "news";
                        LitePal.deleteAll(News.class, "", tag);
                        newsAdapter.notifyDataSetChanged();
                        loadNews(page);
                        refreshLayout.finishRefresh();

                    }

                    break;
                case 1:
                    // The header is rebuilt on every batch of news, including load-more pages.
                    setupBanner();

                    setupFunctionGrid();

                    newsAdapter.notifyDataSetChanged();
                    // Ends the load-more animation and clears refreshing. This is the success
                    // counterpart to showNewsLoadFailed.
                    refreshLayout.finishLoadMore();
                    refreshing = false;
                    break;
                default:
                    break;
            }
        }
    };

}
