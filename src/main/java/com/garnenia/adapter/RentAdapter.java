/*
 * Binds a list of string-keyed maps to rows of listitem_rent_old. Each row shows a thumbnail, a
 * title built from series and model, a current price, a struck-through reference price, and the
 * drop between the two. getView inflates and sizes a row only when no recycled view is offered,
 * keeps the child views in a ViewHolder tag, and rebinds every field on each call. Prices are read
 * from the price and zhidaojia keys as strings and treated as 0.00 when empty.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RentAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public RentAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int screenW = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_rent_old, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_rent);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_rent_title);
			holder.txt_newprice = (TextView) convertView
					.findViewById(R.id.txt_rent_newprice);
			holder.txt_oldprice = (TextView) convertView
					.findViewById(R.id.txt_rent_oldprice);
			holder.txt_range = (TextView) convertView
					.findViewById(R.id.txt_rent_range);
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			// The thumbnail box on a 1080 px screen is 320 wide (1080/4+50) and 213 high
			// ((1080+200)/6 after integer division), and the override size below matches it.
			lp.width = screenW / 4 + 50;
			lp.height = (screenW + 200) / 6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> hashMap = list.get(position);
			// Once override has fixed the decode size, centerCrop fills the whole box by cropping
			// the image instead of leaving empty bands.
			Glide.with(context)
					.load("http://www.newsportal.example/" + hashMap.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic)
					.override(screenW / 4 + 50, (screenW + 200) / 6)
					.centerCrop()
					.into(holder.img);
			holder.txt_title.setText(hashMap.get("series").toString() + " "
					+ hashMap.get("model").toString());
			// An empty price shows the bare text 0.00 with no unit, while a non-empty price gets
			// the 万 unit appended; zhidaojia below follows the same rule.
			holder.txt_newprice
					.setText(TextUtils.isEmpty(hashMap.get("price").toString()) ? "0.00"
							: hashMap.get("price").toString() + "万");
			holder.txt_newprice.setTextColor(context.getResources()
					.getColorStateList(R.color.red));
			holder.txt_oldprice
					.setText(TextUtils.isEmpty(hashMap.get("zhidaojia")
							.toString()) ? "0.00" : hashMap.get("zhidaojia")
							.toString() + "万");

			// The same empty-to-0.00 rule runs before parsing, so Double.valueOf gets either the
			// raw string or "0.00". Any non-numeric text in price or zhidaojia throws
			// NumberFormatException here.
			double newPrice = Double
					.valueOf(TextUtils.isEmpty(hashMap.get("price").toString()) ? "0.00"
							: hashMap.get("price").toString()), oldPrice = Double
					.valueOf(TextUtils.isEmpty(hashMap.get("zhidaojia")
							.toString()) ? "0.00" : hashMap.get("zhidaojia")
							.toString());

			DecimalFormat df = new DecimalFormat("0.00");

			// The drop is the reference price minus the current price, shown to two decimals. For
			// example, zhidaojia "12.5" and price "10.2" give 2.3000000000000007, which formats as
			// 2.30. If the current price is higher, the result is negative and shows a minus sign.
			holder.txt_range.setText("降" + df.format(oldPrice - newPrice) + "万");
			holder.txt_range.setTextColor(context.getResources()
					.getColorStateList(R.color.light_green));
			// Draws the reference price with a line through it. This is applied on every bind, to
			// the paint of the holder's view.
			holder.txt_oldprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

		}
		return convertView;
	}

	class ViewHolder {

		ImageView img;
		TextView txt_title, txt_newprice, txt_oldprice, txt_range;

	}
}
