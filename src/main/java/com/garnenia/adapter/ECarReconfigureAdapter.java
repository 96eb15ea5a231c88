/*
 * Supplies a list widget with rows for a list of maps, each row showing a sized thumbnail, a
 * title, a date and a view count. A new row is inflated only when getView gets no recycled view,
 * and its child views are then cached in a ViewHolder tag. Both new and recycled rows are filled
 * from the map at the requested position, with the image loaded through Glide.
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
 * E车·改装
 */
public class ECarReconfigureAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	
	public ECarReconfigureAdapter(List<HashMap<String,Object>> list,Context context) {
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

	/**
	 * The id is just the position, so it does not stay with an item when rows are inserted or
	 * removed.
	 */
	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		final int width = ScreenUtils.getScreenWidth(context);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_ecarreconfigure, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_reconfigure);
			holder.title = (TextView) convertView.findViewById(R.id.txt_reconfigure_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_reconfigure_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_reconfigure_comment);
			// Visibility is set only here, at inflation, so recycled rows keep the view count
			// hidden.
			holder.comment.setVisibility(convertView.INVISIBLE);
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
			HashMap<String, Object> map = list.get(position);
			// thumb, title, date and hits must all be present and non-null. override uses the same
			// box as the layout params, so on a 1080 px screen the image is decoded at 320x213,
			// and RESOURCE caches that resized result on disk.
			Glide.with(context)
					.load("http://www.caravan-portal.example/"+map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(width/4+50,(width +200)/6)
					.placeholder(R.drawable.default_pic_32)
					.into(holder.img);
			holder.title.setText(map.get("title").toString());
			holder.date.setText(map.get("date").toString());
			holder.comment.setText("浏览量："+map.get("hits").toString());
		}
		return convertView;
	}
	
	class ViewHolder{
		private ImageView img;
		private TextView title;
		private TextView date;
		private TextView comment;
	}
}
