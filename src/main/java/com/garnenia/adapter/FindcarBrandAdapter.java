/*
 * Binds car brands to rows with a logo and a name, shows a letter header above the first brand of
 * each initial, and answers a side index's letter lookups through SectionIndexer. Headers are
 * found by comparing each brand's initial with the previous row's, so each letter appears once
 * only when the list is sorted by initial.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.CarBrand;
import com.garnenia.utils.ScreenUtils;

import java.util.List;

/**
 * 按首字母排序的品牌适配器
 */
public class FindcarBrandAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The list is kept by reference. A null or empty list gives zero rows, and
	 * getPositionForSection scans only getCount items.
	 */
	private List<CarBrand> list = null;
	private Context context;

	public FindcarBrandAdapter(List<CarBrand> list, Context mContext) {
		this.list = list;
		context = mContext;
	}

	@Override
	public int getCount() {
		if (list != null && !list.isEmpty())
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// The logo is a square one sixth of the screen width, for example 180 pixels on a
		// 1080-pixel screen, and the same size is used as the Glide override.
		int imgWidth = ScreenUtils.getScreenWidth(context);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listitem_brand, null);
			holder.brand_img = (ImageView) view.findViewById(R.id.img_brand_icon);
			holder.brand_name = (TextView) view.findViewById(R.id.txt_brand_name);
			//区分索引
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			ViewGroup.LayoutParams params = holder.brand_img.getLayoutParams();
			params.height = imgWidth / 6;
			params.width = imgWidth / 6;
			holder.brand_img.setLayoutParams(params);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if(list !=null && !list.isEmpty()){
			CarBrand contact = list.get(position);
			// Position 0 always shows its letter. Later rows show it only when their initial
			// differs from the previous row's: initials A, A, B give headers on rows 0 and 2. Both
			// branches set visibility because recycled rows keep their last state.
			if (position == 0){
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(contact.getInitial());
			}else{
				String lastCatalog = list.get(position -1).getInitial();
				if (contact.getInitial().equals(lastCatalog)) {
					holder.tvLetter.setVisibility(View.GONE);
				} else{
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(contact.getInitial());
				}
			}
			holder.brand_name.setText(list.get(position).getBrand());
			RequestBuilder<Drawable> load;
			// getLogo must be non-null. Its value is a path appended to a fixed site prefix.
			String url = "http://www.garnenia.com/" + list.get(position).getLogo().toString();
			load = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
			load.override(imgWidth / 6,imgWidth / 6).placeholder(R.drawable.default_pic_1).into(holder.brand_img);
		}
		return view;
	}

	// 根据首字母获取对应的列表位置
	@Override
	public int getPositionForSection(int section) {
		// The section is a character code, and '#' maps to position 0.
		if (section == '#')
			return 0;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getInitial();
			// Compares the upper-cased first character of each initial with the section and
			// returns that index plus one. For example, the first B brand at index 3 gives 4. Null
			// or empty initials are skipped, and no match gives -1.
			if (sortStr != null && !sortStr.equals("") && sortStr.toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns null.
		return 0;
	}
	@Override
	public Object[] getSections() {
		return null;
	}

	static final class ViewHolder{
		ImageView brand_img;
		TextView brand_name;
		TextView tvLetter;
	}
}
