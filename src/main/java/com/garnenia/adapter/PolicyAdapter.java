/*
 * Binds a list of string-keyed maps to rows of listitem_policy, each showing a remotely loaded
 * thumbnail, a title, a date and a hidden hits line. getView inflates a row only when ListView
 * offers no recycled view, keeps the looked-up child views in a ViewHolder tag, and rebinds the
 * row from the map at the given position on every call. The image box size is derived from the
 * screen width, so the view and the Glide decode size agree.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolicyAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public PolicyAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size() <= 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int screenW = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_policy, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_policy);
			holder.title = (TextView) convertView
					.findViewById(R.id.txt_policy_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.txt_policy_date);
			holder.comment = (TextView) convertView
					.findViewById(R.id.txt_policy_comment);
			// The hits text is still set below but is not shown; INVISIBLE keeps the space the
			// view takes in the row, unlike GONE.
			holder.comment.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			// The box is sized from the screen width: a 1080 px screen gives 1080/4+50 = 320 wide
			// and (1080+200)/6 = 213 high after integer division, and the same figures go to
			// Glide's override below.
			lp.width = screenW / 4 + 50;
			lp.height = (screenW + 200) / 6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> hashMap = list.get(position);

			// Every map must hold thumb, title, date and hits with non-null values, because each
			// one is read with toString.
			Glide.with(context).load("http://www.newsportal.example/" + hashMap.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(screenW / 4 + 50, (screenW + 200) / 6)
					.placeholder(R.drawable.default_pic_32)
					.into(holder.img);
			holder.title.setText(hashMap.get("title").toString());
			holder.date.setText(hashMap.get("date").toString());
			holder.comment.setText("浏览量：" + hashMap.get("hits").toString());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title, date, comment;
	}
}
