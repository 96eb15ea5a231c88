/*
 * Adapts a caller-owned list of maps into exhibition rows, each with a thumbnail, title, date and
 * view count. getView creates a row only when the list widget offers no recycled view; it then
 * sizes the image from the screen width and stores the child views in a ViewHolder tag. Every
 * call, new or recycled, then loads the thumbnail with Glide and writes the texts for that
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

/**
 * 展会·全部
 */
public class ExhibitionAllAdapter extends BaseAdapter {
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference rather than copied, so later changes to it are what getView
	 * reads.
	 */
	public ExhibitionAllAdapter(List<HashMap<String, Object>> list, Context context) {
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
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Returning the position means an item's id changes whenever rows before it are added or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		final int width = ScreenUtils.getScreenWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_exhibitionall, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_all);
			holder.title = (TextView) convertView.findViewById(R.id.txt_all_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_all_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_all_comment);
			holder.comment.setVisibility(convertView.INVISIBLE);
			/* 图片大小设置 */
			android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// On a 480 px screen this gives 480/4+50 = 170 wide and (480+200)/6 = 113 high, since
			// integer division truncates.
			params.width = width / 4 +50;
			params.height = (width +200)/6;
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(null != list && !list.isEmpty()){
			HashMap<String, Object> map = list.get(position);
			// thumb, title, date and hits must each map to a non-null value because toString is
			// called on them; override matches the view box so the cached file is already resized.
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
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
