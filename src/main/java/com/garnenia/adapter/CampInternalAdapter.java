/*
 * Shows a list of article rows built from maps keyed "thumb", "title", "date" and "hits", feeding
 * a ListView through BaseAdapter. getView inflates a row only when no recycled view is passed in,
 * keeps its child views in a ViewHolder stored as the view tag, and reuses that holder for
 * recycled rows. Every call then loads the thumbnail with Glide and sets the texts. The image size
 * is derived from the screen width so rows scale across devices.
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

public class CampInternalAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<>();//list
	private Context context;//上下文
	private LayoutInflater inflater;//布局渲染
	/**
	 * Keeps the caller's list itself, so later edits to it show up once the ListView is told to
	 * refresh.
	 */
	public CampInternalAdapter(List<HashMap<String, Object>> list,Context context) {//初始化布局及数据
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
		// The position doubles as the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        int mWidth = ScreenUtils.getScreenWidth(context);//获取屏幕宽度
		ViewHolder holder;//数据加载类
		//渲染布局
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_campinternal,null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.img_internal);
			holder.title = (TextView)convertView.findViewById(R.id.txt_internal_title);
			holder.date = (TextView)convertView.findViewById(R.id.txt_internal_date);
			holder.comment = (TextView)convertView.findViewById(R.id.txt_internal_comment);
			// INVISIBLE rather than GONE: the hits text set below never shows, but it still
			// reserves its space in the row.
			holder.comment.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			// Sizing happens only when a row is first inflated and recycled rows keep it; e.g. a
			// 1080 px wide screen gives 1080/4+50 = 320 wide and (1080+200)/6 = 213 high.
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
			// The override matches the layout size above, so Glide decodes at view size; a missing
			// map key makes toString throw NullPointerException.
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
