/*
 * Binds a list of string-keyed maps to grid cells. Each cell shows a thumbnail, loaded by Glide
 * from a fixed host plus the item's "thumb" value, with the item's "model" text below it. Cells
 * are reused through a ViewHolder kept as the view's tag, and the image size is fixed once, when a
 * cell is first inflated. Tapping the image reads "id" and "model" from the item at that position
 * and passes them to the owning fragment's startDetail.
 */
package com.garnenia.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.fragment.main.Fragment_main_image;
import com.garnenia.utils.ScreenUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {

	private Fragment_main_image context;
	private List<LinkedHashMap<String, Object>> list;
	private LayoutInflater inflater;

	public GridImageAdapter(List<LinkedHashMap<String, Object>> list,
			Fragment_main_image con) {
		super();
		this.list = list;
		this.context = con;
		this.inflater = LayoutInflater.from(con.getActivity());
	}

	@Override
	public int getCount() {
		// A list size is never negative, so this returns the size itself. A null list throws here.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup p) {
		int screenwidth = ScreenUtils.getScreenWidth(context.getActivity());
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_hotbrand, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_hotbrand);
			holder.txt = (TextView) convertView.findViewById(R.id.txt_hotbrand);
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			// The image takes half the screen width at a 75:46 ratio. A 1080 px screen gives 540
			// wide and 540 * 46 / 75 = 331, because integer division drops the remainder.
			layoutParams.width = screenwidth / 2;
			layoutParams.height = layoutParams.width * 46 / 75;
			holder.img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list && ! list.isEmpty()) {
			@SuppressWarnings("rawtypes")
			final HashMap map = list.get(position);
			Glide.with(context)
					.load("http://www.rvdaily.example/" + list.get(position).get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.placeholder(R.drawable.default_pic_32)
					.into(holder.img);
			// A missing "model" key throws NullPointerException on toString.
			holder.txt.setText(map.get("model").toString());

			// The listener is set again on every bind and captures the final position, so a reused
			// cell opens the item it now shows.
			holder.img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					try {
						@SuppressWarnings("unchecked")
						String id = list.get(position).get("id").toString();
						@SuppressWarnings("unchecked")
						String name = list.get(position).get("model").toString();
						context.startDetail(id, name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
}

	class ViewHolder {
		ImageView img;
		TextView txt;
	}
}
