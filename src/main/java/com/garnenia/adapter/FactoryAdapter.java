/*
 * Binds a list of string-keyed maps to ListView rows, each showing a thumbnail loaded with Glide,
 * a title, a date and a hit count, and reuses inflated rows through a holder stored as the row's
 * tag.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 厂家图文数据适配器
 */
public class FactoryAdapter extends BaseAdapter {

	/**
	 * Holds the rows. The constructor replaces this empty list with the caller's list, keeping the
	 * same reference, so later changes by the caller show once the adapter is told to refresh.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	/**
	 * 数据
	 * @param listdata HashMap<String, Object> 多维数组
	 */
	public FactoryAdapter(List<HashMap<String, Object>> listdata, Context context) {
		this.list = listdata;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (list.size() <= 0) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions rather than records when
		// data changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int screenWidth = ScreenUtils.getScreenWidth(context);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_factory, null);
			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.img_factory);
			holder.title = (TextView) convertView.findViewById(R.id.txt_factory_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_factory_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_factory_comment);

			// INVISIBLE rather than GONE keeps the hit-count view's space in the row, yet its text
			// is still filled in on each bind.
			holder.comment.setVisibility(View.INVISIBLE);

			//强制设置imageview 的宽高
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// The thumbnail size comes from screen width with integer division. On a 1080-pixel
			// screen the width is 1080/4+50 = 320 and the height is (1080+200)/6 = 213. The same
			// two expressions are passed to Glide below, so keep them in step.
			params.width = (screenWidth / 4) + 50;
			params.height = (screenWidth + 200) / 6;
			holder.img.setLayoutParams(params);

			// Storing the holder on the row lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && !list.isEmpty()) {

			// Each map must hold non-null thumb, title, date and hits entries, because toString on
			// a missing key throws.
			HashMap<String, Object> vo = list.get(position);
			RequestBuilder<Drawable> load;
			String url = "http://www.garnenia.com/" + vo.get("thumb").toString();
			load = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
			// override decodes the image at the view's own size. The placeholder shows while
			// loading, including when a recycled row waits for its new image.
			load.override((screenWidth / 4) + 50,(screenWidth + 200) / 6).placeholder(R.drawable.default_pic_32).into(holder.img);

			holder.title.setText(vo.get("title").toString());

			holder.date.setText(vo.get("date").toString());
			holder.comment.setText("浏览量：" + vo.get("hits").toString());
		}
		return convertView;
	}

	//减少listview 内存
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
