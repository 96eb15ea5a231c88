/*
 * Shows the mall screen: a car list under a header that holds an image banner, a page of four
 * shortcut entries, a grid of brand logos and a phone-number reservation form. onCreateView builds
 * the layout once and reuses it afterwards. It fills the banner and brand data from the LitePal
 * cache or from the index request, then sends message 0 to uiHandler. Message 0 either shows the
 * cached cars for the current category or, when a refresh is running or nothing is cached,
 * requests the car list again. Car responses, pull-to-refresh, load-more and tab switches all end
 * in uiHandler, where message 1 rebuilds the header and updates the list, with page, categoryId,
 * refreshing and carList as the state these paths share.
 */
package com.garnenia.fragment.mall;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.DealerMallActivity;
import com.garnenia.activity.EquipmentMallActivity;
import com.garnenia.activity.NewCarMallActivity;
import com.garnenia.activity.SecondCarMallActivity;
import com.garnenia.model.Brand_mall;
import com.garnenia.model.Car_mall;
import com.garnenia.model.Focus_mall;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.HttpByPost;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.HotBrandViews;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import app.adapter.CarMallAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class Fragment_main_mall extends Fragment {
    //data
    private String[] menuNames = {"新款房车", "二手房车", "户外装备", "商家大全"};
    /**
     * menuNames and menuIcons are parallel arrays that initFunctions pairs by index, so both must
     * keep the same length and order; the click handler there also matches on these exact names.
     */
    private int[] menuIcons = {R.drawable.mall_1, R.drawable.mall_2, R.drawable.mall_4, R.drawable.mall_3};
    /**
     * Read from the "type" argument in onCreateView. "home" hides the title panel, any other value
     * shows it, and no value shows it without the back and exit buttons.
     */
    private String pageType;
    //views
    private LoadingView loadingLayout;
    private Handler handler;
    /**
     * Pixel width of the display, measured once in onCreateView; it sizes the banner images and
     * the function pager.
     */
    private int screenWidth;
    //title
    private ImageView titleLeftImage;
    private TextView exitView;
    //header
    private Banner banner;
    /**
     * Banner items. A successful index request replaces the whole list, so initBanner must run
     * afterwards to show the new items.
     */
    private List<Focus_mall> focusList;
    private FlowLayout brandLayout;
    private List<Brand_mall> brandList;
    private FlowLayout functionLayout;
    private ViewPager functionPager;
    private List<View> pageViews;
    private View functionView;
    private View headView;
    private EditText telEdit;
    private Button submitButton;
    /**
     * Static, so every instance shares it. The submit button writes it on the main thread, and
     * reserveRunnable reads it on its own worker thread.
     */
    public static String phoneNumber;
    /**
     * Server text from the reservation reply. It is set on the worker thread before message 4 is
     * sent, so the toast shows it.
     */
    private String message = "";
    //footer
    private View footView;
    private TextView noticeText;
    //center
    private SmartRefreshLayout refreshLayout;
    private ListView carListView;
    private CarMallAdapter carAdapter;
    /**
     * Last car page requested. Load-more raises it before sending the request, and a failed
     * request lowers it again.
     */
    private int page = 1;
    /**
     * True while a pull-to-refresh or load-more is running. In message 0 it chooses between
     * showing cached cars and deleting them to reload. Message 1 and a failed car request clear
     * it.
     */
    private boolean refreshing = false;
    /**
     * The adapter holds this same list object, so it is only cleared and filled, never reassigned.
     */
    private List<Car_mall> carList; // 当前状态下数据列表
    private List<Car_mall> tempCarList;
    //tab
    private Button newCarButton;
    private Button secondCarButton;
    /**
     * 1 selects the first tab, whose cached rows use "newcar", and 2 selects the second tab, which
     * uses "secondcar". The value is also part of the car list URL.
     */
    private int categoryId = 1;
    int selectedPosition = -1;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * fragment. Background work reaches the views through the message numbers below.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reached at start-up with cached header data or after an index request;
                    // refreshing tells a plain load apart from a pull-to-refresh.
                    if (!refreshing) {
                        List<Car_mall> newcars = new ArrayList<>();
                        if (categoryId == 1) {
                            newcars = LitePal.where("t = ?", "newcar").find(Car_mall.class);
                        } else if (categoryId == 2) {
                            newcars = LitePal.where("t = ?", "secondcar").find(Car_mall.class);
                        }

                        // Cached cars are shown at once, and page resets to 1 so the next
                        // load-more asks for page 2.
                        if (newcars.size() != 0) {
                            page = 1;
                            carList.addAll(newcars);
                            uiHandler.sendEmptyMessage(1);
                        } else {
                            carList.clear();
                            // Nothing is cached, so the list is emptied and the current page is
                            // requested one second later.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCarList(page);
                                }
                            }, 1000);
                        }
                    } else {
                        // Pull-to-refresh: the category's cached rows are deleted so later cache
                        // reads do not return them. Page 1 is then requested, and the refresh
                        // animation ends without waiting for the response.
                        page = 1;
                        carList.clear();
                        if (categoryId == 1) {
                            LitePal.deleteAll(Car_mall.class, "t = ?", "newcar");
                        } else if (categoryId == 2) {
                            LitePal.deleteAll(Car_mall.class, "t = ?", "secondcar");
                        }
                        loadCarList(page);
                        refreshLayout.finishRefresh();
                    }
                    break;
                // Rebuilds the whole header on every car response, then shows either the list or,
                // when it is empty, the no-data footer. The footer is removed before it is added,
                // so it never appears twice, and setNoMoreData stops further load-more.
                case 1:
                    initBanner();
                    initFunctions();
                    initBrands();
                    if (carList.size() != 0) {
                        noticeText.setVisibility(View.GONE);
                        carListView.removeFooterView(footView);
                        carAdapter.notifyDataSetChanged();
                    } else {
                        noticeText.setVisibility(View.VISIBLE);
                        carListView.removeFooterView(footView);
                        carListView.addFooterView(footView);
                        refreshLayout.setNoMoreData(true);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.finishLoadMore();
                    refreshing = false;
                    break;
                // Rebuilds the banner and function page only, leaving the brands and the car list
                // as they are.
                case 2:
                    initBanner();
                    initFunctions();
                    break;
                // Server code "200" for the reservation: a confirmation toast is shown and the
                // phone field is emptied.
                case 3:
                    DelayedToast.show(getActivity(), "提交成功", 2000);
                    telEdit.setText(null);
                    break;
                // Any other code: the server's own message is shown.
                case 4:
                    DelayedToast.show(getActivity(), message, 2000);
                    break;
            }
        }
    };

    /**
     * Runs on a new thread for each accepted submit, because HttpByPost.httpPost returns the reply
     * directly as its result. It posts the phone number with from=3 and reports back through
     * message 3 or 4. An empty reply or JSON that fails to parse sends no message, so the user
     * sees no result.
     */
    Runnable reserveRunnable = new Runnable() {
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tel", phoneNumber));
            params.add(new BasicNameValuePair("from", "3"));
            String reserveUrl = "https://www.shop-portal.example/?m=app&c=app_mall_data&a=app_reserve";
            String result = HttpByPost.httpPost(params, reserveUrl);
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    message = jsonObject.getString("message");
                    String code = jsonObject.getString("code");
                    uiHandler.sendEmptyMessage(code.equals("200") ? 3 : 4);
                } catch (JSONException ignored) {
                }
            }
        }
    };

    /**
     * Requests the data for the banner and the brand grid. Both lists are parsed from the same
     * body, and if either parse returns null the whole response counts as a failure. On success it
     * sends message 0, which continues to the car list, so a pull-to-refresh reloads the header
     * and the cars together.
     */
    private void loadIndexData() {
        String url = "https://www.shop-portal.example//?m=app&c=app_mall_data&a=app_index_data";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Shows the failed state with a reload action. The reload action shows the loading
                // state and repeats this request.
                loadingLayout.showLoadFailed();
                // Posted: the first request is sent before initView assigns refreshLayout.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh(false);
                    }
                });
                loadingLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingLayout.showLoading();
                        loadIndexData();
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String result = response.body().string();
                    List<Focus_mall> parsedFocus = DataParser.parseFocusList(result);
                    List<Brand_mall> parsedBrands = DataParser.parseBrands(result);
                    if (parsedFocus == null || parsedBrands == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    focusList = parsedFocus;
                    brandList.clear();
                    brandList = parsedBrands;
                    uiHandler.sendEmptyMessage(0);
                } catch (IOException e1) {
                    onFailure(response.request(), e1);
                }
            }

            @Override
            public void onError(Response response) {
                // Handled the same way as onFailure, with no exception attached.
                onFailure(response.request(), null);
            }
        });
    }


    /**
     * 加载汽车列表
     *
     * @param page page
     */
    private void loadCarList(final int page) {
        // Any page at or below 1 requests page=1. categoryId is read now for the URL, and a
        // response that arrives after a switch to another category is dropped.
        final int requestCategory = categoryId;
        String url;
        if (page > 1) {
            url = "https://www.shop-portal.example/?m=app&c=app_mall_data&a=app_index_model&catid=" + categoryId + "&page=" + page;
        } else {
            url = "https://www.shop-portal.example/?m=app&c=app_mall_data&a=app_index_model&catid=" + categoryId + "&page=1";
        }

        // The callbacks capture page and requestCategory from this call, so each response is
        // checked against the request that made it.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Rolls back a load-more: if page 3 fails, page returns to 2, and the next pull
                // asks for page 3 again. The footer spinner is stopped here. A pull-to-refresh
                // spinner was already finished by message 0.
                if (page > 1) {
                    Fragment_main_mall.this.page = page - 1;
                }
                refreshing = false;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(Response response) {
                if (requestCategory != categoryId) {
                    return;
                }
                try {
                    String result = response.body().string();
                    List<Car_mall> cars = new ArrayList<>();
                    // The second argument is "newcar" only for page 1 of category 1, empty for its
                    // later pages, and "secondcar" for every page of category 2. Message 0 and the
                    // tab buttons use the same strings as the t value when they read and delete
                    // cached cars. Any other category leaves an empty list, which still counts as
                    // success.
                    if (categoryId == 1) {
                        cars = DataParser.parseCars(result, page == 1 ? "newcar" : "");
                    } else if (categoryId == 2) {
                        cars = DataParser.parseCars(result, "secondcar");
                    }
                    // A null result from the parser is a failure. An empty list is not a failure;
                    // it shows the no-data footer.
                    if (cars == null) {
                        onFailure(response.request(), null);
                        return;
                    }

                    // Page 1 replaces the list; later pages append to it. The adapter's list is
                    // changed on the main thread, unless the category changed meanwhile.
                    final List<Car_mall> pageCars = cars;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCategory != categoryId) {
                                return;
                            }
                            if (page == 1) {
                                carList.clear();
                            }
                            carList.addAll(pageCars);
                            uiHandler.sendEmptyMessage(1);
                        }
                    });
                } catch (Exception e) {
                    // Catches read and parse errors alike, so a bad body rolls the page back in
                    // the same way a network failure does.
                    onFailure(response.request(), e);
                }
            }

            @Override
            public void onError(Response response) {
                onFailure(response.request(), null);
            }
        });
    }

    /**
     * Wires the refresh layout, the header form, the list and the tabs to views created in
     * onCreateView. headView must already be inflated, because it becomes the list header here.
     */
    private void initView(View view) {
        // 初始化下拉刷新框架
        refreshLayout = view.findViewById(R.id.refreshLayout);

        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        // The header spinner ends 50 ms after finishRefresh, and the footer spinner ends at once.
        refreshLayout.setRefreshHeader(classicsHeader.setFinishDuration(50));
        ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
        refreshLayout.setRefreshFooter(classicsFooter.setFinishDuration(0));

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayer) {
                // Marks the refresh so that message 0, sent when the index data arrives, clears
                // the cached cars and reloads page 1.
                refreshing = true;
                loadIndexData();
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayer) {
                // The page is advanced before the request. A failed request rolls it back.
                refreshing = true;
                page++;
                loadCarList(page);
            }
        });
        // 初始化列表控件
        carListView = view.findViewById(R.id.list_newcar);
        //添加listview的头部
        carListView.addHeaderView(headView);
        //headView
        telEdit = (EditText) headView.findViewById(R.id.edit_tel);
        // Returns false, so the touch is not consumed and the field handles it as usual.
        telEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        // The listener sits on the list, so v is the list itself. Each focus change on the list
        // passes focus to the phone field inside the header row.
        carListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != telEdit) {
                    telEdit.requestFocus();
                }
            }
        });

        submitButton = (Button) headView.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the static field so that reserveRunnable reads the same number on its
                // thread.
                phoneNumber = telEdit.getText().toString();
                if (!NetworkUtils.isPhoneNumber(phoneNumber)) {
                    DelayedToast.show(getActivity(), "手机号格式有误", 2000);
                } else {
                    // A rapid second tap is refused with a toast instead of starting another
                    // request thread.
                    if (!ClickThrottle.isRapidClick()) {
                        try {
                            Thread thread = new Thread(reserveRunnable);
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DelayedToast.show(getActivity(), "请勿重复点击", 1900);
                    }
                }
                // The keyboard is hidden after every tap, whether or not the number was accepted.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(telEdit.getWindowToken(), 0);
            }
        });
        //center
        carAdapter = new CarMallAdapter(getActivity(), carList);
        carListView.setAdapter(carAdapter);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row is position 0, so position 1 opens carList[0]. The footer row's
                // position lies past the end of the list.
                int index = position - 1;
                // header and footer rows have no car behind them
                if (index < 0 || index >= carList.size()) {
                    return;
                }
                CarDetailMallActivity.launch(getActivity(), carList.get(index).mId, categoryId);
            }
        });
        //tab
        newCarButton = (Button) view.findViewById(R.id.btn_newcar);
        secondCarButton = (Button) view.findViewById(R.id.btn_secondcar);
        newCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this tab and resets the other. Setting the adapter again restarts the
                // list view on the emptied list. The category's cached cars are deleted and
                // categoryId changes before page 1 is requested, so the URL uses the new category
                // and any response still in flight for the old one is dropped.
                newCarButton.setTextColor(getResources().getColorStateList(R.color.theme_color));
                newCarButton.setBackgroundResource(R.drawable.left_radius_5dp_border_yellow_bg_white);
                secondCarButton.setTextColor(getResources().getColorStateList(R.color.black));
                secondCarButton.setBackgroundResource(R.color.white);
                carListView.setAdapter(carAdapter);
                carList.clear();
                LitePal.deleteAll(Car_mall.class, "t = ?", "newcar");
                categoryId = 1;
                page = 1;
                loadCarList(1);
            }
        });
        secondCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first tab, applied to category 2 and its "secondcar" rows.
                newCarButton.setTextColor(getResources().getColorStateList(R.color.black));
                newCarButton.setBackgroundResource(R.color.white);
                secondCarButton.setTextColor(getResources().getColorStateList(R.color.theme_color));
                secondCarButton.setBackgroundResource(R.drawable.left_radius_5dp_border_yellow_bg_white);
                carListView.setAdapter(carAdapter);
                carList.clear();
                LitePal.deleteAll(Car_mall.class, "t = ?", "secondcar");
                categoryId = 2;
                page = 1;
                loadCarList(1);
            }
        });
    }

    /**
     * Hides the loading state, shows the header and binds focusList to the banner. Messages 1 and
     * 2 call it, so it must run after any change to focusList.
     */
    private void initBanner() {
        //隐藏LoadingView
        loadingLayout.hideLoading();
        headView.setVisibility(View.VISIBLE);
        //轮播图
        banner = (Banner) headView.findViewById(R.id.banner_focus);
        banner.setAdapter(new BannerImageAdapter<Focus_mall>(focusList) {
            @Override
            public void onBindView(BannerImageHolder holder, Focus_mall data, int position, int size) {
                // Each image URL is the site root plus the item's thumb path. The image is sized
                // to the screen width at a 41:25 ratio, so a width of 1080 px gives 1080*25/41 =
                // 658 px high after integer division.
                Glide.with(holder.itemView).load("https://www.shop-portal.example/" + data.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic)
                        .override(screenWidth, screenWidth * 25 / 41)
                        .into(holder.imageView);
            }
        })
                .addBannerLifecycleObserver(Fragment_main_mall.this.getActivity())//添加生命周期观察者
                .setIndicator(new CircleIndicator(Fragment_main_mall.this.getActivity()));

        banner.setIndicatorNormalColor(Color.WHITE);
        banner.setIndicatorSelectedColor(ContextCompat.getColor(getActivity(), R.color.theme_color));// selectColor

        banner.setIndicatorWidth(20,20);

        banner.setOnBannerListener(new OnBannerListener<Object>() {
            @Override
            public void OnBannerClick(Object data, int position) {
            }
        });
    }

    /**
     * Rebuilds the brand grid from brandList. removeAllViews runs first, so repeated calls from
     * message 1 do not stack duplicate items. Each item's name and link are captured as finals for
     * its click handler.
     */
    private void initBrands() {
        brandLayout = (FlowLayout) headView.findViewById(R.id.layout_brand);
        brandLayout.removeAllViews();
        for (int i = 0; i < brandList.size(); i++) {
            final String brandName = brandList.get(i).brand;
            final String brandLink = brandList.get(i).link;
            String brandIcon = "https://www.shop-portal.example/" + brandList.get(i).logo;

            View view = HotBrandViews.createImageBrandItem(getActivity(), brandIcon, brandName);
            view.setTag(i);
            view.setClickable(true);
            brandLayout.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link "xinche" opens the new-car list filtered by the brand name, and the
                    // "更多" item opens it unfiltered. The link "ershouche" opens the second-hand
                    // list. Any other link does nothing.
                    if (brandLink.equals("xinche")) {
                        NewCarMallActivity.start(getActivity(), brandName.equals("更多") ? "" : brandName);
                    } else if(brandLink.equals("ershouche")){
                        SecondCarMallActivity.start(getActivity(), brandName);
                    }
                }
            });
        }
    }


    /**
     * Inflates a fresh function page and a new pager adapter on each call, so repeated calls from
     * messages 1 and 2 replace the page rather than extend it.
     */
    private void initFunctions() {
        //function
        functionPager = (ViewPager) headView.findViewById(R.id.viewpager_function);
        functionView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_function, null);
        functionLayout = (FlowLayout) functionView.findViewById(R.id.layout_function);
        for (int i = 0; i < menuNames.length; i++) {
            final String menuName = menuNames[i];

            View view = HotBrandViews.createWideBrandItem(getActivity(), menuIcons[i], menuNames[i]);
            view.setTag(i);
            view.setClickable(true);
            functionLayout.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch uses the menu name string, so renaming an entry in menuNames
                    // without changing these checks leaves that entry with no action.
                    if (menuName.equals("新款房车")) {
                        NewCarMallActivity.start(getActivity(), "");
                    } else if (menuName.equals("二手房车")) {
                        SecondCarMallActivity.start(getActivity(), "");
                    } else if (menuName.equals("商家大全")) {
                        DealerMallActivity.start(getActivity(), "");
                    } else if (menuName.equals("户外装备")) {
                        EquipmentMallActivity.start(getActivity());
                    }
                }
            });
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) functionPager.getLayoutParams();
        // The width becomes the screen width and the height one fifth of it, so a 1080 px screen
        // gives a strip 216 px tall.
        layoutParams.height = layoutParams.width = screenWidth;
        layoutParams.height = layoutParams.height / 5;
        pageViews = new ArrayList<>();
        //在java代码里面定义的几个view 也是用viewPage加载
        pageViews.add(functionView);

        //ViewPage相当于是List<view>   PagerAdapter相当于 ListView的Adapter，我们还要记得view初始化要自己做
        PagerAdapter pagerAdapter = new PagerAdapter() {
            //删除view
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Views stay in pageViews and are only detached here, so instantiateItem can
                // attach the same view again.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);//为了记录你添加的是哪个view，在移除的时候能移除正确的那个
            }

            @Override
            public int getCount() {
                return pageViews.size();//返回ViewPage里面的子View的数量
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so an identity check is the right
                // match.
                return arg0 == arg1;
            }
        };
        functionPager.setAdapter(pagerAdapter);
        //页面改变时的监听
        functionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
    }

    /**
     * Reads its views from loadingLayout, so it must be called after onCreateView has built that
     * layout. Only "main" changes anything: it shows the title panel with back and exit, and both
     * of them finish the host activity.
     */
    public void initTitle(String typeName) {
        if (typeName.equals("main")) {
            RelativeLayout titlePanel = (RelativeLayout) loadingLayout.findViewById(R.id.relayout_title);
            titleLeftImage = (ImageView) loadingLayout.findViewById(R.id.img_title_left);
            exitView = (TextView) loadingLayout.findViewById(R.id.exit);
            titlePanel.setVisibility(View.VISIBLE);
            titleLeftImage.setVisibility(View.VISIBLE);
            exitView.setVisibility(View.VISIBLE);
            //返回按钮
            titleLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }


    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets the status bar to white on every view creation, including reuse of the cached
        // layout.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white)); //通知栏所需颜色
        try {
            //展示title还是隐藏title
            pageType = getArguments().getString("type");
        } catch (NullPointerException ignored) {

        }
        // The layout and all data loading happen only on the first call. Later calls return the
        // same view tree with its state intact.
        if (loadingLayout == null) {
            loadingLayout = new LoadingView(getActivity(), R.layout.fragment_main_mall);
            handler = new Handler();
            //获取屏幕宽度
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            // All three title views start visible; the branches below hide parts of them according
            // to pageType.
            RelativeLayout titlePanel = (RelativeLayout) loadingLayout.findViewById(R.id.relayout_title);
            titleLeftImage = (ImageView) loadingLayout.findViewById(R.id.img_title_left);
            exitView = (TextView) loadingLayout.findViewById(R.id.exit);
            titlePanel.setVisibility(View.VISIBLE);
            titleLeftImage.setVisibility(View.VISIBLE);
            exitView.setVisibility(View.VISIBLE);


            // 首页展示
            if (pageType != null) {
                if (pageType.equals("home")) {
                    titlePanel.setVisibility(View.GONE);
                } else {
                    titlePanel.setVisibility(View.VISIBLE);
                }
            } else {
                titlePanel.setVisibility(View.VISIBLE);
                titleLeftImage.setVisibility(View.GONE);
                exitView.setVisibility(View.GONE);
            }

            // Inflated without a parent so they can be attached as the list header in initView and
            // the list footer in message 1.
            headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_mall, null);//头部
            footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_mall_nodata, null);//尾部,没有数据
            //获取控件对象
            noticeText = footView.findViewById(R.id.txt_notice);

            //动态数据获取
            focusList = new ArrayList<>();
            brandList = new ArrayList<>();
            carList = new ArrayList<>();
            tempCarList = new ArrayList<>();
            page = 1;
            // With a network, cached header data is used when both tables have rows, and the index
            // request runs otherwise. Offline, the cache is used or a toast is shown and nothing
            // loads. Message 0 is handled only after this method returns, and by then initView has
            // assigned the views it uses.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                List<Focus_mall> cachedFocus = LitePal.findAll(Focus_mall.class);
                List<Brand_mall> cachedBrands = LitePal.findAll(Brand_mall.class);
                if (cachedFocus.size() == 0 || cachedBrands.size() == 0) {
                    loadIndexData();
                } else {
                    focusList.addAll(cachedFocus);
                    brandList.addAll(cachedBrands);
                    uiHandler.sendEmptyMessage(0);
                }
            } else {
                List<Focus_mall> cachedFocus = LitePal.findAll(Focus_mall.class);
                List<Brand_mall> cachedBrands = LitePal.findAll(Brand_mall.class);
                if (cachedFocus.size() == 0 || cachedBrands.size() == 0) {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                } else {
                    focusList.addAll(cachedFocus);
                    brandList.addAll(cachedBrands);
                    uiHandler.sendEmptyMessage(0);
                }
            }
            initView(loadingLayout);
        }
        // A reused view may still be attached to the previous container. Detaching it lets the
        // fragment return the view again without the framework rejecting a child that already has
        // a parent.
        ViewGroup viewGroup = (ViewGroup) loadingLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(loadingLayout);
        }
        return loadingLayout;
    }

}
