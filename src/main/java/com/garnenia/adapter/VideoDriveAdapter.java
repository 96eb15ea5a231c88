/*
 * Shows video entries as full-width cover rows with a type, title, duration, time and channel
 * line. Unlike the other adapters, the constructor takes the context first and the map list
 * second. getView inflates the row and caches its views in a holder once, reuses the holder on
 * recycled views, and binds the map at the position.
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

public class VideoDriveAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the one passed to the constructor.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private LayoutInflater inflater;

	public VideoDriveAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler;
		int width = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_videodrive, null);
			viewHodler = new ViewHolder();
			viewHodler.img = (ImageView) convertView.findViewById(R.id.img_video);
			viewHodler.txt_type = (TextView) convertView
					.findViewById(R.id.txt_type);
			viewHodler.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHodler.txt_duration = (TextView) convertView
					.findViewById(R.id.txt_duration);
			viewHodler.txt_date = (TextView) convertView.findViewById(R.id.txt_time);
			viewHodler.txt_host = (TextView) convertView.findViewById(R.id.txt_host);
			ViewGroup.LayoutParams para = viewHodler.img.getLayoutParams();
			para.width = width;
			// Full width at 3:2, e.g. 1080 gives 1080 by 720.
			para.height = width * 2 / 3;
			viewHodler.img.setLayoutParams(para);
			// The holder is kept as the view's tag, and recycled rows read it back.
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		// With no data the row is returned unbound.
		if (list == null || list.isEmpty()) {
			return convertView;
		}
		// "thumb" is loaded as it stands, with no base address prefix, so it must hold a complete
		// address. Without an override, Glide sizes the load to the view.
		Glide.with(context)
				.load(list.get(position).get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(R.drawable.default_pic)
				.into(viewHodler.img);
		// The row reads "type_name", "title", "time_long", "time" and "nickname", and a missing
		// key makes toString throw NullPointerException.
		viewHodler.txt_type.setText(list.get(position).get("type_name").toString());
		viewHodler.txt_title.setText(list.get(position).get("title").toString());
		viewHodler.txt_duration.setText(list.get(position).get("time_long")
				.toString());
		viewHodler.txt_date.setText(list.get(position).get("time").toString());
		// The channel line shows "nickname" after a fixed prefix.
		viewHodler.txt_host.setText("旅途频道" + list.get(position).get("nickname")
				.toString());
		return convertView;
	}

	/**
	 * Caches the row's view lookups so each inflated row calls findViewById only once.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView txt_type;
		private TextView txt_title;
		private TextView txt_duration;
		private TextView txt_date;
		private TextView txt_host;
	}

}
