/*
 * Binds a list of Follow records to list rows showing an avatar, nickname, follower count, a
 * total-count header on the first row, and a follow toggle button. The button label comes from the
 * record's status unless followTexts already holds a label that an earlier click set for that
 * followId. A click flips the label, sends the followId, a flag and uid through updateFollow, and
 * then stores the new label in followTexts. On a successful response, updateFollow copies the
 * dz_num, gz_num and fs_num values from the "data" object into shared preferences.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.model.Follow;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.RoundImageView;

import okhttp3.Request;
import okhttp3.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingAdapter extends BaseAdapter {

	private Context context = null;
	private List<Follow> follows = null;
	/**
	 * Appended as the uid query parameter to every follow update request built in updateFollow.
	 */
	private String uid = "";
	// 已切换的关注按钮文字,按followId保存
	private Map<String, String> followTexts = new HashMap<>();
	
	public FollowingAdapter(List<Follow> list,Context context,String uid) {
		follows = list;
		this.context = context;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView only reads from the list
		// when items exist.
		if(follows != null && !follows.isEmpty()) {
			return follows.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The avatar is sized to one sixth of the screen width, so a 1080 px screen gives a 180 x
		// 180 px view. The same size is passed to Glide's override so the decoded image matches
		// the view.
		int width = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_follow, null);
			holder.icon = ((RoundImageView) convertView.findViewById(R.id.img_icon));
			holder.nameText = ((TextView) convertView.findViewById(R.id.txt_name));
			holder.followText = ((TextView) convertView.findViewById(R.id.txt_follow));
			holder.catalog = ((TextView) convertView.findViewById(R.id.catalog));
			holder.followButton = ((Button) convertView.findViewById(R.id.btn_follow));
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.width = (width/6); params.height =(width/6);
			holder.icon.setLayoutParams(params);
			// The holder is stored as the view's tag so that a recycled row takes the else branch
			// and skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(follows != null && !follows.isEmpty()) {
			final Follow follow = follows.get(position);
			if(position == 0) { //只在第一项显示关注总数
				holder.catalog.setVisibility(View.VISIBLE);
				// The total is read from the first record only, so the sums carried by later
				// records are never shown.
				holder.catalog.setText("您关注了"+follows.get(position).getSum()+"人");
			} else {
				holder.catalog.setVisibility(View.GONE);
			}

			holder.nameText.setText(follows.get(position).getNickname());
			holder.followText.setText("有" + follows.get(position).getCount() + "人关注了TA");

			String photo = "https://www.host.example/"+follows.get(position).getThumb().toString();
			com.bumptech.glide.Glide.with(context).load(photo).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).override(width/6, width/6).placeholder(R.drawable.icon).into(holder.icon);
			// A saved label takes precedence over the server status. Without it, a recycled or
			// rebound row would fall back to the status the list was loaded with and lose the
			// user's toggle.
			String shown = followTexts.get(follows.get(position).getFollowId());
			if(shown != null) {
				holder.followButton.setText(shown);
				// Only the two followed labels, "互相关注" and "已关注", mark the button as activated.
				holder.followButton.setActivated(shown.equals("互相关注") || shown.equals("已关注"));
			} else if(follows.get(position).getStatus().equals("1")) {
				holder.followButton.setText("互相关注");
				holder.followButton.setActivated(true);
			} else if(follows.get(position).getStatus().equals("2")) {
				holder.followButton.setText("已关注");
				holder.followButton.setActivated(true);
			} else if(follows.get(position).getStatus().equals("3")) {
				holder.followButton.setText("回关");
				holder.followButton.setActivated(false);
			}
			// The listener is replaced on every bind and captures this position, so a recycled
			// button always acts on the row it currently shows.
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button btn = (Button) v;
					String fid = "0";
					boolean isAct = false;
					// The four labels form two pairs. "互相关注" and "回关" swap with each other, as do
					// "已关注" and "关注". Moving to a followed label sends flag "1", and moving away
					// sends "0". Any other text returns before a request is sent or a label is
					// saved.
					if(btn.getText().equals("互相关注")) {
						btn.setText("回关");
						isAct = false;
						fid = "0";
					} else if(btn.getText().equals("已关注")) {
						btn.setText("关注");
						isAct = false;
						fid = "0";
					} else if(btn.getText().equals("关注")) {
						btn.setText("已关注");
						isAct = true;
						fid = "1";
					} else if(btn.getText().equals("回关")) {
						btn.setText("互相关注");
						isAct = true;
						fid = "1";
					} else {
						return;
					}
					btn.setActivated(isAct);
					// The toggled label is kept by followId, so rebinding this row shows it.
					updateFollow(follows.get(position).getFollowId(), fid);
					followTexts.put(follows.get(position).getFollowId(), btn.getText().toString());
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so binding does not search the layout again.
	 */
	static final class ViewHolder {
		RoundImageView icon;
		TextView nameText;
		TextView followText;
		TextView catalog;
		Button followButton;
	}

	/**
	 * Sends the followId and the flag chosen in the click handler as query parameters, then
	 * refreshes the stored counters from the reply.
	 */
	private void updateFollow(String fids, String flag) {
		HttpClient httpClient = HttpClient.getInstance();
		String path = "https://www.host.example//?m=app&c=app_my_data&a=app_guanzhu_cancel&id="+fids+"&flag="+flag+"&uid="+uid;
		httpClient.get(path,new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					// If the body cannot be read or parsed as a JSON object, the outer catch drops
					// the response and leaves the stored counters untouched.
					String result = response.body().string();
					JSONObject jsonObject = new JSONObject(result);
					try {
						// Each counter is removed and then put again in turn. If "data" or any key
						// is missing, the JSONException stops the sequence, so counters written
						// before the missing key stay updated.
						JSONObject data = jsonObject.getJSONObject("data");
						SharedPrefsUtil.remove(context,"dz_num");
						SharedPrefsUtil.put(context,"dz_num",data.get("dz_num").toString().trim());
						SharedPrefsUtil.remove(context,"gz_num");
						SharedPrefsUtil.put(context,"gz_num",data.get("gz_num").toString().trim());
						SharedPrefsUtil.remove(context,"fs_num");
						SharedPrefsUtil.put(context,"fs_num",data.get("fs_num").toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
			
			// Error, failure and start callbacks do nothing, so the label already toggled on the
			// button and in followTexts stays as it is.
			@Override
			public void onError(Response response) {
			}
			
			@Override
			public void onFailure(Request request, Exception ex) {
			}
			
			@Override
			public void onStart(Request request) {
			}
		});
	}
}
