/*
 * Lists the signed-in user's liked or collected articles page by page, with pull to refresh and
 * load more. The "type" argument chooses the list: "我的获赞" uses cache tag "likeArticle" and server
 * type=2, and any other value uses "collectionArticle" and type=1. When the fragment is first
 * created, up to ten cached rows with that tag are shown right away; otherwise page 1 is
 * requested. Whether rows come from the cache or the server, they are put in listTemp and message
 * 1 is sent, and the handler appends them to list, which backs the adapter. pageNum is shared by
 * refresh, load more, reload and the failure rollback.
 */
package com.garnenia.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.adapter.NewsAdapter;
import com.garnenia.model.News;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.utils.Utility;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class Fragment_mine_collectionlike_article extends Fragment {
	private XListView listView;
	private NewsAdapter adapter;
	/**
	 * These are the rows on screen. They grow only through the handler's addAll and are cleared
	 * only by onRefresh.
	 */
	private List<News> list;
	/**
	 * Holds the most recent batch, read from the cache or parsed from a reply, until message 1
	 * appends it.
	 */
	private List<News> listTemp;
	private Intent intent;
	private TextView txt_notice;

	private LoadingView mLoadingFramelayout;

	private String type;
	private String loginState;
	private int pageNum = 1;
	/**
	 * Remains null when the stored login state is absent or its JSON has no "id", since that
	 * exception is ignored.
	 */
	private String userId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup and the first load happen once per fragment instance; a recreated view returns the
		// same cached root.
		if (mLoadingFramelayout == null) {
			mLoadingFramelayout = new LoadingView(getActivity(),
					R.layout.fragment_mine_collectionlike_article);
			list = new ArrayList<News>();
			listTemp = new ArrayList<News>();
			type = getArguments().getString("type");
			try {
				loginState = (String) SharedPrefsUtil.get(getActivity(), "loginState", "");
				JSONObject jsonObject = new JSONObject(loginState);
				userId = jsonObject.getString("id");
			} catch (JSONException e) {

			}
			// Cached rows win over the network either way. A fetch of page 1 happens only when
			// online with nothing cached; offline with nothing cached shows just a toast.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (type.equals("我的获赞")) {
					listTemp = LitePal
							.where("t = ?",
									"likeArticle")
							.limit(10).offset(0).find(News.class);
				} else {
					listTemp = LitePal
							.where("t = ?",
									"collectionArticle")
							.limit(10).offset(0).find(News.class);
				}
				if (listTemp.size() != 0) {
					pageNum = 1;
					handler.sendEmptyMessage(1);
				} else {
					pageNum = 1;
					getData(pageNum);
				}
			} else {
				if (type.equals("我的获赞")) {
					listTemp = LitePal
							.where("t = ?",
									"likeArticle")
							.limit(10).offset(0).find(News.class);
					if (listTemp.size() != 0) {
						pageNum = 1;
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(getActivity(), "网络走丢了，请检查网络设置",
								Toast.LENGTH_LONG).show();
					}
				} else {
					listTemp = LitePal
							.where("t = ?",
									"collectionArticle")
							.limit(10).offset(0).find(News.class);
					if (listTemp.size() != 0) {
						pageNum = 1;
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(getActivity(), "网络走丢了，请检查网络设置",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			initView(mLoadingFramelayout);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	/**
	 * The adapter wraps list directly, so appending to list and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_article);
		listView.setPullLoadEnable(true); // 加载更多
		txt_notice = (TextView) view.findViewById(R.id.txt_notice);
		adapter = new NewsAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The clicked row's id, cast to int, and the full list are handed to the detail
				// screen.
				StartActionUtils.startNewsWebDetail((int) id, list,
						getActivity());
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {// 刷新
				// Both lists and this tag's cached rows are dropped before page 1 is fetched, so
				// the fresh first page is not appended behind stale rows.
				list.clear();
				listTemp.clear();
				if (type.equals("我的获赞")) {
					String[] condition = new String[] { "t = ?", "likeArticle" };
					LitePal.deleteAll(News.class, condition);
				} else {
					String[] condition = new String[] { "t = ?", "collectionArticle" };
					LitePal.deleteAll(News.class, condition);
				}
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}
			
			@Override
			public void onLoadMore() {// 加载更多
				// For instance, with pages 1 and 2 shown this requests page 3, and a failure drops
				// pageNum back to 2.
				pageNum++;
				getData(pageNum);
			}
		});
	}
	
	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment, which is
	 * where message 1 and the failure runnable run.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				// "暂无相关信息" appears only while both lists are empty; an empty later page keeps the
				// rows already shown.
				if (listTemp.size() == 0 && list.size() == 0) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无相关信息");
				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Appending rows therefore does not pull the list down to its last item.
					listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
					list.addAll(listTemp);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void getData(final int pagenum) {
		String url = "";
		if (type.equals("我的获赞")) {
			// A pagenum of 1 or below always requests page 1; pagenum 4, for example, requests
			// "&page=4".
			if (pagenum > 1) {
				url = "http://www.appserver.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2" + "&page=" + pagenum;
			} else {
				url = "http://www.appserver.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=2" + "&page=1";
			}
		} else {
			if (pagenum > 1) {
				url = "http://www.appserver.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1" + "&page=" + pagenum;
			} else {
				url = "http://www.appserver.example/?m=app&c=app_my_data&a=app_shoucang_list&uid=" + userId + "&type=1" + "&page=1";
			}
		}
		LogUtils.e("1233ddd", url);
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {
			}

			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cancels the increment made by onLoadMore so the failed page is asked for
						// again next time; at page 1 pageNum stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingView.OnReloadListener() {

							@Override
							public void onReload() {
								mLoadingFramelayout.showLoading();
								// A reload sets paging back to page 1 before fetching.
								pageNum = 1;
								getData(pageNum);
							}
						});
			}

			@Override
			public void onSuccess(Response response) {
				try {
					String s = response.body().string();
					// only the reply to the first page is cached under this list's tag
					List<News> parsed;
					// Uses the same tag that onCreateView queries and onRefresh deletes, so the
					// two stay in step.
					if (pagenum == 1) {
						if (type.equals("我的获赞")) {
							parsed = Utility.handleNewsResponse(s, "likeArticle");
						} else {
							parsed = Utility.handleNewsResponse(s,
									"collectionArticle");
						}
					} else {
						parsed = Utility.handleNewsResponse(s, "");
					}
					// A reply that parses to null is treated like a network failure: the spinners
					// stop and the reload screen appears.
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					// The handler appends whatever listTemp holds when message 1 arrives, so it
					// must be assigned before the message is sent.
					listTemp = parsed;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					onFailure(null, e);
				}

			}

			@Override
			public void onError(Response response) {
				onFailure(null, null);
			}
		});
	}
}
