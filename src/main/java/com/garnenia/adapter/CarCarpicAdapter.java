/*
 * Lists car series as rows of a thumbnail and a name, reading "thumb" and "series" from each map.
 * getView inflates listitem_carcarpic only for a fresh row, stores the child views in a ViewHolder
 * on the view tag, and reuses them when the ListView recycles the row. Each call loads the image
 * with Glide, center-cropped to a box sized from the screen width, and sets the series text.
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

public class CarCarpicAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keeps the caller's list reference, replacing the empty list from the field initializer.
	 */
	public CarCarpicAdapter(List<HashMap<String, Object>> list,Context context) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        int mWidth = ScreenUtils.getScreenWidth(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_carcarpic,null);
			holder = new ViewHolder();
			holder.img_car = (ImageView)convertView.findViewById(R.id.img_car);
			holder.title = (TextView)convertView.findViewById(R.id.txt_car_name);
			holder.pic = (TextView)convertView.findViewById(R.id.txt_car_number);
			ViewGroup.LayoutParams layoutParams = holder.img_car.getLayoutParams();
			// The box is a quarter of the screen wide and a sixth of it high, e.g. 270 by 180 on a
			// 1080 px screen; it is applied only on first inflation.
			layoutParams.width = mWidth / 4;
			layoutParams.height = mWidth / 6;
			holder.img_car.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
        if (!(list == null || list.isEmpty())) {
		  HashMap<String, Object> item = list.get(position);
          // centerCrop fills the whole box and trims the edges whenever the source aspect ratio
          // differs from the box's 3:2.
          Glide.with(context).load("http://www.caravan-daily.example//"+item.get("thumb")
                  .toString()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                  .placeholder(R.drawable.default_pic).override(mWidth / 4, mWidth / 6)
                  .centerCrop().into(holder.img_car);
		  // A missing "series" key throws NullPointerException here.
		  holder.title.setText(item.get("series").toString());
		}
		return convertView;
	}
	class ViewHolder {
		ImageView img_car;
		TextView title,pic;
	}
}
