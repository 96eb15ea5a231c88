/*
 * Shows topic entries as rows of one layout, each with a thumbnail, title, date and view count.
 * The constructor keeps the given map list and a layout inflater. getView inflates the row and
 * caches its views in a holder the first time, reuses the holder when a row is recycled, and then
 * binds the map at that position.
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

public class TopicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private LayoutInflater inflater;

	public TopicAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (list.size() <= 0) {
			return 0;
		}
		return list.size();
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
		ViewHolder viewHodler;
		int width = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic, null);
			viewHodler = new ViewHolder();
			viewHodler.img = (ImageView) convertView
					.findViewById(R.id.img_topic);
			viewHodler.title = (TextView) convertView
					.findViewById(R.id.txt_topic_title);
			viewHodler.date = (TextView) convertView
					.findViewById(R.id.txt_topic_date);
			viewHodler.comment = (TextView) convertView
					.findViewById(R.id.txt_topic_comment);
			// INVISIBLE keeps the count view's space in the layout without drawing it, yet its
			// text is still set on every bind.
			viewHodler.comment.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams para = viewHodler.img.getLayoutParams();
			// Example with a width of 1080: 320 wide and 1280 / 6 = 213 high. The Glide override
			// below uses the same numbers so the decoded image matches the view.
			para.width = width / 4 + 50;
			para.height = (width + 200) / 6;
			viewHodler.img.setLayoutParams(para);
			// The holder is stored as the view's single tag, and recycled rows read it back.
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		// With no data the row is returned with its views found but unbound.
		if (list == null || list.isEmpty()) {
			return convertView;
		}
		HashMap<String, Object> map = list.get(position);
		// The relative "thumb" path is appended to a fixed base address, and a missing "thumb",
		// "title", "date" or "hits" key throws NullPointerException on toString.
		Glide.with(context)
				.load("http://www.sample-news.example/" + map.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.override(width / 4 + 50, (width + 200) / 6)
				.placeholder(R.drawable.default_pic_32).into(viewHodler.img);
		viewHodler.title.setText(map.get("title").toString());
		viewHodler.date.setText(map.get("date").toString());
		// The view count is prefixed with a fixed label.
		viewHodler.comment.setText("浏览量：" + map.get("hits").toString());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}

}
