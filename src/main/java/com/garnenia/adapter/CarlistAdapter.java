/*
 * Shows car models in a ListView as a rounded image, the "model" name and the "zhidaojia" price
 * from each map. getView inflates listitem_carlist only when no recycled row is passed in and
 * caches the three child views in a ViewHolder on the view tag. On every call it reloads the image
 * with Glide and rewrites both texts.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarlistAdapter extends BaseAdapter {
	private Context context;//上下文
	private LayoutInflater inflater;//布局渲染
	private List<HashMap<String, Object>> list = new ArrayList<>();//list
	/**
	 * Holds the caller's list itself, so edits to it show once the ListView is notified.
	 */
	public CarlistAdapter(List<HashMap<String, Object>> list,Context context) {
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
			convertView = inflater.inflate(R.layout.listitem_carlist,null);
			holder = new ViewHolder();
			holder.img_car = (RadiusImageView)convertView.findViewById(R.id.img_car);
			holder.title = (TextView)convertView.findViewById(R.id.txt_car_name);
			holder.price = (TextView)convertView.findViewById(R.id.txt_car_price);
			ViewGroup.LayoutParams layoutParams = holder.img_car.getLayoutParams();
			// A third of the screen wide and a fifth of it high, e.g. 360 by 216 on a 1080 px
			// screen; set only on first inflation.
			layoutParams.width = mWidth / 3;
			layoutParams.height = mWidth / 5;
			holder.img_car.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
        if (!(list == null || list.isEmpty())) {
            HashMap<String, Object> carlist = list.get(position);
            // Glide decodes to that same size and center-crops it; dontAnimate swaps the
            // placeholder straight to the image.
            Glide.with(context).load("http://www.caravan-daily.example//"+carlist.get("thumb")
                    .toString()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.default_pic).override(mWidth / 3, mWidth / 5)
                    .centerCrop().into(holder.img_car);
            holder.title.setText(carlist.get("model").toString());
            // An empty price string falls back to "暂无"; a missing key throws NullPointerException
            // at toString.
            String zhidaojia = carlist.get("zhidaojia").toString();
            holder.price.setText(TextUtils.isEmpty(zhidaojia)
                    ? "暂无" : carlist.get("zhidaojia").toString());
        }
		return convertView;
	}
	//具体内容
	class ViewHolder {
		RadiusImageView img_car;//圆角图片
		TextView title,price;//房车商品标题、房车商品价格
	}
}
