/*
 * Shows a paged list of fans for the user id passed in the arguments, fetched with type=2, and
 * lets an entry be removed. HttpClient callbacks parse each reply and hand it to the Handler.
 * Message 1 appends the newest page to list, and message 2 reloads everything after a removal.
 * list is shared with the adapter, so it is changed in place and then redrawn with
 * notifyDataSetChanged. pageNum is the page to request next; it is reset to 1 on resume, refresh,
 * reload and removal.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.CelebrityActivity;
import com.garnenia.adapter.FansAdapter;
import com.garnenia.model.Follow;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.utils.Utility;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_mine_fans extends Fragment {
	private LoadingView mLoadingFramelayout;
	private String type;
	private String userId;
	private XListView listView;
	/**
	 * Handed to the adapter once, so it is only cleared and appended to, never replaced, or the
	 * adapter would keep showing an old list.
	 */
	private List<Follow> list;
	/**
	 * Holds the last parsed page; getData swaps in the parser's list and message 1 copies it into
	 * list.
	 */
	private List<Follow> listTemp;
	private FansAdapter adapter;

	/**
	 * Load-more raises it and a failed request lowers it again.
	 */
	private int pageNum = 1;
	private TextView txt_notice;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingView(getActivity(),
				R.layout.fragment_mine_follow);
		// Needs arguments to be set; getArguments() returns null otherwise and this line throws.
		type = getArguments().getString("type");
		userId = getArguments().getString("userId");
		list = new ArrayList<Follow>();
		listTemp = new ArrayList<Follow>();

		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		txt_notice = (TextView) view.findViewById(R.id.txt_notice);
		listView = (XListView) view.findViewById(R.id.list_follow);
		listView.setPullLoadEnable(true);
		adapter = new FansAdapter(list, getActivity(), userId);
		listView.setAdapter(adapter);

		adapter.setFansDel(new FansAdapter.FansDel() {
			@Override
			public void onRemoveFan(String followId) {
				removeFan(followId);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one before indexing, so position 1 opens list.get(0).
				CelebrityActivity.start(getActivity(),
						list.get(position - 1).getDk_id(),
						list.get(position - 1).getFollowId());
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh starts over: both lists are emptied and redrawn before page 1 is
				// requested, so new rows are not appended to stale ones.
				list.clear();
				listTemp.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}

			@Override
			public void onLoadMore() {

				// Raised before the request; onFailure lowers it again, so a failed load from page
				// 2 to 3 leaves pageNum at 2 and the next attempt asks for 3 again.
				pageNum++;
				getData(pageNum);
			}
		});

	}

	private void getData(int pagenum) {
		String Url = "";
		// For pagenum 3 the URL ends in &page=3; a value of 1 or less asks for page 1.
		if (pagenum > 1) {
			Url = "http://www.app-server.example/?m=app&c=app_my_data&a=app_guanzhu&uid="
					+ userId + "&type=2&page=" + pagenum;

		} else {
			Url = "http://www.app-server.example/?m=app&c=app_my_data&a=app_guanzhu&uid="
					+ userId + "&type=2&page=1";
		}
		HttpClient.getInstance().get(Url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {

				try {
					String result = response.body().string();
					LogUtils.e("1233", result);
					List<Follow> parsed = Utility.handleFollowResponse(result);
					// A null parse is treated as a failure, so the spinners stop and the reload
					// view appears.
					if (parsed == null) {
						onFailure(null, null);
						return;
					}
					// Only a reference swap here; the merge into list happens on the handler's
					// thread.
					listTemp = parsed;
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					onFailure(null, e);
				}

			}

			@Override
			public void onFailure(Request request, Exception e) {
				// onError and an unreadable reply come here too, so the list stops spinning.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Undoes the load-more increment; page 1 is never lowered, so a failed
						// first load stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						// Both are stopped because a failure may follow either a refresh or a
						// load-more.
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});

				mLoadingFramelayout.showLoadFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingView.OnReloadListener() {

							@Override
							public void onReload() {
								// A reload always restarts from page 1, not from the page that
								// failed.
								mLoadingFramelayout.showLoading();
								// 加载数据
								pageNum = 1;
								getData(pageNum);
							}
						});
			}

			@Override
			public void onError(Response response) {
				onFailure(null, null);
			}

		});

	}

	public void removeFan(String followId) {

		String url = "http://www.app-server.example//?m=app&c=app_my_data&a=app_fensi_del&id=" + followId;

		LogUtils.e("1233", url);
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {

			}

			@Override
			public void onSuccess(Response response) {
				try {
					String result = response.body().string();
					JSONObject object = new JSONObject(result);
					LogUtils.e("1233", result);
					JSONObject json = null;
					try {
						// The three counters are written in order; if "data" or a key is absent,
						// the JSONException stops the rest, earlier keys stay written, and the
						// reload below still runs.
						json = object.getJSONObject("data");
						SharedPrefsUtil.remove(getActivity(), "dz_num");
						SharedPrefsUtil.put(getActivity(), "dz_num",
								json.get("dz_num").toString().trim());
						SharedPrefsUtil.remove(getActivity(), "gz_num");
						SharedPrefsUtil.put(getActivity(), "gz_num",
								json.get("gz_num").toString().trim());
						SharedPrefsUtil.remove(getActivity(), "fs_num");
						SharedPrefsUtil.put(getActivity(), "fs_num",
								json.get("fs_num").toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An exception outside the inner try skips this, and the list stays as shown.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
				}
			}

			// A failed removal leaves the list and the stored counters unchanged.
			@Override
			public void onFailure(Request request, Exception e) {

			}

			@Override
			public void onError(Response response) {

			}

		});
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the fragment; every change to list after a request happens here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLoadingFramelayout.hideLoading();
				// The notice appears only when nothing is loaded yet and the new page is empty
				// too. An empty page 3 after 20 rows goes to the else branch, which adds nothing
				// and just stops the spinners.
				if (list.size() == 0 && (listTemp == null || listTemp.isEmpty())) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无相关信息");
				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Keeps the list from jumping to its end when a page is appended.
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					list.addAll(listTemp);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				break;
			case 2:// 删除后重新加载
				// Same reset as a pull-to-refresh, so the list is rebuilt from page 1 as the
				// server now returns it.
				list.clear();
				listTemp.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from CelebrityActivity, so the list is always
		// refetched from page 1.
		list.clear();
		listTemp.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		getData(1);
	}
}
