/*
 * Binds a list of string-keyed maps to car-model rows, each showing a thumbnail, a model name and
 * a price. getView inflates a row only when no recycled view is passed in, keeps its child views
 * in a ViewHolder stored as the view's tag, and on reuse only rebinds the map at the given
 * position. The image slot is sized from the screen width, and Glide decodes at that same size.
 */
package app.adapter;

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

/**
 * 车型列表的适配器
 */
public class CarListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's list and keeps a reference to it,
	 * not a copy. Each map needs non-null "thumb", "model" and "zhidaojia" values, because getView
	 * calls toString on each.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	public CarListAdapter(List<HashMap<String, Object>> items,Context context) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the same result as items.size(), since a size is never negative; a null list
		// passed to the constructor throws here.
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
		// The image is a third of the screen width wide and a fifth of it high, so 1080 px gives
		// 360 by 216.
		int imgWH = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_carlist, null);
			holder = new ViewHolder();
			holder.carImage = (RadiusImageView) convertView
					.findViewById(R.id.img_car);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_car_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.txt_car_price);

			// Sizing runs only when the row is first inflated; recycled rows keep the size they
			// already have.
			ViewGroup.LayoutParams lp = holder.carImage.getLayoutParams();
			lp.width = imgWH/3;
			lp.height = imgWH/5;
			holder.carImage.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (items != null && !items.isEmpty()) {
			HashMap<String,Object> item = items.get(position);
			// The override matches the layout size, so the decoded bitmap fits the slot; the
			// placeholder shows until the load finishes.
			Glide.with(this.context)
					.load("https://www.sample-host.example//" + item.get("thumb").toString())
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(imgWH/3,imgWH/5)
					.placeholder(R.drawable.default_pic)
					.centerCrop()
					.into(holder.carImage);
			holder.nameText.setText(item.get("model").toString());

			// An empty guide price is shown as "暂无" rather than as blank text.
			holder.priceText.setText(TextUtils.isEmpty(item.get("zhidaojia").toString())?"暂无":item.get("zhidaojia").toString());
		}
		return convertView;
	}

	class ViewHolder {
		RadiusImageView carImage;
		TextView nameText;
		TextView priceText;
	}
}
