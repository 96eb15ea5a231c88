/*
 * Shows a list of string-keyed maps as rows of R.layout.listitem_all, one row per map, in list
 * order. getView inflates a row only when no recycled view is passed in. On inflation it sizes the
 * thumbnail from the screen width and stores the child views in a ViewHolder tag. Each call then
 * fills the row from the map at that position and loads the thumbnail through Glide.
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

public class AllAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<>();

	/**
	 * Keeps the caller's list by reference, so later edits show once notifyDataSetChanged is
	 * called; a null list makes getCount throw.
	 */
	public AllAdapter(List<HashMap<String, Object>> list, Context context) {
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
		// The id is just the position, so after the list changes the same id can point to a
		// different map.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_all, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_all);
			holder.title = (TextView) convertView.findViewById(R.id.txt_all_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_all_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_all_comment);
			// Runs only when the row is built, so recycled rows stay hidden too; INVISIBLE still
			// keeps the view's space in the layout.
			holder.comment.setVisibility(View.INVISIBLE);
			android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// On a 1080-pixel-wide screen this gives 1080/4+50 = 320 wide and (1080+200)/6 = 213
			// tall, using integer division.
			params.width = (screenWidth / 4) + 50;
			params.height = ((screenWidth + 200) / 6);
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> map = list.get(position);
			// Every map needs non-null thumb, title, date and hits values, because calling
			// toString on a missing one throws NullPointerException. The override size matches the
			// ImageView, so Glide decodes the image at that size.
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
