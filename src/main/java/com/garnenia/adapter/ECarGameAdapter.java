/*
 * Turns a caller-supplied list of maps into rows of a list widget, each with a thumbnail, title,
 * date and view count. The first getView for a row inflates the layout, sizes the image and caches
 * the child views in a ViewHolder set as the row's tag. Recycled rows reuse that holder, and every
 * call then loads the image with Glide and fills the texts from the map at that position.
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
 * E车·赛事
 */
public class ECarGameAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Stores the caller's list itself, not a copy; it must not be null, since getCount calls size
	 * on it.
	 */
	public ECarGameAdapter(List<HashMap<String,Object>> list,Context context) {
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
		
		// Integer math sets the thumbnail box: on a 1080 px screen it is 1080/4+50 = 320 wide and
		// (1080+200)/6 = 213 high.
		final int width = ScreenUtils.getScreenWidth(context);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_ecargame, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_game);
			holder.title = (TextView) convertView.findViewById(R.id.txt_game_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_game_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_game_comment);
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
		if (null != list && !list.isEmpty()) {
			HashMap<String, Object> map = list.get(index);
			// Each map needs non-null thumb, title, date and hits values, because toString is
			// called on each; thumb is a path appended to a fixed base address.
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

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
