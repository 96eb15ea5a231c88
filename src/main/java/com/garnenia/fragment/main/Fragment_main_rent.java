/*
 * Builds a car listing screen inside a LoadingView: a filter panel of six radio groups filled from
 * fixed string arrays, and a paged pull-to-refresh list filled by HTTP GET requests. onCreateView
 * runs init, which builds the filter groups, then initAllData, which wires the list and asks for
 * page 1. Each successful response appends parsed JSON items as maps to all_list, which the
 * adapter shares, then sends message 5 so the handler can switch between the list and the notice
 * text. pageNum is shared by refresh, load-more, reload and the failure rollback, and the filter
 * button swaps which of the list and the filter panel is visible.
 */
package com.garnenia.fragment.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.adapter.RentAdapter;
import com.garnenia.views.RadioButtonFactory;
import com.garnenia.views.FlowRadioGroup;
import com.garnenia.views.LoadingView;
import com.garnenia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_main_rent extends Fragment implements View.OnClickListener {

	private TextView txt_notice;
	private LinearLayout layout_rent;// 整体包括筛选
	private ImageView img_arrow;
	// 筛选
	private Button btn_select; // 筛选
	private Button btn_update; // 刷新
	private LinearLayout layout_rent_filter;
	private RadioButton radioButton;

	private FlowRadioGroup flowProvince;// 省份
	private FlowRadioGroup flowDomain;// 区域
	private FlowRadioGroup flowType;// 类型
	private FlowRadioGroup flowNumber;// 乘车人数
	private FlowRadioGroup flowLicense;// 驾照
	private FlowRadioGroup flowGear;// 挡位

	private XListView listview_rent; // 主界面ListView
	/**
	 * The adapter is built on this same list object, so items are cleared and appended here and
	 * then shown through notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> all_list;
	private RentAdapter allListAdapter;

	// 请求网络
	private int pageNum = 1;
	/**
	 * Holds the response "message" after a code 200 reply, or empty text otherwise; the handler
	 * shows a no-more-data toast when it is null or empty.
	 */
	private String message;
	// 加载
	private LoadingView mLoadingFramelayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every later findViewById goes through this wrapper, so it must exist before init and
		// initAllData run.
		mLoadingFramelayout = new LoadingView(getActivity(), R.layout.fragment_main_rent_old);
		init();
		// Runs after init because the handler it sets off uses layout_rent and btn_select, which
		// init looks up.
		initAllData();
		return mLoadingFramelayout;

	}

	private void init() {
		layout_rent = (LinearLayout) mLoadingFramelayout.findViewById(R.id.layout_rent);
		img_arrow = (ImageView) mLoadingFramelayout.findViewById(R.id.img_arrow);
		btn_select = (Button) mLoadingFramelayout.findViewById(R.id.btn_bargain_0);
		btn_select.setOnClickListener(this);
		btn_select.setClickable(true);
		btn_update = (Button) mLoadingFramelayout.findViewById(R.id.btn_bargain_1);
		btn_update.setOnClickListener(this);
		// This button's case in onClick does nothing, so it is also made unclickable.
		btn_update.setClickable(false);
		layout_rent_filter = (LinearLayout) mLoadingFramelayout.findViewById(R.id.layout_rent_filter);
		// 筛选控件
		flowProvince = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_province);
		flowDomain = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_domain);
		flowType = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_type);
		flowNumber = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_number);
		flowLicense = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_license);
		flowGear = (FlowRadioGroup) mLoadingFramelayout.findViewById(R.id.layout_gear);

		// Indices 0 to 5 each pick one label array and one radio group in getData.
		for (int i = 0; i < 6; i++) {
			getData(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bargain_0:
			// listview_rent is set in initAllData during onCreateView, so it exists by the time
			// this button can be clicked.
			if (isSelect) {
				img_arrow.setImageResource(R.drawable.down);
				isSelect = false;
				layout_rent_filter.setVisibility(View.GONE);
				listview_rent.setVisibility(View.VISIBLE);
			} else {
				img_arrow.setImageResource(R.drawable.up);
				isSelect = true;// 表示筛选区域开
				listview_rent.setVisibility(View.GONE);
				layout_rent_filter.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_bargain_1:
			break;
		default:
			break;
		}

	}

	private void initAllData() {

		listview_rent = (XListView) mLoadingFramelayout.findViewById(R.id.list_rent);
		listview_rent.setPullLoadEnable(true);

		txt_notice = (TextView) mLoadingFramelayout.findViewById(R.id.txt_notice);
		all_list = new ArrayList<HashMap<String, Object>>();
		allListAdapter = new RentAdapter(all_list, getActivity());
		listview_rent.setAdapter(allListAdapter);
		listview_rent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		listview_rent.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh drops every loaded page and starts again from page 1.
				all_list.clear();
				allListAdapter.notifyDataSetChanged();
				pageNum = 1;
				getDiscountByCity(pageNum);
			}

			@Override
			public void onLoadMore() {
				// The page number goes up before the request; onFailure puts it back if the
				// request fails.
				pageNum++;
				getDiscountByCity(pageNum);
			}

		});

		pageNum = 1;
		getDiscountByCity(pageNum);

	}

	private void getDiscountByCity(int num) {
		String url = null;
		// Page 1 is sent without a page parameter, and later pages add it, so a num of 3 ends the
		// URL with "&page=3".
		if (num > 1) {
			url = "http://carservice.example/?m=app&c=app_benefit_data&a=app_yuhui_tj_citylist&city=changchun&page=" + num;
		} else {
			url = "http://carservice.example/?m=app&c=app_benefit_data&a=app_yuhui_tj_citylist&city=changchun";
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// 访问失败
				if (pageNum > 1) {
					// Only load-more failures are rolled back: if loading page 3 fails, pageNum
					// goes back to 2 and the next load-more asks for 3 again.
					pageNum--;
				}
				listview_rent.stopRefresh();
				listview_rent.stopLoadMore();
				mLoadingFramelayout.showLoadFailed();
				// The reload listener is set again on each failure, and a reload clears the list
				// and restarts from page 1.
				mLoadingFramelayout.setOnReloadListener(new LoadingView.OnReloadListener() {

					@Override
					public void onReload() {
						mLoadingFramelayout.showLoading();
						all_list.clear();
						allListAdapter.notifyDataSetChanged();
						pageNum = 1;
						getDiscountByCity(pageNum);
					}
				});

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mLoadingFramelayout.hideLoading();
				try {
					String json = response.result;
					if (json != null) {
						JSONObject jobj = new JSONObject(json);
						// The code is read as a string and compared with "200"; a missing key
						// throws and goes to the catch block.
						String status = jobj.getString("code");
						Log.e("1233", jobj.toString());
						if (status.equals("200")) {
							message = jobj.getString("message");
							JSONArray array = jobj.getJSONArray("data");
							// Each item must have all twelve keys, or getString throws part way
							// through, and items already added from this page stay in the list.
							for (int i = 0; i < array.length(); i++) {
								JSONObject arrayobj = array.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", arrayobj.getString("id"));// 优惠车辆地Id
								map.put("series", arrayobj.getString("series"));// 车系
								map.put("model", arrayobj.getString("model"));// 车型
								map.put("mid", arrayobj.getString("mid"));// 车型代码
								map.put("price", arrayobj.getString("price"));// 车型价格
								map.put("dealer", arrayobj.getString("dealer"));// 经销商
								map.put("zhidaojia", arrayobj.getString("zhidaojia"));// 指导价
								map.put("cankaodijia", arrayobj.getString("cankaodijia"));// 市场参考价
								map.put("thumb", arrayobj.getString("thumb"));// 车型图片
								map.put("area_dealer_price", arrayobj.getString("area_dealer_price"));// 本地经销商参考价
								map.put("bid", arrayobj.getString("bid"));
								map.put("brand", arrayobj.getString("brand"));
								all_list.add(map);
							}
						} else {
							// For a non-200 reply the list is left as it is, and the empty message
							// makes the handler show the toast if the list has items.
							message = "";
						}
						// The handler receives message 5 only when the body is not null. A parse
						// exception also sends it from the catch block, so the list view is still
						// updated for that response.
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}

			}
		});
	}

	/**
	 * Created without a Looper, so its messages run on the thread that constructs the fragment.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				layout_rent.setVisibility(View.VISIBLE);
				if (all_list.size() != 0) {
					Log.e("aaaaaa", all_list.toString());
					txt_notice.setVisibility(View.GONE);
					listview_rent.setVisibility(View.VISIBLE);
					btn_select.setClickable(true);
					// Disabling transcript mode keeps the list from scrolling to the bottom when a
					// page is appended.
					listview_rent.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					allListAdapter.notifyDataSetChanged();
					listview_rent.stopRefresh();
					listview_rent.stopLoadMore();
					// getActivity is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null && (message == null || message.equals(""))) {
						Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.e("bbbbbbbbb", all_list.toString());
					listview_rent.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无相关特价车信息");
				}
			}
		}

	};

	/**
	 * Holds whichever label array getData is working on, and is replaced on every call.
	 */
	private String[] arr = new String[0];
	/**
	 * A boxed Boolean that starts as false, which means the filter panel is hidden.
	 */
	private Boolean isSelect = false;// 筛选区域状态判断，默认为false，表示默认隐藏
	private String[] province = { "吉林省", "上海市", "北京市", "天津市", "河北省", "湖南省", "山东省", "福建省" };
	private String[] domain = { "长城", "福田", "其他" };
	/**
	 * Four entries, so the type group gets four buttons.
	 */
	private String[] type = { "自行A型", "自行A型", "自行A型", "自行A型" };
	private String[] number = { "4人以下", "7人以下" };
	private String[] license = { "A照", "B照", "C照" };
	private String[] gear = { "自动", "手动" };

	/**
	 * Called by init with counts 0 to 5, and each count maps to one array and one group through
	 * the same if chains.
	 */
	private void getData(int count) {
		if (count == 0) {
			arr = province;
		} else if (count == 1) {
			arr = domain;
		} else if (count == 2) {
			arr = type;
		} else if (count == 3) {
			arr = number;
		} else if (count == 4) {
			arr = license;
		} else if (count == 5) {
			arr = gear;
		}
		for (int i = 0; i < arr.length; i++) {
			String text = arr[i].toString();
			RadioButton mButton = RadioButtonFactory.createRadioButton(getActivity(), text);
			mButton.setTag(i);
			// Tag and id are both the index within the group, so ids repeat across groups; for
			// example, the gear buttons get ids 0 and 1, as the first two province buttons do.
			mButton.setId(i);
			// A drawable with a null bitmap replaces the radio indicator, so only the label text
			// shows.
			mButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			if (count == 0) {
				flowProvince.addView(mButton);
			} else if (count == 1) {
				flowDomain.addView(mButton);
			} else if (count == 2) {
				flowType.addView(mButton);
			} else if (count == 3) {
				flowNumber.addView(mButton);
			} else if (count == 4) {
				flowLicense.addView(mButton);
			} else if (count == 5) {
				flowGear.addView(mButton);
			}
		}
		// 每组默认选中第一项
		if (count == 0) {
			// Child 0 is the first button added in this call when the group held no children
			// before.
			radioButton = (RadioButton) flowProvince.getChildAt(0);
		} else if (count == 1) {
			radioButton = (RadioButton) flowDomain.getChildAt(0);
		} else if (count == 2) {
			radioButton = (RadioButton) flowType.getChildAt(0);
		} else if (count == 3) {
			radioButton = (RadioButton) flowNumber.getChildAt(0);
		} else if (count == 4) {
			radioButton = (RadioButton) flowLicense.getChildAt(0);
		} else if (count == 5) {
			radioButton = (RadioButton) flowGear.getChildAt(0);
		}
		radioButton.setChecked(true);
		// Cleared so the field keeps no button reference between calls.
		radioButton = null;
	}

}
