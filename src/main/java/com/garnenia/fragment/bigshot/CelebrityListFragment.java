/*
 * Shows a paged list of celebrities in a pull-to-refresh list view, and a floating button that
 * opens a verification web page for a logged-in user or a login prompt otherwise. onCreateView
 * reads the logged-in user's id, shows up to ten rows cached in LitePal if there are any, and
 * otherwise requests page 1 from the server. loadCelebrities stores each parsed batch in
 * fetchedCelebrities, and the handler appends it to celebrities on its looper. The page field is
 * shared by the refresh, load-more and reload paths, and a failed request rolls it back.
 */
package com.garnenia.fragment.bigshot;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnenia.R;
import com.garnenia.activity.CelebrityTestActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.model.Celebrity;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.LoadingView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.CelebrityAdapter;

import com.scwang.smart.refresh.footer.ClassicsFooter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class CelebrityListFragment extends Fragment {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Rows currently shown. handleMessage appends to it, and refresh and reload clear it, each
     * followed by notifyDataSetChanged on the adapter built from this list.
     */
    private List<Celebrity> celebrities;
    /**
     * The latest batch, from the local cache or one server page. Each successful response replaces
     * it, and handleMessage reads it once per message.
     */
    private List<Celebrity> fetchedCelebrities;
    private LoadingView stateLayout;
    private int page = 1;//页面标记
    private String loginState;
    /**
     * Stays null unless the stored login state parses and has an id. The floating button treats
     * null as not logged in.
     */
    private String userId = null;
    private CelebrityAdapter adapter;


    //通过handler将数据加载到页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper after onCreateView has returned, so listView,
            // refreshLayout and adapter are already set. A batch is appended and both refresh
            // indicators are finished as successful.
            if (msg.what == 1) {
                stateLayout.hideLoading();
                listView.setVisibility(View.VISIBLE);
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // An empty batch means the server had no further page. Load-more is marked as
                // exhausted and nothing is appended.
                if (fetchedCelebrities.size() == 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    celebrities.addAll(fetchedCelebrities);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateLayout = new LoadingView(getActivity(), R.layout.fragment_bigshot_celebrity);
        //获取数据
        try {
            // If the stored value is not a JSON object with an "id" key, the JSONException is
            // swallowed below and userId stays null.
            loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
            JSONObject jsonObject = new JSONObject(loginState);
            userId = jsonObject.getString("id");
        } catch (JSONException e1) {
        }
        celebrities = new ArrayList<Celebrity>();
        fetchedCelebrities = new ArrayList<Celebrity>();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Reads the first ten cached Celebrity rows. A non-empty result is shown without any
            // network request.
            fetchedCelebrities = LitePal.limit(10).offset(0).find(Celebrity.class);
            if (fetchedCelebrities.size() == 0) {
                page = 1;
                loadCelebrities(page);
            } else {
                page = 1;
                // The message is queued, not handled here. It runs after initViews has assigned
                // the views that handleMessage uses.
                handler.sendEmptyMessage(1);
            }
        } else {
            fetchedCelebrities = LitePal.limit(10).offset(0).find(Celebrity.class);
            if (fetchedCelebrities.size() == 0) {
                // With no network and an empty cache, only a toast is shown and no request is
                // made.
                Toast.makeText(getActivity(), "网络走丢了，请检查网络设置", Toast.LENGTH_LONG).show();
            } else {
                page = 1;
                handler.sendEmptyMessage(1);
            }
        }
        initViews(stateLayout);
        return stateLayout;
    }

    //加载达人秀
    private void loadCelebrities(int page) {
        String url;
        // Any page of 1 or less requests page 1. For example, page 0 gives "&page=1" and page 3
        // gives "&page=3".
        if (page > 1) {
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=" + "达人秀" + "&page=" + page;
        } else {
            url = "https://www.portal.example/?m=app&c=app_news_data&a=app_news_dakaxiu&catname=" + "达人秀" + "&page=" + 1;
        }

        // The page parameter shadows the field. The callbacks below use
        // CelebrityListFragment.this.page to change the field.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onError(Response response) {
                // An HTTP error response takes the same path as a transport failure, passing along
                // its request.
                onFailure(response.request(), null);
            }

            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                // Posted: the first request is sent before initViews assigns refreshLayout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 is never decremented. A failure on page 3 sets the field back to
                        // 2, so the next load-more asks for 3 again.
                        if (CelebrityListFragment.this.page > 1) {
                            CelebrityListFragment.this.page--;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
                stateLayout.showLoadFailed();
                // Each failure installs a new reload listener. A reload empties the list and
                // starts over from page 1.
                stateLayout.setOnReloadListener(new LoadingView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        stateLayout.showLoading();
                        celebrities.clear();
                        adapter.notifyDataSetChanged();
                        CelebrityListFragment.this.page = 1;
                        loadCelebrities(CelebrityListFragment.this.page);
                    }
                });
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // A body that cannot be read shows the failure view.
                    String responseData = response.body().string();
                    List<Celebrity> parsed = DataParser.parseCelebrities(responseData);
                    // A null result from the parser is treated as a failure, so the failure view
                    // and rollback run instead of the handler message.
                    if (parsed == null) {
                        onFailure(response.request(), null);
                        return;
                    }
                    // The batch is replaced before the message is sent, so handleMessage sees this
                    // response's rows.
                    fetchedCelebrities = parsed;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    onFailure(response.request(), e);
                }
            }
        });
    }


    //初始化组件
    private void initViews(View view) {
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setBackgroundColor(Color.BLUE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with network gets the web page. Offline users get a short
                // toast, and a null userId opens the login dialog whatever the network state.
                if (userId != null) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        WebViewActivity.start(getActivity(), "", "https://www.portal.example/percenter.php?go=renzheng&id=" + userId, "我要认证", "我要认证");
                    } else {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new LoginPromptDialog(getActivity()).showLoginDialog();
                }
            }
        });
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setFinishDuration(50));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more starts only when the user pulls up, never automatically at the list's end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh also deletes every cached Celebrity row. The next onCreateView then
                // finds an empty cache and goes to the network.
                celebrities.clear();
                fetchedCelebrities.clear();
                LitePal.deleteAll(Celebrity.class);
                adapter.notifyDataSetChanged();
                page = 1;
                loadCelebrities(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is incremented before the request. The first load-more asks for page 2,
                // and a failure decrements it again.
                page++;
                loadCelebrities(page);
            }
        });
        listView = (ListView) view.findViewById(R.id.list_celebrity);
        adapter = new CelebrityAdapter(celebrities, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes directly into celebrities, the list that handleMessage
                // fills.
                CelebrityTestActivity.start(getActivity(), celebrities.get(position).getCelebrityId(), "");
            }
        });
    }


}
