/*
 * Binds a list of string-keyed row maps to list items, each showing a square thumbnail loaded by
 * Glide, a title that may be preceded by a company line, a type label and a hit count. getView
 * reuses recycled item views through a ViewHolder stored as the view tag. View lookup and image
 * sizing therefore happen only when a view is first inflated.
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

public class BigShotAllAdapter extends BaseAdapter{
	
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keeps a reference to the caller's list, so rows the caller adds or clears appear after
	 * notifyDataSetChanged.
	 */
	public BigShotAllAdapter(List<HashMap<String, Object>> list,Context context){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return (list.size() > 0) ? list.size():0;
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
		ViewHolder holder;
		// The image side is a third of the screen width; for example, 1080 px gives 360 by 360.
		// The same value sizes both the view and Glide's decode so that they match.
		int width = ScreenUtils.getScreenWidth(context);
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.listitem_bigshotall_old, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_all);
			holder.title = (TextView) convertView.findViewById(R.id.txt_all_title);
			holder.type = (TextView) convertView.findViewById(R.id.txt_all_type);
			holder.hits = (TextView) convertView.findViewById(R.id.txt_all_hits);
			
			ViewGroup.LayoutParams linearParams =  holder.img.getLayoutParams(); //取控件img当前的布局参数 
			linearParams.width = width / 3;// 控件的宽强制设
			linearParams.height = width / 3;// 控件的高强制设
			holder.img.setLayoutParams(linearParams); //使设置好的布局参数应用到控件img 

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null && !list.isEmpty()){
			HashMap<String, Object> map = list.get(position);
			
			Glide.with(context).load("http://www.rv-news.example/"+map.get("imgUrl").toString()).diskCacheStrategy(DiskCacheStrategy.DATA).override(width / 3, width / 3).placeholder(R.drawable.default_pic_1).into(holder.img);
			// An empty company shows the title alone; otherwise the company and title go on two
			// lines. Every key read here must be present, or toString throws.
			if(map.get("company").toString().equals("")){
				holder.title.setText(map.get("title").toString());
			}else{
				holder.title.setText(map.get("company").toString()+"\n"+map.get("title").toString());
			}
			holder.type.setText(map.get("type").toString());
			holder.hits.setText(map.get("hits").toString()+"人看过");
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView img;
		TextView title,type,hits;
	}
}
