/*
 * Binds maps to rows that show a thumbnail and a series name, using the same inflate-once,
 * tag-cached ViewHolder pattern. The image box is a quarter of the screen width wide and a sixth
 * of it high, and Glide decodes at that size with a centre crop.
 */
package app.adapter;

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

/**
 * 车型图片的适配器
 */
public class CarPicAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's reference. Each map needs non-null
	 * "thumb" and "series" values, because getView calls toString on them.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	public CarPicAdapter(List<HashMap<String, Object>> items,Context context) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the same result as items.size(); a null list throws here.
		return items.size() <= 0 ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// For a 1080 px screen the box is 270 by 180.
		int imgWH = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_carcarpic, null);
			holder = new ViewHolder();
			holder.carImage = (ImageView) convertView
					.findViewById(R.id.img_car);
			holder.seriesText = (TextView) convertView.findViewById(R.id.txt_car_name);
			holder.numberText = (TextView) convertView.findViewById(R.id.txt_car_number);

			// Layout params are set only on inflation, so recycled rows already carry the size.
			ViewGroup.LayoutParams lp = holder.carImage.getLayoutParams();
			lp.width = imgWH/4;
			lp.height = imgWH/6;
			holder.carImage.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (items != null && !items.isEmpty()) {
			HashMap<String,Object> item = items.get(position);
			// The override uses the same dimensions as the box, and centerCrop fills the box
			// without distortion.
			Glide.with(this.context)
					.load("https://www.sample-host.example//" + item.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(imgWH/4,imgWH/6)
					.placeholder(R.drawable.default_pic)
					.centerCrop()
					.into(holder.carImage);
			// Only the series text is bound from the map.
			holder.seriesText.setText(item.get("series").toString());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView carImage;
		TextView seriesText;
		TextView numberText;
	}
}
