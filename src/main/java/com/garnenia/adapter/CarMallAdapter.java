/*
 * Fills ListView rows with Car_mall listings: an image, a name, an info line and a styled price.
 * getView inflates listitem_carmall once per new row and keeps the child views in a ViewHolder on
 * the tag. On every call it loads the image with Glide and builds the price text as a
 * SpannableString. Whether m_price equals "暂无" decides which info fields are shown and how the
 * price is laid out.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Car_mall;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CarMallAdapter extends BaseAdapter {
	private List<Car_mall> list = new ArrayList<>();//list
	private Context context;//上下文
	private LayoutInflater inflater;//布局渲染
	/**
	 * Keeps the caller's list reference rather than the initial empty ArrayList.
	 */
	public CarMallAdapter(Context context,List<Car_mall> list) {
		this.context = context;
		this.list = list;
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
		int mWidth = ScreenUtils.getScreenWidth(context);//获取屏幕宽度
		ViewHolder holder;
		//渲染布局
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_carmall,null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.img_carmall);
			holder.name = (TextView)convertView.findViewById(R.id.txt_carmall_name);
			holder.infor = (TextView)convertView.findViewById(R.id.txt_carmall_infor);
			holder.price = (TextView)convertView.findViewById(R.id.txt_carmall_price);
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			// The image is half the screen width less 20, and its height is that width divided by
			// 1.72; on a 1080 px screen that is 520 by 302, set once per inflated row.
			layoutParams.width = mWidth / 2 - 20;
			layoutParams.height = (int) ((mWidth / 2 - 20) / 1.72);
			holder.img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		//数据加载
		if (!(list == null || list.isEmpty())) {
			Car_mall item = list.get(position);
			// m_image is appended to the site prefix with no separator added; dontAnimate shows
			// the result without a fade.
			Glide.with(context).load("http://www.caravan-daily.example"+item.m_image.toString()).dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(mWidth / 2 - 20,(int) ((mWidth / 2 - 20) / 1.72))
					.placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.name.setText(item.m_name);
			// With m_price "暂无" (none), only the current price is shown, alongside the type,
			// pailiang and cname fields.
			if (item.m_price.equals("暂无")) {
				holder.infor.setText(item.m_type + "/" + item.m_pailiang + "/" + item.m_cname);
				SpannableString spanString = new SpannableString("¥"+item.m_value+"万");
				//控制部分字段大小
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
				// Enlarges everything between the ¥ sign and the final 万; for m_value "12.8", the
				// text "¥12.8万" has length 6, so the span 1..5 covers "12.8".
				spanString.setSpan(sizeSpan,1,spanString.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//设置显示
				holder.price.setText(spanString);
			} else {
				// With an original price, the row shows mileage, time and cname instead.
				holder.infor.setText(item.m_mileage + "/" + item.m_time + "/" + item.m_cname);
				SpannableString spanString = new SpannableString("¥"+item.m_value+"万 原价"+item.m_price+"万");
				//控制部分字段大小
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
				// Enlarges only the current value, from index 1 up to its length plus one.
				spanString.setSpan(sizeSpan,1,item.m_value.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//增加原价删除线和修改颜色
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
				// Grays the original price, counting back from the final 万: for "¥12.8万 原价15万"
				// (length 12) with m_price "15", the range 9..11 covers "15".
				spanString.setSpan(colorSpan, spanString.length()-1-item.m_price.length(), spanString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
				// Uses the same range as the gray span, so the strike line falls exactly on the
				// original price.
				spanString.setSpan(strikeThroughSpan, spanString.length()-1-item.m_price.length(), spanString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//设置显示
				holder.price.setText(spanString);
			}

		}
		return convertView;
	}
	//具体数据对应
	class ViewHolder {
		ImageView img;//房车商品图片
		TextView name,infor,price;//房车商品名称，房车商品详细信息，房车商品价格
	}
}
