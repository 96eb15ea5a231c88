/*
 * Binds Rent items into cards for a HeaderRecyclerAdapter, which calls createItemHolder to build a
 * card and bindItem to fill it. Cards show the picture, title, a slash-joined info line, daily
 * price and fb_name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Rent;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

public class RentRecyclerAdapter extends HeaderRecyclerAdapter<Rent> {

    /**
     * Taken from the parent in createItemHolder and used by bindItem for the screen width and
     * Glide. Binding therefore relies on a holder having been created first, which RecyclerView
     * does before any bind.
     */
    private Context context;

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position, final Rent data) {
        int width = ScreenUtils.getScreenWidth(context);
        // Only card holders are filled; any other holder passed here is left untouched.
        if (holder instanceof RentCardHolder){
            // The image is requested at half by a third of the screen width, for example 540 by
            // 360 on a 1080-pixel screen.
            Glide.with(context)
                    .load("https://www.rvshop.example//" + data.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width/2,width/3)
                    .into(((RentCardHolder) holder).image);
            ((RentCardHolder) holder).nameText.setText(data.s_title);
            ((RentCardHolder) holder).infoText.setText(data.m_biansuxiang+"/"+ data.m_hezai+"/"+ data.m_cname);
            ((RentCardHolder) holder).priceText.setText(data.m_value + "元/日");
            ((RentCardHolder) holder).fbNameText.setText(data.fb_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Every item uses the same card layout whatever the viewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rent,parent,false);
        context = parent.getContext();
        return new RentCardHolder(v);
    }

    class RentCardHolder extends HeaderViewHolder{
        RadiusImageView image;
        TextView nameText;
        TextView infoText;
        TextView priceText;
        TextView fbNameText;
        public RentCardHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.img_car);
            this.nameText = itemView.findViewById(R.id.txt_name);
            this.infoText = itemView.findViewById(R.id.txt_info);
            this.priceText = itemView.findViewById(R.id.txt_price);
            this.fbNameText = itemView.findViewById(R.id.txt_fb_name);
        }
    }

}
