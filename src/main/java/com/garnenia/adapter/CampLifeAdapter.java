/*
 * Fills ListView rows from maps keyed "thumb", "title", "date" and "hits", using the
 * listitem_camplife layout. getView inflates a row only when no recycled view is passed in and
 * caches its child views in a ViewHolder kept as the view tag. On every call it then loads the
 * thumbnail through Glide and sets the texts. The thumbnail dimensions come from the screen width.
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

public class CampLifeAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<>();//list
	private Context context;//上下文
	private LayoutInflater inflater;//布局渲染
	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to it appear after the
	 * ListView refreshes.
	 */
	public CampLifeAdapter(List<HashMap<String, Object>> list,Context context) {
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
		// Returns the position, so an item's id shifts when rows before it are added or removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int mWidth = ScreenUtils.getScreenWidth(context);//获取屏幕宽度
		ViewHolder holder;//数据加载类
		//渲染布局
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_camplife,null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.img_life);
			holder.title = (TextView)convertView.findViewById(R.id.txt_life_title);
			holder.date = (TextView)convertView.findViewById(R.id.txt_life_date);
			holder.comment = (TextView)convertView.findViewById(R.id.txt_life_comment);
			// INVISIBLE rather than GONE: the hits label set later stays hidden but still takes
			// space in the row.
			holder.comment.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			// Width and height are set once per inflated row; e.g. a 720 px screen gives 720/4+50
			// = 230 by (720+200)/6 = 153.
			layoutParams.width = mWidth / 4 + 50;
			layoutParams.height = (mWidth + 200) / 6;
			holder.img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		//数据加载
		if (!(list == null || list.isEmpty())) {
			HashMap<String, Object> item = list.get(position);
			// The "thumb" path is appended to a fixed site prefix and the override size equals the
			// layout size; a null "thumb", "title", "date" or "hits" value throws
			// NullPointerException on toString.
			Glide.with(context).load("http://www.caravan-daily.example/"+item.get("thumb")
					.toString()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(mWidth / 4 + 50, (mWidth + 200) / 6)
					.placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.title.setText(item.get("title").toString());
			holder.date.setText(item.get("date").toString());
            holder.comment.setText("浏览量："+item.get("hits").toString());
		}
		return convertView;
	}
	//数据对应
	class ViewHolder {
		ImageView img;//图片
		TextView title,date,comment;//标题、日期、浏览量
	}
}
