/*
 * Feeds a list of car brands into an alphabetical list view. Each row shows the brand name, a
 * square logo loaded by Glide, and a letter header that appears only where the initial changes.
 * Row views are recycled through a view holder kept in the view tag. getPositionForSection lets a
 * side index jump to the row for a tapped letter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.CarBrand;
import com.garnenia.utils.ScreenUtils;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter implements SectionIndexer {
	private List<CarBrand> brands = null;
	private Context context = null;

	public CarBrandAdapter(List<CarBrand> brands, Context context) {
		this.brands = brands;
		this.context = context;
	}

	static final class BrandViewHolder {
		TextView catalog;
		TextView name;
		ImageView icon;
	}

	@Override
	public int getCount() {
		if (brands == null || brands.isEmpty()) {
			return 0;
		} else {
			return this.brands.size();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int width = ScreenUtils.getScreenWidth(context);
		BrandViewHolder holder = null;

		// A new row is inflated and its views are looked up only once. The logo is sized to a
		// sixth of the screen width (for example, 1080 px gives a 180 px square), and Glide is
		// asked for the same size.
		if (convertView == null) {
			holder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_brand, null);
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.img_brand_icon));
			holder.name = ((TextView) convertView
					.findViewById(R.id.txt_brand_name));
			holder.catalog = ((TextView) convertView.findViewById(R.id.catalog));

			ViewGroup.LayoutParams lp_logo = holder.icon.getLayoutParams();
			lp_logo.width = width / 6;
			lp_logo.height = width / 6;
			holder.icon.setLayoutParams(lp_logo);

			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled view still shows the brand it
		// last held.
		if (brands != null && !brands.isEmpty()) {
			CarBrand brand = brands.get(position);
			// 首字母与上一项不同时显示分组标题
			if (position != 0) {
				String preInitial = brands.get(position - 1).getInitial();
				String currentInitial = brand.getInitial();
				if (currentInitial.equals(preInitial)) {
					holder.catalog.setVisibility(View.GONE);
				} else {
					holder.catalog.setVisibility(View.VISIBLE);
					holder.catalog.setText(brand.getInitial());
				}
			} else {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(brand.getInitial());
			}

			holder.name.setText(brands.get(position).getBrand());
			String logoUrl = "https://www.mobile-portal.example/" + brands.get(position).getLogo().toString();
			Glide.with(context).load(logoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(width / 6, width / 6).placeholder(R.drawable.default_pic_1).into(holder.icon);
		}
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// '#' compares as its character code, so that section maps straight to the top.
		if (section == '#') {
			// "#"字符对应的ASCII码
			return 0;
		}
		// Finds the first brand whose upper-cased initial starts with the section character and
		// returns the index after it. For example, initials A, B, B with section 'B' give 2. Null
		// or empty initials are skipped, and no match gives -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = brands.get(i).getInitial();
			if (sortStr != null && !sortStr.equals("")) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
