/*
 * Backs a ListView of rentals, reusing rows through a RentItemHolder kept in the row tag and
 * filling each row from the Rent at that position. A row shows the rental's picture, title, a
 * slash-joined info line, its daily price in red and fb_name.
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
import com.garnenia.model.Rent;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RentListAdapter extends BaseAdapter {

    private Context context;
    private List<Rent> rents = new ArrayList<>();
    private LayoutInflater inflater;

    public RentListAdapter(Context context, List<Rent> rents){
        this.rents = rents;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns the list size; an empty list gives 0.
        if (rents.size() > 0){
            return rents.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return rents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RentItemHolder holder;
        int width = ScreenUtils.getScreenWidth(context);
        if (view == null){
            view = inflater.inflate(R.layout.listitem_rent,null);
            holder = new RentItemHolder();
            holder.image = view.findViewById(R.id.img_rent);
            holder.nameText = view.findViewById(R.id.txt_rent_name);
            holder.inforText = view.findViewById(R.id.txt_rent_infor);
            holder.priceText = view.findViewById(R.id.txt_rent_price);
            holder.fbNameText = view.findViewById(R.id.txt_rent_fb);
            // The image view's size is set once at inflation: width is half the screen less 20,
            // and height is that width divided by 1.72 and truncated. For example, 1080 gives 520
            // by 302.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = width/2-20;
            params.height = (int) (params.width/1.72);
            holder.image.setLayoutParams(params);
            view.setTag(holder);
        }else {
            holder = (RentItemHolder) view.getTag();
        }

        if (rents != null && !rents.isEmpty()) {
            Rent rent = rents.get(i);
            // The decode size is not the view size: width/4+50 by (width+200)/6, so 1080 gives 320
            // by 213. centerCrop then fills the view.
            Glide.with(context)
                    .load("https://www.rvshop.example/" + rent.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.default_pic)
                    .override(width/4+50,(width+200)/6)
                    .centerCrop()
                    .into(holder.image);
            holder.nameText.setText(rent.s_title);
            // Joins m_biansuxiang, m_hezai and m_cname with slashes; a null field prints as the
            // text null.
            holder.inforText.setText(rent.m_biansuxiang+"/"+rent.m_hezai+"/"+rent.m_cname);
            // The price reads as ¥, then the value, then 元/日, a per-day rate.
            holder.priceText.setText("¥" + rent.m_value + "元/日");
            holder.priceText.setTextColor(context.getResources().getColorStateList(R.color.red));
            holder.fbNameText.setText(rent.fb_name);
        }

        return view;
    }

    class RentItemHolder{
        ImageView image;
        TextView nameText;
        TextView inforText;
        TextView priceText;
        TextView fbNameText;
    }
}
