/*
 * Binds Celebrity objects to rows showing a square avatar, a nickname, an intro, a joining date
 * and a VIP badge. Rows are inflated once and their views cached in a ViewHolder kept as the tag.
 * The avatar side comes from the screen width, and Glide decodes at that same size.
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
import com.garnenia.model.Celebrity;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 大咖名人的适配器
 */
public class CelebrityAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this default with the caller's list and keeps a reference to it,
	 * not a copy.
	 */
	private List<Celebrity> celebrities = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;

	public CelebrityAdapter(List<Celebrity> celebrities, Context context) {
		this.celebrities = celebrities;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the same result as celebrities.size(); a null list throws here.
		return celebrities.size() <= 0 ? 0 : celebrities.size();
	}

	@Override
	public Object getItem(int position) {
		return celebrities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int imgWH = ScreenUtils.getScreenWidth(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_bigshotcelebrity, null);

			holder.avatar = (ImageView) convertView.findViewById(R.id.img_celebrity);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_celebrity_name);
			holder.introText = (TextView) convertView.findViewById(R.id.txt_celebrity_introduce);
			holder.dateText = (TextView) convertView.findViewById(R.id.txt_celebrity_date);
			holder.vipBadge = (ImageView) convertView.findViewById(R.id.img_vip);

			ViewGroup.LayoutParams lp = holder.avatar.getLayoutParams();
			// The avatar is square, a quarter of the screen width on each side, so 1080 px gives
			// 270 by 270.
			lp.height = lp.width = imgWH / 4;
			holder.avatar.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (celebrities != null && !celebrities.isEmpty()) {
			// The image path from getImage is appended after the base address and a single slash,
			// and loaded at the same square size as the layout.
			Glide.with(context)
					.load("https://www.sample-host.example/" + celebrities.get(position).getImage())
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(imgWH / 4,imgWH / 4)
					.placeholder(R.drawable.default_pic_1)
					.into(holder.avatar);


			holder.nameText.setText(celebrities.get(position).getNickname());
			holder.introText.setText(celebrities.get(position).getContent());
			// The date is shown after a fixed label text.
			holder.dateText.setText("入驻时间 " + celebrities.get(position).getDate());
			// getZh_type must be non-null. Only the exact value "3" shows the badge, and all other
			// values hide it with GONE. Both branches are needed because a recycled row keeps
			// whatever visibility it last had.
			if (celebrities.get(position).getZh_type().equals("3"))
				holder.vipBadge.setVisibility(View.VISIBLE);
			else
				holder.vipBadge.setVisibility(View.GONE);

		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		ImageView vipBadge;
		TextView nameText;
		TextView introText;
		TextView dateText;
	}

}
