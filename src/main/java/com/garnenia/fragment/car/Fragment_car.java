/*
 * Shows car brands as a sorted list with a letter side bar, plus buttons that open a filter screen
 * or the full car list. initViews wires the views and adds a floating letter overlay to the
 * window, then picks a data source: with no CarBrand rows in LitePal it fetches the brand JSON,
 * otherwise it parses the JSON last stored in shared preferences. Either way brandMap is filled
 * and message 0 makes handler flatten, sort and bind it to the list. The "type" argument chooses
 * between the home-page select layout and the regular header, and onDestroy removes the overlay.
 */
package com.garnenia.fragment.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.CarListActivity;
import com.garnenia.activity.FilterActivity;
import com.garnenia.model.CarBrand;
import com.garnenia.utils.CarBrandComparator;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.LoadingView;
import com.garnenia.views.SideBar;
import com.garnenia.views.TitleLayout;

import app.adapter.CarBrandAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

public class Fragment_car extends Fragment implements View.OnClickListener {

    /**
     * Root view created once and reused when the view is recreated; it also shows the loading and
     * failed states.
     */
    private LoadingView loadingView;
    private RelativeLayout carLayout;
    private ImageView searchButton;
    private ImageView jumpButton;
    private LinearLayout selectLayout;
    private RelativeLayout selectCarLayout;
    private RelativeLayout jumpLayout;
    private ListView brandList;
    private SideBar sideBar;
    /**
     * Letter shown in the overlay while the side bar is used; it is attached to the window
     * manager, not to the view tree.
     */
    private TextView positionText;
    private WindowManager windowManager;
    private CarBrandAdapter brandAdapter;
    /**
     * Flattened, sorted brands backing the list; item clicks index into it.
     */
    private List<CarBrand> brands;
    private Intent intent;
    private TitleLayout titleLayout;
    /**
     * Value of the "type" argument; "home" shows the select layout instead of the car header.
     */
    private String pageType;
    private View headerView;

    /**
     * Brands grouped by key as parsed from the brand JSON; the handler flattens it into brands.
     */
    HashMap<String, List<CarBrand>> brandMap;

