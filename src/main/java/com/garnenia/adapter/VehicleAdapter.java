/*
 * Shows vehicle entries in a one-layout list: a thumbnail, a title, a date and a view count per
 * row. The constructor stores the map list and an inflater. getView inflates the row and builds
 * its holder once, reuses the holder for recycled views, and binds the map at the requested
 * position.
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

public class VehicleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty initial list is overwritten by the constructor argument.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private LayoutInflater inflater;

	public VehicleAdapter(List<HashMap<String, Object>> list, Context context) {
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
			convertView = inflater.inflate(R.layout.listitem_vehicle, null);
			viewHodler = new ViewHolder();
			viewHodler.img = (ImageView) convertView
					.findViewById(R.id.img_vehicle);
			viewHodler.title = (TextView) convertView
					.findViewById(R.id.txt_vehicle_title);
			viewHodler.date = (TextView) convertView
					.findViewById(R.id.txt_vehicle_date);
			// The layout's comment view serves as the hit count view here.
			viewHodler.hits = (TextView) convertView
					.findViewById(R.id.txt_vehicle_comment);
			// INVISIBLE keeps the view's space without drawing it, but its text is still bound
			// below.
			viewHodler.hits.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams para = viewHodler.img.getLayoutParams();
			para.width = width / 4 + 50;
			// Example with a width of 1080: 320 by 213 after integer division. The Glide override
			// repeats these numbers so the cached image fits the view.
			para.height = (width + 200) / 6;
			viewHodler.img.setLayoutParams(para);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		// An empty list leaves the row unbound.
		if (list == null || list.isEmpty()) {
			return convertView;
		}
		HashMap<String, Object> map = list.get(position);
		// "thumb" holds a path relative to a fixed base address. A missing "thumb", "title",
		// "date" or "hits" key makes toString throw NullPointerException.
		Glide.with(context)
				.load("http://www.sample-news.example/" + map.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(R.drawable.default_pic_32)
				.override(width / 4 + 50, (width + 200) / 6).into(viewHodler.img);
		viewHodler.title.setText(map.get("title").toString());
		viewHodler.date.setText(map.get("date").toString());
		// The hit count is shown after a fixed label.
		viewHodler.hits.setText("浏览量：" + map.get("hits").toString());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView hits;
	}

}
