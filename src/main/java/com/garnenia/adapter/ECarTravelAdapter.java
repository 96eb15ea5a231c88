/*
 * Fills a list widget with one row per map from the caller, showing a thumbnail, title, date and
 * view count. When getView receives no recycled view it inflates the row, fixes the image size
 * from the screen width and tags the row with a ViewHolder. Later calls read that holder back
 * instead of searching the layout, then load the picture with Glide and set the three texts.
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

/**
 * E车·单车
 */
public class ECarTravelAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Keeps a reference to the caller's list, so the rows follow whatever that list holds; a null
	 * list fails at the first getCount.
	 */
	public ECarTravelAdapter(List<HashMap<String,Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if(list.size() <= 0){
			return 0;
		}else{
			return list.size();
		}
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup group) {
		ViewHolder holder;
		// The size is worked out on every call. On a 1440 px screen it gives 1440/4+50 = 410 by
		// (1440+200)/6 = 273.
		final int width = ScreenUtils.getScreenWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_ecartravel, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_travel);
			holder.title = (TextView) convertView.findViewById(R.id.txt_travel_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_travel_date);
			holder.hits = (TextView) convertView.findViewById(R.id.txt_travel_comment);
			holder.hits.setVisibility(convertView.INVISIBLE);
			/* 图片大小设置 */
			android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = width / 4 +50;
			 params.height = (width +200)/6;
			 holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(null != list && !list.isEmpty()){
			HashMap<String, Object> map = list.get(index);
			// Each map must carry thumb, title, date and hits with non-null values; thumb is
			// joined to a fixed base address to form the image location.
			Glide.with(context)
					.load("http://www.caravan-portal.example/"+map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width/4+50,(width +200)/6)
					.into(holder.img);
			holder.title.setText(map.get("title").toString());
			holder.date.setText(map.get("date").toString());
			holder.hits.setText("浏览量："+map.get("hits").toString());
		}
		return convertView;
	}
	
	/**
	 * Holds the child views found at inflation so that recycled rows skip findViewById; hits is
	 * the view-count label.
	 */
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView date;
		TextView hits;
	}
}
