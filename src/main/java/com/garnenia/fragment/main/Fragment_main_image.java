/*
 * Shows car pictures in a two-column grid, fed from cached rows or from the server one page at a
 * time. onCreateView builds the view only once per fragment instance. It shows up to 10 cached
 * CarImage rows if any exist, and otherwise requests page 1; later calls hand back the same view.
 * Pull-down refresh wipes every cached CarImage row and reloads page 1. Scrolling to the last item
 * while the footer is Idle loads the next page after two seconds. getImage parses each response
 * into listTemp, and the handler appends it to imgList, closes the refresh header and returns the
 * footer to Idle.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenia.R;
import com.garnenia.activity.CarPicActivity;
import com.garnenia.adapter.CarImageAdapter;
import com.garnenia.model.CarImage;
import com.garnenia.refresh.LoadingFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.HeadFootRecyclerView;
import com.garnenia.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 图片
 */
public class Fragment_main_image extends Fragment {

    /**
     * CarImageAdapter holds this same instance, so it is cleared or appended to in place, never
     * reassigned.
     */
    private List<CarImage> imgList;
    /**
     * Latest batch from the cache or the server, waiting for the handler to append it.
     */
    private List<CarImage> listTemp;

    private CarImageAdapter adapter;

    private GridView layout_image;
    private HeadFootRecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private LoadingView mLoadingFramelayout;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadingFooter mLoadingFooter;
    /**
     * Used only to delay the next-page request; data messages go through the handler field below.
     */
    private Handler mHandler;
    private LinearLayout img;
    /**
     * Page most recently requested; loadingNext raises it and a failed request lowers it again.
     */
    private int pageNum = 1;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and loads data. Later calls return the same view
        // with its loaded items and start no new query or request.
        if (mLoadingFramelayout == null) {
            mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_image);
            imgList = new ArrayList<>();
            listTemp = new ArrayList<>();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Unlike the news lists, there is no tag filter and no age check, so any cached
                // rows are shown as they are.
                listTemp = LitePal.limit(10).offset(0).find(CarImage.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    // Queued, so it is handled after initView below has created imgList's adapter,
                    // mPtrFrame and the footer.
                    handler.sendEmptyMessage(1);
                } else {
                    pageNum = 1;
                    getImage(pageNum);
                }
            } else {
                listTemp = LitePal.limit(10).offset(0).find(CarImage.class);
                if (listTemp.size() != 0) {
                    pageNum = 1;
                    handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }
            initView(mLoadingFramelayout);
        }

        // The reused view may still be attached to an earlier container; Android does not let a
        // view with a parent be added elsewhere, so it is detached first.
        ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
        if (parent != null) {
            parent.removeView(mLoadingFramelayout);
        }
        return mLoadingFramelayout;
    }

    private void initView(View view) {
        img = (LinearLayout) view.findViewById(R.id.img);
        mHandler = new Handler();
        recyclerView = (HeadFootRecyclerView) view.findViewById(R.id.recycler_image);
        // Two columns per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new CarImageAdapter(imgList);
        recyclerView.setAdapter(adapter);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        initRefresh();
    }

    private void initRefresh() {
        // 初始化FooterView
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer exists and is Idle before any scrolling, because its state decides whether a
        // scroll may start a load.
        recyclerView.addFooterView(mLoadingFooter.getView());
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            // 下拉刷新时会执行这个方法
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Deletes every CarImage row, not just one category, then reloads page 1 into
                // emptied lists.
                LitePal.deleteAll(CarImage.class);
                listTemp.clear();
                imgList.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                getImage(pageNum);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content is already scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed in onScrolled and read when the scroll state changes.
            int lastVisibleItem = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only an Idle footer can start a load. loadingNext switches it to Loading, so
                // further scroll events request nothing until success or failure sets it back to
                // Idle.
                if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    // 滑到最后一项时加载下一页
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        loadingNext();
                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {
                    // 重新刷新
                    if (!mLoadingFooter.getView().isShown()) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(Fragment_main_image.this.recyclerView, dx, dy);
                // 最后一个可见item的position,从0开始计数
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadingNext() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        pageNum++;
        // For example, with page 1 shown, pageNum becomes 2 and getImage(2) runs 2000 ms later. If
        // that fails, pageNum drops back to 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads pageNum when the delayed task runs, not when it was posted.
                getImage(pageNum);
            }
        }, 2000);
    }

    private void getImage(final int pagenum) {
        String url;
        if (pagenum > 1) {
            url = "http://www.app-portal.example/?m=app&c=app_car_data&a=app_pic_data&page=" + pagenum;
        } else {
            url = "http://www.app-portal.example/?m=app&c=app_car_data&a=app_pic_data&page=1";
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.body().string();
                    // This parser takes only the JSON, with no tag.
                    List<CarImage> parsed = Utility.handleCarImageResponse(json);
                    if (parsed == null) {
                        onFailure(null, null);
                        return;
                    }
                    listTemp = parsed;
                    // Logs the whole cached CarImage table after every successful page.
                    LogUtils.e("1233", LitePal.findAll(CarImage.class).toString());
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
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back the page raised by loadingNext without going below 1. It also
                        // ends the pull header and frees the footer, so a later pull or scroll can
                        // retry.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        mPtrFrame.refreshComplete();
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }
                });
                mLoadingFramelayout.showLoadFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // 转菊花
                        mLoadingFramelayout.showLoading();
                        // Reload empties the grid but leaves the cached rows in place, while
                        // pull-down refresh deletes them.
                        imgList.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getImage(pageNum);
                    }
                });

            }
        });
    }

    /**
     * 加入数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLoadingFramelayout.hideLoading();
                mPtrFrame.refreshComplete();
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                // Appended only after the header and footer are reset, and the grid container is
                // made visible on the first batch.
                imgList.addAll(listTemp);
                adapter.notifyDataSetChanged();
                img.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens CarPicActivity for the given picture id and model.
     */
    public void startDetail(String id, String model) {
        CarPicActivity.actionStart(getActivity(), id, model);
    }
}
