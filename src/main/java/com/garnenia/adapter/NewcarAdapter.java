/*
 * Binds a list of string-keyed maps to list rows. Each row has a thumbnail, loaded by Glide from a
 * fixed host plus "imgUrl", and texts taken from "title", "date" and "comment". Rows are reused
 * through a ViewHolder kept as the view's tag, and the image box is sized once, when a row is
 * inflated.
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

public class NewcarAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with its argument and keeps that list by reference.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private LayoutInflater inflater;

	public NewcarAdapter(Context context,List<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// This returns the list size. A null list throws here, before the null check in getView is
		// ever reached.
		if (list.size() > 0) {
			return list.size();
		} else {
			return 0;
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
	public View getView(int i, View convertView, ViewGroup parent) {
		int width = ScreenUtils.getScreenWidth(context);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_newcar, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_newcar);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_newcar_title);
			holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_newcar_comment);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_newcar_date);
			// The view-count text is still filled on every bind but is hidden. INVISIBLE keeps its
			// space in the layout, unlike GONE.
			holder.txt_comment.setVisibility(TextView.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			// The image box comes from the screen width. A 1080 px screen gives 1080 / 4 + 50 =
			// 320 wide and (1080 + 200) / 6 = 213 high, with integer division dropping the
			// remainder.
			layoutParams.width = width / 4 + 50;
			layoutParams.height = (width + 200) / 6;
			holder.img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list && ! list.isEmpty()) {
			// override has Glide decode at the same size as the image box set above.
			Glide.with(context)
					.load("http://www.rvdaily.example/" + list.get(i).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width / 4 + 50, (width + 200) / 6)
					.into(holder.img);

			// A missing "title", "date" or "comment" key throws NullPointerException on toString.
			holder.txt_title
					.setText(list.get(i).get("title").toString());
			holder.txt_date
					.setText(list.get(i).get("date").toString());
			holder.txt_comment
					.setText("浏览量："+list.get(i).get("comment").toString());
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView txt_title;
		private TextView txt_author;
		private TextView txt_date;
		private TextView txt_comment;
	}
}
