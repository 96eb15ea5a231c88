/*
 * Runs keyword searches against a paged news endpoint and shows the results in a pull-to-refresh
 * list. In "news" mode, taken from the "pageType" intent extra, it also loads hot brands as
 * tappable chips. A search can start from the search button, a brand chip or an auto-complete row;
 * each resets pageNumber to 1, clears newsList and calls searchNews, while pull-to-refresh and
 * load-more reuse the static keyword. HTTP callbacks parse replies off the main thread and pass
 * results to the handler by message code (1 results, 3 brands, 5 empty), which updates the views
 * on the main thread.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.model.SearchAutoData;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.DelayedToast;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.WebViewLauncher;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.TextViewFactory;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.adapter.NewsListAdapter;
import app.adapter.SearchAutoAdapter;

import com.lidroid.xutils.HttpUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener {
	private ImageView backImg;
	private EditText searchEdit;
	private TextView searchBtn;
	private ImageView delImg;

	/**
	 * Static, so it outlives this instance until finish() sets it to null; refresh and load-more
	 * search with whatever it holds.
	 */
	public static String keyword = null;
	
	private ListView autoListView;
	private SearchAutoAdapter autoAdapter;
	public static boolean autoSearchEnable = false;
	
	private Intent intent;
	private String pageType;
	
	//热门品牌
	private LinearLayout hotLinear;
	private FlowLayout hotFlow;
	private List<HashMap<String, Object>> brandData; // 品牌数据
	
	//车型新闻列表
	private SmartRefreshLayout refreshAndLoadLayout;
	private ListView newsListView;
	private List<News> newsList;
	/**
	 * Replaced by each successful parse on the network thread and read by message 1; the message
	 * is sent only after the assignment, so the handler sees the new page.
	 */
	private List<News> pendingNewsList; //待添加数据
	private NewsListAdapter newsAdapter;
	//初始页数为1
	private int pageNumber = 1;

	/**
	 * Built on the main thread while the activity is constructed, so handleMessage runs on the
	 * main looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogUtil.dismissProgress();
				hotLinear.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
				// Disabling transcript mode keeps the list from jumping to the bottom when a page
				// is appended.
				newsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Message 1 is sent only for a non-empty page, so in practice the page is appended
				// to newsList and the adapter is refreshed.
				if(pendingNewsList.size() == 0){
					refreshAndLoadLayout.setNoMoreData(true);
				}else{
					newsList.addAll(pendingNewsList);
				}
				newsAdapter.notifyDataSetChanged();

				refreshAndLoadLayout.finishRefresh();
				refreshAndLoadLayout.finishLoadMore();
				break;
			case 3:
				// Adds one chip per entry in brandData; loadHotBrands runs once from onCreate, so
				// the chips are built once.
				for(int i = 0; i < brandData.size(); i++){
					final TextView txt = TextViewFactory.createWideTextView(SearchActivity.this, brandData.get(i).get("brand").toString());
					txt.setTextColor(getResources().getColorStateList(R.color.black));
					txt.setBackgroundResource(R.drawable.rounded_edittext);
					txt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chips search only in news mode; setting the text also fires the
							// TextWatcher, which filters the auto-complete list.
							if(pageType != null && "news".equals(pageType)){
								//点击热门品牌时重置页码为1
								pageNumber = 1;
								searchEdit.setText(txt.getText().toString());
								searchEdit.setSelection(txt.getText().toString().length());
								keyword = searchEdit.getText().toString();
								ProgressDialogUtil.showProgressWithCancelable(
										SearchActivity.this, "加载中……",
										true);
								newsList.clear();
								newsAdapter.notifyDataSetChanged();
								searchNews(keyword, pageNumber);
							}
						}
					});
					txt.setTag(i);
					txt.setClickable(true);
					hotFlow.addView(txt);
				}
				break;
			case 5:
				ProgressDialogUtil.dismissProgress();
				// If results are already shown, an empty page just ends the paging and a toast
				// says so; if nothing is shown, the list is hidden and the empty dialog appears.
				if(newsList.size() != 0){
					refreshAndLoadLayout.finishRefresh();
					refreshAndLoadLayout.finishLoadMore();
					Toast.makeText(SearchActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
				}else{
					refreshAndLoadLayout.finishRefresh();
					refreshAndLoadLayout.finishLoadMore();
					newsListView.setVisibility(View.GONE);
					// The reply may arrive after the activity has closed, and a dialog can't be
					// shown on a destroyed activity's window.
					if (!isDestroyed()) {
						showEmptyDialog();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 获取热门品牌
	 */
	private void loadHotBrands(){
		// Expects a JSON object whose "data" array holds objects with a "brand" string; each one
		// becomes a map keyed "brand" in brandData.
		HttpClient.getInstance().get("https://www.news-portal.example/?m=app&c=app_news_data&a=app_news_push", new HttpClient.HttpCallback() {
			
			@Override
			public void onStart(Request request) {
			}
			
			@Override
			public void onSuccess(Response response) {
				try {
					String body = response.body().string();
					// Read or parse errors are only printed, and onError and onFailure do nothing,
					// so on any failure the hot-brand area stays empty.
					if(body != null){
						JSONArray dataArray = new JSONObject(body).getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							HashMap<String, Object> d = new HashMap<String, Object>();
							d.put("brand", dataArray.getJSONObject(i).getString("brand"));
							brandData.add(d);
						}
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Response e) {
				
			}
			
			@Override
			public void onFailure(Request request, Exception e) {
			}
		});
	}

	// 根据携带的关键字搜索
	private void searchNews(String kw, int page) {
		HttpUtils util = new HttpUtils();
		String urlStr = "";
		// Example: kw "abc" on page 1 gives the base URL plus "&k=abc"; on page 3 it gives
		// "&k=abc&page=3". The first page leaves out the page parameter.
		if(page > 1){
			urlStr = "https://www.news-portal.example/?m=app&c=app_news_data&a=app_news_search" + "&k=" + kw + "&page=" + page;
		}else{
			urlStr = "https://www.news-portal.example/?m=app&c=app_news_data&a=app_news_search" + "&k=" + kw;
		}
		
		HttpClient.getInstance().get(urlStr, new HttpClient.HttpCallback() {
			
			@Override
			public void onStart(Request request) {
			}
			
			@Override
			public void onSuccess(Response response) {
				try {
					// 读取返回内容并解析为新闻列表
					String content = response.body().string();
					List<News> parsed = DataParser.parseNews(content, "");
					// A null parse result is routed through onFailure, like an exception or an
					// HTTP error, so the page rollback and the indicator reset happen in one
					// place.
					if (parsed == null) {
						onFailure(response.request(), null);
						return;
					}
					pendingNewsList = parsed;

					// An empty but non-null page is not a failure: it goes to message 5, and
					// pageNumber stays advanced.
					if (pendingNewsList.size() != 0) {
						// 数据刷新显示消息
						handler.sendEmptyMessage(1);
					} else {
						// 无抓取到数据
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					onFailure(response.request(), e);
				}
			}
			
			@Override
			public void onError(Response e) {
				onFailure(e.request(), null);
			}
			
			@Override
			public void onFailure(Request request, Exception e) {
				// Runs on the network thread: the dialog and both indicators end on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (pageNumber > 1) {
							pageNumber--;
						}
						ProgressDialogUtil.dismissProgress();
						refreshAndLoadLayout.finishRefresh(false);
						refreshAndLoadLayout.finishLoadMore(false);
					}
				});
			}
		});
	}

	// 初始化界面元素
	private void initViews() {
		backImg = (ImageView) findViewById(R.id.img_title_left);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchBtn = (TextView) findViewById(R.id.txt_search_enter);
		delImg = (ImageView) findViewById(R.id.img_delete);
		autoAdapter = new SearchAutoAdapter(SearchActivity.this, -1, this);
		hotLinear = (LinearLayout) findViewById(R.id.llayout_hot);
		hotFlow = (FlowLayout) findViewById(R.id.layout_hot);
		autoListView = (ListView)findViewById(R.id.auto_listview);
		autoListView.setAdapter(autoAdapter);
		autoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				// Copies the chosen suggestion into the search box and searches with it.
				SearchAutoData data = (SearchAutoData) autoAdapter.getItem(pos);
				String content = data.getContent();
				searchEdit.setText(content);
				keyword = searchEdit.getText().toString();
				// Unlike the search button, this path does not check pageType before searching.
				if (TextUtils.isEmpty(keyword)) {
					DelayedToast.show(SearchActivity.this, "关键字不能为空", 2000);
				} else {
					//新的搜索从第一页开始
					pageNumber = 1;
					ProgressDialogUtil.showProgressWithCancelable(SearchActivity.this, "加载中……", true);
					newsList.clear();
					newsAdapter.notifyDataSetChanged();
					searchNews(keyword, pageNumber);
					
				}
				// The keyboard is hidden whether or not a search started.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			
		});
		refreshAndLoadLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		ClassicsHeader classicsHeader = new ClassicsHeader(this);
		// Finish durations are in milliseconds: the header closes after 50 and the footer at once,
		// once the handler finishes them.
		classicsHeader.setFinishDuration(50);
		refreshAndLoadLayout.setRefreshHeader(classicsHeader);
		ClassicsFooter footer = new ClassicsFooter(this);
		footer.setFinishDuration(0);
		refreshAndLoadLayout.setRefreshFooter(footer);
		//开启刷新和加载更多功能
		refreshAndLoadLayout.setEnableRefresh(true);
		refreshAndLoadLayout.setEnableLoadMore(true);
		// With auto load-more off, the next page loads only when the user pulls the footer, not
		// when the list is scrolled to its end.
		refreshAndLoadLayout.setEnableAutoLoadMore(false);
		//下拉事件
		refreshAndLoadLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				//重置页码为1
				pageNumber = 1;
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
				searchNews(keyword, pageNumber);
			}
		});
		//加载更多
		refreshAndLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page counter advances before the request; a failed request rolls it back, so
				// the next pull asks for that page again.
				pageNumber++;
				searchNews(keyword, pageNumber);
			}
		});
		// 车型新闻列表
		newsListView = (ListView) findViewById(R.id.list_search_news);
		/**
		 * 设置元素属性
		 */
		searchBtn.setText("搜索");
		newsList = new ArrayList<News>();
		pendingNewsList = new ArrayList<News>();
		newsAdapter = new NewsListAdapter(SearchActivity.this, newsList);
		newsListView.setAdapter(newsAdapter);
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				autoAdapter.filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty: the delete icon hides and, in news mode,
				// the results are cleared and the hot-brand panel comes back.
				String temp = s.toString().trim();
				if (temp == null || "".equals(temp) || temp.length() < 1) {
					delImg.setVisibility(View.GONE);
					if(pageType != null && "news".equals(pageType)){
						newsList.clear();
						newsListView.setVisibility(View.GONE);
						hotLinear.setVisibility(View.VISIBLE);
					}
				} else {
					delImg.setVisibility(View.VISIBLE);
				}
			}
		});
		delImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting null text fires afterTextChanged with empty text, which already hides
				// this icon and resets the news views; the block below does that reset again.
				searchEdit.setText(null);
				
				if(pageType != null && "news".equals(pageType)){
					newsList.clear();
					newsListView.setVisibility(View.GONE);
					hotLinear.setVisibility(View.VISIBLE);
				}
			}
		});

		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty keyword gets a toast; outside news mode a non-empty keyword starts no
				// search. In every case the keyboard is hidden.
				keyword = searchEdit.getText().toString();
				if (TextUtils.isEmpty(keyword)) {
					DelayedToast.show(SearchActivity.this, "关键字不能为空", 2000);
				} else {
					if(pageType != null && "news".equals(pageType)){
						//新的搜索从第一页开始
						pageNumber = 1;
						ProgressDialogUtil.showProgressWithCancelable(
								SearchActivity.this, "加载中……",
								true);
						newsList.clear();
						newsAdapter.notifyDataSetChanged();
						searchNews(keyword, pageNumber);
						autoAdapter.filter(null);
					}
				}
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		});

		newsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Passes the clicked row's id, cast to int, together with the whole newsList to
				// the launcher.
				WebViewLauncher.openNewsDetail(
						(int) id, newsList, SearchActivity.this);
			}
		});
	}
	
	/**
	 * 弹出空列表消息框
	 */
	private void showEmptyDialog() {
		// Reuses the R.layout.isquit layout and sets its title text to the no-results message.
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.isquit, null);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.txt_title);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		// The content is set after show(), since an AlertDialog installs its own layout when first
		// shown and would replace a view set earlier.
		dialog.show();
		dialog.setContentView(dialogView);
		tvTitle.setText("未查询到相关信息,请重试");
		Button btnOk = (Button) dialogView.findViewById(R.id.btn_confirm);
		Button btnNo = (Button) dialogView.findViewById(R.id.btn_cancel);
		// Only the confirm button is visible, and the dialog isn't cancelable, so only that button
		// closes it.
		btnNo.setVisibility(View.GONE);
		btnNo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Clears the static keyword so the next instance of the screen doesn't start with this
		// query.
		keyword = null;
	}

	@Override
	public void onClick(View v) {
		// No ids are handled, so any click routed to the activity itself is ignored.
		switch (v.getId()) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// 获取启动时传入的页面类型
		intent = getIntent();
		// A missing pageType, or any value other than "news", skips the hot brands and stops the
		// button and chips from searching.
		pageType = intent.getStringExtra("pageType");
		
		// brandData must exist before loadHotBrands runs, because its callback adds to it, and
		// before initViews wires the chips that read it.
		brandData = new ArrayList<HashMap<String,Object>>();
		
		initViews();
		
		if(pageType != null && "news".equals(pageType)){
			autoListView.setVisibility(View.VISIBLE);
			// 加载热门品牌
			loadHotBrands();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back is handled on ACTION_DOWN through finish(), so the keyword is cleared; returning
	    // true stops the default handling from running as well.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) { 
	    	finish();
	        return true; 
	    } 
	    return super.onKeyDown(keyCode,event); 
	} 
}
