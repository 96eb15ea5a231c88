/*
 * Shows car pictures in an AdapterView from a list of relative image paths, loading each one with
 * Glide into the row's icon. Each row view is inflated once, and its holder is kept on the tag for
 * reuse. Only the image is filled on each call.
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
import com.garnenia.model.Type;

import java.util.ArrayList;

public class CarpicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;//布局渲染
	private Type type;//类型列表
	private Context context;//上下文
	private ArrayList<String> list;//车辆图片数组
	public CarpicAdapter(Context context, ArrayList<String> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, so no row is requested.
		if(list != null && list.size()>0){
			return list.size();
		}else {
			return 0;
		}
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is attached only to a fresh view; recycled views already carry it and are
		// read back through getTag below.
		if(convertView==null){
			MyView item = new MyView();
			convertView = mInflater.inflate(R.layout.list_carpic_item, null);
			item.icon = (ImageView) convertView.findViewById(R.id.typeicon);
			item.name = (TextView) convertView.findViewById(R.id.typename);
			convertView.setTag(item);
		}
		if(list != null && list.size()>0){
			final String item = list.get(position);
			// Each path is appended to the site prefix, and default_pic shows while the image
			// loads.
			Glide.with(context).load("http://www.caravan-daily.example//" + item)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic).into(((MyView) convertView.getTag()).icon);
		}
		return convertView;
	}
	private class MyView {
		private ImageView icon;//车型背景图片
		private TextView name;//车型名称
	}
}
