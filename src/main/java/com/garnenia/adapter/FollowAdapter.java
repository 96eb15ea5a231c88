/*
 * Fills each row of a followed-users list from a list of Follow records. Each row shows a count
 * header on the first row only, an avatar loaded by Glide from a server-relative thumb path, and a
 * follow button whose text and activated state come from the record's status. Tapping the button
 * moves it to the next of four texts and stores that text per followId in followTexts, so a
 * recycled row shows it again. It also sends a follow or unfollow request through getFollowData,
 * whose successful reply updates three counters in shared preferences.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Follow;
import com.garnenia.utils.LogUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注列表适配器
 */
public class FollowAdapter extends BaseAdapter {
	/**
	 * May be null; getCount and getView both treat null or empty as zero rows.
	 */
	private List<Follow> list = null;
	private Context context;
	private String userId;
	// 已切换的关注按钮文字,按followId保存
	private Map<String, String> followTexts = new HashMap<>();

	public FollowAdapter(List<Follow> list, Context mContext, String uid) {
		this.list = list;
		context = mContext;
		this.userId = uid;
	}


	@Override
	public int getCount() {
		if(list !=null && !list.isEmpty())
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from list by position, so this returns null for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// The avatar side is one sixth of the screen width, e.g. 1080 px gives 180 px. The same
		// value sizes the view and Glide's override, so the decoded bitmap matches the view.
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// A new row looks up its child views once and keeps them in a holder stored as the view's
		// tag; a recycled row takes the holder back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listitem_follow, null);
			holder.img_icon = (RoundImageView) view.findViewById(R.id.img_icon);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.txt_follow = (TextView) view.findViewById(R.id.txt_follow);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.btn_follow = (Button) view.findViewById(R.id.btn_follow);

			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) holder.img_icon.getLayoutParams();
			params.height = screenWidth / 6;
			params.width = screenWidth / 6;
			holder.img_icon.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if(list !=null && !list.isEmpty()){
			Follow contact = list.get(position);
			// Only row 0 shows the catalog header with the total from getSum. Other rows hide it,
			// so a recycled first-row view does not keep the header visible.
			if (position == 0){
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText("您关注了"+ list.get(position).getSum()+"人");
			}else{
				holder.tvLetter.setVisibility(View.GONE);
			}

			holder.txt_name.setText(list.get(position).getNickname());
			holder.txt_follow.setText("有" + list.get(position).getCount() + "人关注了TA" );
			RequestBuilder<Drawable> load;
			String url = "http://www.garnenia.com/" + list.get(position).getThumb().toString();
			load = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
			load.override(screenWidth / 6,screenWidth / 6).placeholder(R.drawable.icon).into(holder.img_icon);
			// A text stored by an earlier tap takes precedence over the server status, so a
			// toggled button keeps its new state after scrolling.
			String shown = followTexts.get(list.get(position).getFollowId());
			if (shown != null) {
				holder.btn_follow.setText(shown);
				// Activated marks the two texts that mean the user is currently following.
				holder.btn_follow.setActivated(shown.equals("互相关注") || shown.equals("已关注"));
			}else if(list.get(position).getStatus().equals("1")){ //互相关注
				holder.btn_follow.setText("互相关注");
				holder.btn_follow.setActivated(true);
			}else if(list.get(position).getStatus().equals("2")) { //已关注
				holder.btn_follow.setText("已关注");
				holder.btn_follow.setActivated(true);
			}else if(list.get(position).getStatus().equals("3")) { //回关
				holder.btn_follow.setText("回关");
				holder.btn_follow.setActivated(false);
			}

            /* 设置按钮点击事件
            * */
          holder.btn_follow.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The state moves on by current text: 互相关注 goes to 回关 and 已关注 goes to 关注, both
                  // sending flag 0. 关注 goes to 已关注 and 回关 goes to 互相关注, both sending flag 1. The
                  // button changes before the request is sent.
                  Button button = (Button) v;
                  if (button.getText().equals("互相关注")){
                      button.setText("回关");
                      button.setActivated(false);
                      // 取消关注
                      getFollowData(list.get(position).getFollowId(),"0");
                  }else if (button.getText().equals("已关注")){
                      button.setText("关注");
                      button.setActivated(false);
                      // 取消关注
                      getFollowData(list.get(position).getFollowId(),"0");
                  }else if (button.getText().equals("关注")){
                      button.setText("已关注");
                      button.setActivated(true);
                      // 关注
                      getFollowData(list.get(position).getFollowId(),"1");
                  }else if (button.getText().equals("回关")){
                      button.setText("互相关注");
                      button.setActivated(true);
                      // 关注
                      getFollowData(list.get(position).getFollowId(),"1");
                  }
                  // The button's text is stored after every tap, whichever branch ran.
                  followTexts.put(list.get(position).getFollowId(), button.getText().toString());
              }
          });
		}
		return view;
	}

	/**
	 * Holds the looked-up child views of one row.
	 */
	static final class ViewHolder{
		RoundImageView img_icon;
		TextView txt_name;
		TextView txt_follow;
		TextView tvLetter;
		Button btn_follow;
	}

	/**
	 * 关注或取消关注
	 */
	private void getFollowData(String itemid, String status){
		// flag is 1 to follow and 0 to unfollow; id is the row's followId and uid is the adapter's
		// userId.
		String url = "http://www.garnenia.com//?m=app&c=app_my_data&a=app_guanzhu_cancel&id="+itemid+"&flag="+status+"&uid="+userId;
		LogUtils.e("1233",url);
		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					String re = response.body().string();
					LogUtils.e("1233",re);
					JSONObject root = new JSONObject(re);
					try {
						// The reply must carry a data object with dz_num, gz_num and fs_num. Each
						// key is removed and then rewritten as a trimmed string. If a key is
						// missing, a JSONException stops the later writes, but the earlier ones
						// stay.
						JSONObject data = root.getJSONObject("data");
						//修改SharedPreferences值
						SharedPrefsUtil.remove(context, "dz_num");
						SharedPrefsUtil.put(context, "dz_num", data.get("dz_num").toString().trim());
						SharedPrefsUtil.remove(context, "gz_num");
						SharedPrefsUtil.put(context, "gz_num", data.get("gz_num").toString().trim());
						SharedPrefsUtil.remove(context, "fs_num");
						SharedPrefsUtil.put(context, "fs_num", data.get("fs_num").toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
			// Only onSuccess acts; errors, failures and start events are ignored.
			@Override
			public void onError(Response response) {
			}
			@Override
			public void onFailure(Request request, Exception e) {
			}
			@Override
			public void onStart(Request request) {
			}

		});
	}

}
