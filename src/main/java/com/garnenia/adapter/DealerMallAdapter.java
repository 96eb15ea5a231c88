/*
 * Lists dealers in a ListView, one row per Dealer_mall showing a square logo loaded with Glide
 * from the dealer's cs_logo path, its name, a phone line and an address line. Row views are
 * recycled through a ViewHolder kept in each view's tag, so view lookups and image sizing happen
 * only when a row is first inflated.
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
import com.garnenia.model.Dealer_mall;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class DealerMallAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Dealer_mall> list = new ArrayList<Dealer_mall>();
	
	public DealerMallAdapter(Context context, List<Dealer_mall> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// size() is called before any check, so list must not be null; an empty list gives 0, the
		// same value list.size() would return.
		if (list.size() <= 0) {
			return 0;
		}else {
			return list.size();
		}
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
		int width = ScreenUtils.getScreenWidth(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dealermall, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_dealermall);
			holder.name = (TextView) convertView.findViewById(R.id.txt_dealermall_name);
			holder.tel = (TextView) convertView.findViewById(R.id.txt_dealermall_tel);
			holder.address = (TextView) convertView.findViewById(R.id.txt_dealermall_address);
			//设置图片的大小
			ViewGroup.LayoutParams linearParams = holder.img.getLayoutParams();
			// The logo is a square a third of the screen width minus 20 pixels: a 1080-pixel
			// screen gives 340 by 340, and the Glide override below uses the same size.
			linearParams.height = linearParams.width = width/3 - 20;
			holder.img.setLayoutParams(linearParams);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (list != null && !list.isEmpty()) {
			Dealer_mall dealer_mall = list.get(position);
			// cs_logo is appended straight after the host with no separator added; a null cs_logo
			// throws NullPointerException through toString().
			Glide.with(context).load("http://www.rv-site.example"+dealer_mall.cs_logo.toString()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(width/3-20, width/3-20).placeholder(R.drawable.default_pic_1).into(holder.img);
			holder.name.setText(dealer_mall.cs_name);
			holder.tel.setText("电话："+dealer_mall.xs_tel);
			holder.address.setText("地址："+dealer_mall.cs_address);
		}
		
		return convertView;
	}

	
	
	class ViewHolder{
		ImageView img;
		TextView name;
		TextView tel;
		TextView address;
	}
	
}