    /**
     * Created with the fragment on the main thread, so message 0 sent from the network callback is
     * handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                loadingView.hideLoading();
                brands.clear();
                // HashMap iteration order is not defined, which is why the flattened list is
                // sorted below.
                for (String key : brandMap.keySet()) {
                    List<CarBrand> list = brandMap.get(key);
                    for (int i = 0; i < list.size(); i++) {
                        CarBrand map = list.get(i);
                        brands.add(map);
                    }
                }

                // With no list view or no brands, the list keeps whatever adapter it had.
                if (brandList != null && !brands.isEmpty()) {
                    Collections.sort(brands, new CarBrandComparator());
                    brandAdapter = new CarBrandAdapter(brands, getActivity());
                    brandList.setAdapter(brandAdapter);

                    // The side bar gets the list to scroll and the overlay text in which to show
                    // the current letter.
                    sideBar.setListView(brandList);
                    sideBar.setTextView(positionText);
                }
            }
        }
    };

    private void loadBrands() {
        String url = "https://www.garnenia.com/?m=app&c=app_car_data&a=app_car_brand";
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    // The raw JSON replaces the stored copy before parsing, and it is this copy
                    // that the cached and offline paths parse later.
                    SharedPrefsUtil.remove(getActivity(), "brandData");
                    SharedPrefsUtil.put(getActivity(), "brandData", json);
                    HashMap<String, List<CarBrand>> parsed = DataParser.parseCarBrands(json);
                    // A null parse result is handled like a failed request.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    brandMap = parsed;
                    handler.sendEmptyMessage(0);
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
                // A failure shows the failed state; each retry shows loading and repeats the whole
                // request, with no limit on retries.
                loadingView.showLoadFailed();
                loadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadingView.showLoading();
                        loadBrands();
                    }
                });
            }
        });
    }

    private void initViews() {
        carLayout = (RelativeLayout) loadingView.findViewById(R.id.rl_car);
        searchButton = (ImageView) loadingView.findViewById(R.id.img_search);
        searchButton.setOnClickListener(this);
        jumpButton = (ImageView) loadingView.findViewById(R.id.img_jump);
        jumpButton.setOnClickListener(this);
        selectLayout = (LinearLayout) loadingView.findViewById(R.id.linear_select);
        selectCarLayout = (RelativeLayout) loadingView.findViewById(R.id.relay_select_car);
        selectCarLayout.setOnClickListener(this);
        jumpLayout = (RelativeLayout) loadingView.findViewById(R.id.relay_jump);
        jumpLayout.setOnClickListener(this);
        // A null pageType, as when no arguments were given, shows the regular car header.
        if (pageType != null && pageType.equals("home")) {
            carLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            carLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
        }
        brandList = (ListView) loadingView.findViewById(R.id.list_brand);
        sideBar = (SideBar) loadingView.findViewById(R.id.sideBar);

        // Inflated with no parent because it is added as a separate window below rather than to a
        // layout.
        positionText = (TextView) LayoutInflater.from(loadingView.getContext())
                .inflate(R.layout.list_position, null);
        positionText.setVisibility(View.INVISIBLE);
        headerView = LayoutInflater.from(loadingView.getContext()).inflate(R.layout.header, null);
        // The header takes list position 0, so clicks on it report a negative id, which the click
        // listener ignores.
        brandList.addHeaderView(headerView);
        // floating letter overlay shown while scrolling the side bar
        windowManager = (WindowManager) loadingView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // The overlay is a square a quarter of the screen wide, e.g. 270 by 270 pixels on a
        // 1080-pixel-wide screen.
        int size = screenWidth / 4;
        // Not focusable and not touchable, so the overlay never takes input from the list or side
        // bar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionText, lp);

        brands = new ArrayList<>();
        brandMap = new HashMap<>();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The stored rows only show whether brands were fetched before; the list itself is
            // rebuilt from brandMap by the handler.
            brands = LitePal.findAll(CarBrand.class);
            if (brands.size() == 0) {
                loadBrands();
            } else {
                String json = (String) SharedPrefsUtil.get(getActivity(), "brandData", "");
                brandMap = DataParser.parseCarBrands(json);
                // Handled after onCreateView returns, once the list, side bar and overlay are in
                // place.
                handler.sendEmptyMessage(0);
            }
        } else {
            brands = LitePal.findAll(CarBrand.class);
            if (brands.size() == 0) {
                // With no network and no stored rows, only a toast appears and the loading view
                // stays as it is.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            } else {
                // Offline, the brand JSON stored by the last fetch is parsed so the handler can
                // rebuild brands from it.
                String json = (String) SharedPrefsUtil.get(getActivity(), "brandData", "");
                brandMap = DataParser.parseCarBrands(json);
                handler.sendEmptyMessage(0);
            }
        }
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row reports a negative id and has no brand behind it.
                if (id < 0) {
                    return;
                }
                // The id is used as the index into the sorted brands; the car list opens for that
                // brand with the remaining filters empty.
                String brandId = brands.get((int)id).getBrandId();
                String brand = brands.get((int)id).getBrand();
                String brandLogo = brands.get((int)id).getLogo();
                CarListActivity.start(getActivity(), brandId, brand, brandLogo,
                        "", "", "", "", "");
            }
        });
    }

    /**
     * Only "main" changes anything: it hides the car header and shows the title bar, whose right
     * image opens the unfiltered car list. It needs onCreateView to have run, since carLayout and
     * loadingView are set up there.
     */
    public void showTitle(String type) {
        if (type.equals("main")) {
            carLayout.setVisibility(View.GONE);
            titleLayout = (TitleLayout) loadingView.findViewById(R.id.title_car);
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.setRightImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CarListActivity.start(getActivity(), "", "", "", "", "", "", "", "");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The search icon and select row open the filter screen; the jump icon and jump row open
        // the unfiltered car list.
        switch (v.getId()) {
            case R.id.img_search:
            case R.id.relay_select_car:
                intent = new Intent(getActivity(), FilterActivity.class);
                startActivity(intent);
                break;
            case R.id.img_jump:
            case R.id.relay_jump:
                CarListActivity.start(getActivity(), "", "", "", "", "", "", "", "");
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the status bar to white each time the view is created.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        try {
            // Without arguments getArguments() returns null, the resulting NullPointerException is
            // caught, and pageType stays null.
            pageType = this.getArguments().getString("type");
        } catch (NullPointerException e) {

        }
        // initViews runs only the first time; later calls reuse the kept view.
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity(), R.layout.fragment_car);
            initViews();
        }

        // The kept view may still be attached to an earlier container and must be detached before
        // it is returned.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        return loadingView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay was added directly to the window manager, so it has to be removed here or it
        // would stay on screen after the fragment is gone.
        windowManager.removeViewImmediate(positionText);
    }

}
