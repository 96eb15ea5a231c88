/*
 * Shows string-keyed maps as rows of R.layout.listitem_bigshotinfluentialman, one row per map. A
 * row is inflated only when getView gets no convertView to reuse. That new row gets a thumbnail
 * sized from the screen width, a hidden hit-count field and a ViewHolder tag caching its children.
 * On every call the map at the position fills the texts, and Glide loads the thumbnail.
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

public class BigShotInfluentialManAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<>();

	/**
	 * Stores the caller's list reference directly, so later edits to it show after
	 * notifyDataSetChanged; passing null makes getCount throw.
	 */
	public BigShotInfluentialManAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// The position is returned as the id, so ids follow position, not content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_bigshotinfluentialman, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_influentialman);
			holder.title = (TextView) convertView.findViewById(R.id.txt_influentialman_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_influentialman_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_influentialman_comment);
			// Set only when the row is inflated, so it carries over to recycled rows; the hidden
			// view still takes up its space.
			holder.comment.setVisibility(View.INVISIBLE);
			android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = (screenWidth / 4) + 50;
			// Example for a 720-pixel screen: width 720/4+50 = 230 and height (720+200)/6 = 153,
			// with integer division.
			params.height = ((screenWidth + 200) / 6);
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> map = list.get(position);
			// The keys thumb, title, date and hits must all be present and non-null, because
			// toString on a null value throws. The override uses the same numbers as the layout
			// size.
			Glide.with(context).load("http://www.sample-host.example/" + map.get("thumb").toString()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override((screenWidth / 4) + 50, (screenWidth + 200) / 6).placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.title.setText(map.get("title").toString());
			holder.date.setText(map.get("date").toString());
			holder.comment.setText("浏览量：" + map.get("hits").toString());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
