/*
 * Builds the rows of a news list from a caller-supplied list of maps, with a thumbnail, title,
 * date and view count per row. getView inflates the row layout only when no recycled view is
 * passed, sizes the image once and keeps the four child views in a ViewHolder tag. Each call then
 * asks Glide for the image and sets the texts from the map at the given index.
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
 * E车·头条资讯
 */
public class ECarNewsAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	
	public ECarNewsAdapter(Context context,List<HashMap<String,Object>> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * A list size is never negative, so both branches return size(); that number sets how many
	 * rows getView is asked for.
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
	public View getView(int index, View convertView, ViewGroup group) {
		ViewHolder holder;
		// On a 720 px screen the image box is 720/4+50 = 230 wide and (720+200)/6 = 153 high,
		// because integer division drops the remainder.
		final int width = ScreenUtils.getScreenWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_ecarnews, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_news);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_news_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_news_date);
			holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_news_comment);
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
			// These maps use imgUrl for the image path and comment for the view count, and each
			// value is converted with toString, so a missing key throws. The placeholder shows
			// until Glide finishes and replaces a recycled row's old picture.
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
