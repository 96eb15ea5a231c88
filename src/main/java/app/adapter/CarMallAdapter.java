/*
 * Binds dealer car entries (Car_mall) to rows showing an image, a title, an info line, a styled
 * price and the dealer name. Recycled rows reuse a ViewHolder stored as the view tag. The m_price
 * field selects the layout: the literal "暂无" gives brand, type and m_cname with a single enlarged
 * price. Any other value gives mileage, date and m_cname, followed by the value and a grey,
 * struck-through m_price.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Car_mall;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商车辆的适配器
 */
public class CarMallAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's list and keeps a reference to it,
	 * not a copy.
	 */
	private List<Car_mall> cars = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;

	public CarMallAdapter(Context context,List<Car_mall> cars) {
		this.context = context;
		this.cars = cars;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cars.size() <= 0 ? 0 : cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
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
			convertView = inflater.inflate(R.layout.listitem_carmall, null);
			holder = new ViewHolder();
			holder.carImage = (ImageView) convertView
					.findViewById(R.id.img_carmall);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txt_carmall_name);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.txt_carmall_infor);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.txt_carmall_price);
			holder.dealerText = (TextView) convertView
					.findViewById(R.id.txt_carmall_dealer);
			ViewGroup.LayoutParams lp = holder.carImage.getLayoutParams();
			// The width is half the screen less 20 px, and the height is that width over 1.72. For
			// 1080 px this gives 520 by 302.
			lp.width = imgWH/2 - 20;
			lp.height = (int)(lp.width / 1.72);
			holder.carImage.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (cars != null && !cars.isEmpty()) {
			Car_mall bindCar = cars.get(position);
			// The override repeats the layout arithmetic so Glide decodes at the slot size;
			// m_image is appended straight after the host with no separator added.
			Glide.with(context)
					.load("https://www.sample-host.example" + bindCar.m_image.toString())
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.override(imgWH/2 - 20, (int)((imgWH/2 - 20) / 1.72))
					.placeholder(R.drawable.default_pic_32)
					.into(holder.carImage);

			// Falls back to m_name whenever s_title counts as empty for NetworkUtils.isEmpty.
			if(NetworkUtils.isEmpty(bindCar.s_title)){
				holder.nameText.setText(bindCar.m_name);
			}else{
				holder.nameText.setText(bindCar.s_title);
			}
			// m_price must be non-null. Only an exact "暂无" selects the single-price layout.
			if(bindCar.m_price.equals("暂无")){
				holder.infoText.setText(bindCar.b_name + "/" + bindCar.m_type + "/" + bindCar.m_cname);
				String value = "¥" + bindCar.m_value + "万";
				SpannableString spannableString = new SpannableString(value);
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
				// The span runs from index 1 to length-1, so only the number between "¥" and the
				// final "万" is enlarged 1.2 times; "¥12.5万" enlarges "12.5".
				spannableString.setSpan(sizeSpan, 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //字体
				holder.priceText.setText(spannableString);

			}else{
				holder.infoText.setText(bindCar.m_mileage + "/" + bindCar.m_date + "/" + bindCar.m_cname);

				// With m_value "12.5" and m_price "15", this builds "¥12.5万 ¥15万".
				String value = "¥" + bindCar.m_value + "万" + " ¥"+bindCar.m_price+"万";

                // n is the start of the second price, as long as m_value itself contains no " ¥".
                int n = value.indexOf(" ¥");
				SpannableString spannableString = new SpannableString(value);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                // Indices 1 to m_value.length()+1 cover exactly the digits of m_value, which are
                // "12.5" in the example.
                spannableString.setSpan(sizeSpan, 1, bindCar.m_value.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //字体

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
                // Grey runs from n to the end, covering " ¥15万".
                spannableString.setSpan(colorSpan, n, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //颜色
				StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
				// The strikethrough covers the same range as the grey colour, so the second price
				// reads as crossed out.
				spannableString.setSpan(strikethroughSpan, n, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.priceText.setText(spannableString);
			}

			// The dealer name is set in both price branches.
			holder.dealerText.setText(bindCar.cs_sname);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView carImage;
		TextView nameText;
		TextView infoText;
		TextView priceText;
		TextView dealerText;
	}
}
