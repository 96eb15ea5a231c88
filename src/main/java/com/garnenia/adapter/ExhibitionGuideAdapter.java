/*
 * Produces rows for a viewing-guide list from a caller-supplied list of maps, each row showing a
 * thumbnail, title, date and view count. getView inflates and sizes a row only when no recycled
 * view comes in, and caches the child views in a ViewHolder stored as the tag. On every call it
 * then has Glide load the image and sets the texts from the map at that index.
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
 * 展会·观展指南
 */
public class ExhibitionGuideAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	
	public ExhibitionGuideAdapter(Context context,List<HashMap<String,Object>> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Both branches return size(), since a size is never below zero; the list must not be null
	 * here.
	 */
	@Override
	public int getCount() {
		if(list.size() <= 0)
			return 0;
		else
			return list.size();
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
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The image box is derived from screen width with integer division: at 720 px it is 230
		// wide and (720+200)/6 = 153 high.
		final int width = ScreenUtils.getScreenWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_exhibitionguide, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_guide);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_guide_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_guide_date);
			holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_guide_comment);
			// The count label is hidden once, when the row is built, and stays hidden through
			// recycling.
			holder.txt_comment.setVisibility(convertView.INVISIBLE);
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
			// These maps use imgUrl and comment rather than thumb and hits. A missing key gives
			// null, and the toString call on it throws. Each text lookup repeats list.get(index).
			Glide.with(context)
					.load("http://www.caravan-portal.example/"+list.get(index).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width/4+50,(width +200)/6)
					.into(holder.img);
			holder.txt_title.setText(list.get(index).get("title").toString());
			holder.txt_date.setText(list.get(index).get("date").toString());
			holder.txt_comment.setText("浏览量："+list.get(index).get("comment").toString());
		}
		return convertView;
	}
	
	class ViewHolder{
		private ImageView img;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_comment;
	}
}
