/*
 * Shows CarDetail_mall_link_list entries as RecyclerView rows after an optional header, through
 * HeaderRecyclerAdapter. createItemHolder inflates a row and records the parent's Context.
 * bindItem then uses that Context for the screen width and for Glide, so binding depends on a
 * holder having been created first. When m_price is "暂无", a brand/type line is shown and the
 * original price is hidden; any other m_price shows a date line and a struck-through original
 * price. The sale price from m_value and the dealer name are always set.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.CarDetail_mall_link_list;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

public class MallLinkAdapter extends HeaderRecyclerAdapter<CarDetail_mall_link_list> {
    /**
     * Null until the first item holder is created, then overwritten with each parent's Context.
     */
    private Context mContext;
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_link_list,parent,false);
        mContext = parent.getContext();
        return new MallLinkViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, CarDetail_mall_link_list item) {
        // The load is overridden to half by a third of the screen width, so 1080 px gives 540 by
        // 360.
        int imgWH = ScreenUtils.getScreenWidth(mContext);
        // Guards the casts below; only holders made by createItemHolder pass.
        if (holder instanceof MallLinkViewHolder) {
            Glide.with(mContext)
                    .load("https://www.sample-host.example//" + item.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(imgWH/2,imgWH/3)
                    .into(((MallLinkViewHolder) holder).carImage);

            if(NetworkUtils.isEmpty(item.s_title)){
                ((MallLinkViewHolder) holder).nameText.setText(item.m_name);
            }else{
                ((MallLinkViewHolder) holder).nameText.setText(item.s_title);
            }
            // m_price must be non-null. Visibility is set in both branches because recycled
            // holders keep their last state.
            if(item.m_price.equals("暂无")){
                ((MallLinkViewHolder) holder).infoText.setText(item.b_name + "/" + item.m_type + "/" + item.m_cname);
                ((MallLinkViewHolder) holder).originPriceText.setVisibility(View.GONE);
            }else{
                ((MallLinkViewHolder) holder).infoText.setText(item.m_date + "/" + item.m_cname);
                // For an m_price of "15", this builds "原价：15万".
                String origin = "原价：" + item.m_price+"万";
                SpannableString spannableString = new SpannableString(origin);
                StrikethroughSpan strike = new StrikethroughSpan();
                // The strikethrough covers the whole string, label included.
                spannableString.setSpan(strike, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((MallLinkViewHolder) holder).originPriceText.setText(spannableString);
                ((MallLinkViewHolder) holder).originPriceText.setVisibility(View.VISIBLE);
            }
            ((MallLinkViewHolder) holder).priceText.setText("售价：" + item.m_value+"万");
            ((MallLinkViewHolder) holder).dealerText.setText(item.cs_sname);
        }

    }
    /**
     * Looks up every row view once per holder, so bindItem does no findViewById calls.
     */
    class MallLinkViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder{
        RadiusImageView carImage;
        TextView nameText;
        TextView infoText;
        TextView priceText;
        TextView originPriceText;
        TextView dealerText;
        public MallLinkViewHolder(View itemView) {
            super(itemView);
            carImage = (RadiusImageView)itemView.findViewById(R.id.img_car);
            nameText = (TextView)itemView.findViewById(R.id.txt_name);
            infoText = (TextView)itemView.findViewById(R.id.txt_info);
            priceText = (TextView)itemView.findViewById(R.id.txt_price);
            originPriceText = (TextView)itemView.findViewById(R.id.txt_price_origin);
            dealerText = (TextView)itemView.findViewById(R.id.txt_dealer);

        }
    }
}
