/*
 * Binds string-keyed row maps to list items with a fixed-size thumbnail, a title, a date and a hit
 * count, reusing recycled item views through a ViewHolder kept as the view tag. Each row must hold
 * thumb, title, date and hits, since every value is read with toString.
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

public class CampKnowledgeAdapter extends BaseAdapter{
	
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	public CampKnowledgeAdapter(List<HashMap<String, Object>> list,Context context){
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
		int width = ScreenUtils.getScreenWidth(context);
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.listitem_campknowledge, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_knowledge);
			holder.title = (TextView) convertView.findViewById(R.id.txt_knowledge_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_knowledge_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_knowledge_comment);
			// INVISIBLE keeps the hit count's space in the layout, and its text is still set on
			// every bind below.
			holder.comment.setVisibility(View.INVISIBLE);
			
			ViewGroup.LayoutParams linearParams =  holder.img.getLayoutParams(); //取控件img当前的布局参数 
			// The thumbnail size is fixed from the screen width when the view is inflated. A 1080
			// px screen gives a width of 270 + 50 = 320 and a height of 1280 / 6 = 213 after
			// integer division. Recycled views keep the size they were given.
			linearParams.width = width / 4 + 50;// 控件的宽强制设
			linearParams.height = (width + 200) / 6;// 控件的高强制设
			holder.img.setLayoutParams(linearParams); //使设置好的布局参数应用到控件img 

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null && !list.isEmpty()){
			HashMap<String, Object> map = list.get(position);
			// Glide decodes the image to exactly the view's size, and the host prefix is joined to
			// the row's relative thumb path.
			Glide.with(context).load("http://www.rv-news.example/"+map.get("thumb").toString()).diskCacheStrategy(DiskCacheStrategy.DATA).override(width / 4 + 50, (width + 200) / 6).placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.title.setText(map.get("title").toString());
			holder.date.setText(map.get("date").toString());
			holder.comment.setText("浏览量："+map.get("hits").toString());
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView img;
		TextView title,date,comment;
	}
}
