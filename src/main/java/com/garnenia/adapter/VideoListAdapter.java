/*
 * Feeds a list of string-keyed maps, one per video, to an Android list widget as rows. getView
 * inflates a row only when no recycled view is given, sizes the thumbnail from the screen width,
 * and fills the image, type, title, date and hit count from fixed map keys. A ViewHolder kept in
 * the view's tag carries the looked-up child views into later reuse.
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

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	public VideoListAdapter(Context context,List<HashMap<String, Object>> list) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, replacing the empty initial list, so edits
		// the caller makes to that list show up as rows.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		if (list.size() <= 0){
			return 0;
		}else{
			return list.size();
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int width = ScreenUtils.getScreenWidth(context);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_video, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_video);
			holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_hits = (TextView) convertView.findViewById(R.id.txt_hits);
			// Full screen width at a 3:2 ratio with integer math, so a width of 1080 gives a
			// height of 720. This is set only on inflation, so recycled rows keep it.
			ViewGroup.LayoutParams params= holder.img.getLayoutParams();
			params.width = width;
			params.height = 2*width/3;
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every value is read with toString(), so each map needs non-null imgUrl, type, title,
		// date and hits entries.
		if (list != null && !list.isEmpty()) {
			// The imgUrl value is a relative path joined to a fixed host prefix before Glide loads
			// it; the placeholder shows until the image arrives.
			Glide.with(context).load("http://www.videosite.example/"+list.get(position).get("imgUrl").toString()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.default_pic).into(holder.img);
			holder.txt_type.setText(list.get(position).get("type").toString());
			holder.txt_title.setText(list.get(position).get("title").toString());
			holder.txt_date.setText(list.get(position).get("date").toString());
			// The hit count is followed by a fixed text suffix.
			holder.txt_hits.setText(list.get(position).get("hits").toString()+"人看过");
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView  txt_type;
		private TextView  txt_title;
		private TextView  txt_date;
		private TextView  txt_hits;
	}
}
