/*
 * Shows a list of mall equipment items. Each row has a picture, a name, a detail line, a price and
 * a tag. getView inflates a row and caches its views in a holder the first time. On every call it
 * then loads the picture through Glide and fills the text fields from the item at that position.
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
import com.garnenia.model.Equipment_mall;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentMallAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater;
	private List<Equipment_mall> equipments = new ArrayList<Equipment_mall>();

	public EquipmentMallAdapter(Context context, List<Equipment_mall> equipments) {
		this.context = context;
		this.equipments = equipments;
		inflater = LayoutInflater.from(context);
	}

	class EquipmentViewHolder {
		ImageView image;
		TextView name;
		TextView infor;
		TextView price;
		TextView tag;
	}

	@Override
	public int getCount() {
		if (equipments.size() > 0) {
			return this.equipments.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return equipments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EquipmentViewHolder holder = null;
		int width = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_equipmentmall,
					null);
			holder = new EquipmentViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_equipment_mall);
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_equipment_mall_name);
			holder.infor = (TextView) convertView
					.findViewById(R.id.txt_equipment_mall_infor);
			holder.price = (TextView) convertView
					.findViewById(R.id.txt_equipment_mall_price);
			holder.tag = (TextView) convertView
					.findViewById(R.id.txt_equipment_mall_tag);

			// The picture fills half the screen less 20 px at an aspect of 1.72. For example, a
			// 1080 px screen gives 520 by 302 after int truncation. The Glide override repeats
			// this size so the decoded bitmap matches the view.
			ViewGroup.LayoutParams lp_image = holder.image.getLayoutParams();
			lp_image.width = width / 2 - 20;
			lp_image.height = (int) (lp_image.width / 1.72);
			holder.image.setLayoutParams(lp_image);

			convertView.setTag(holder);
		} else {
			holder = (EquipmentViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so a recycled row is overwritten with this
		// position's item.
		if (equipments != null && !equipments.isEmpty()) {
			Equipment_mall equip = equipments.get(position);

			Glide.with(context)
					.load("https://www.mobile-portal.example" + equip.m_image.toString())
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(width / 2 - 20,
							(int) ((width / 2 - 20) / 1.72))
					.placeholder(R.drawable.default_pic_32)
					.into(holder.image);
			holder.name.setText(equip.m_name);
			// The detail line depends on the category. "书籍" shows publisher and publication time
			// joined by a slash. "帐篷" shows b_name, a slash, then m_pname and m_cname. m_sort must
			// be non-null.
			if (equip.m_sort.equals("书籍")) {
				holder.infor.setText(equip.m_press + "/" + equip.m_publish_time);
			} else if (equip.m_sort.equals("帐篷")) {
				holder.infor.setText(equip.b_name + "/" + equip.m_pname + " "
						+ equip.m_cname);
			}
			// The value is wrapped with ¥ before and 元 after, so a value of 199 shows ¥199元.
			holder.price.setText("¥" + equip.m_value + "元");
			holder.tag.setText(equip.cs_sname);
		}
		return convertView;
	}

}
