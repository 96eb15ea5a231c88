/*
 * Binds CarDetail_mall_link_list items into RecyclerView rows through HeaderRecyclerAdapter, which
 * calls createItemHolder to build a row and bindItem to fill it. Each row shows an image loaded by
 * Glide, a name, a type/pailiang/cname line, and a price followed by 万.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.CarDetail_mall_link_list;
import com.garnenia.utils.ScreenUtils;

import app.adapter.HeaderRecyclerAdapter;

public class CarDetailMallAdapter extends HeaderRecyclerAdapter<CarDetail_mall_link_list> {
    /**
     * Set from the parent in createItemHolder, so bindItem relies on at least one holder having
     * been created before it runs.
     */
    private Context mContext;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mall_link_list, parent, false);
        mContext = parent.getContext();
        return new ListViewHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewholder, int RealPosition, CarDetail_mall_link_list data) {
        int mWidth = ScreenUtils.getScreenWidth(mContext);//获取屏幕宽度
        // Holders of any other type are left untouched.
        if (viewholder instanceof ListViewHolder) {
            Log.e("1233",String.valueOf(RealPosition));
            // The image is decoded at half the screen width by a third of it, e.g. 540 by 360 on a
            // 1080 px screen; the view's own layout size is not changed here.
            Glide.with(mContext).load("http://www.caravan-daily.example//"+data.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(mWidth / 2,mWidth / 3)
                    .into(((ListViewHolder)viewholder).carImage);
            ((ListViewHolder)viewholder).carName.setText(data.m_name);
            ((ListViewHolder)viewholder).carInfo.setText(data.m_type + "/" + data.m_pailiang + "/" + data.m_cname);
            ((ListViewHolder)viewholder).carPrice.setText("售价："+data.m_value+"万");
        }
    }
    class ListViewHolder extends HeaderViewHolder {
         ImageView carImage;
        TextView carName,carInfo,carPrice;
        /**
         * Looks up the four child views once, so binding only has to set their content.
         */
        public ListViewHolder(View itemView) {
            super(itemView);
            carImage = (ImageView)itemView.findViewById(R.id.img_car);
            carName = (TextView)itemView.findViewById(R.id.txt_name);
            carInfo = (TextView)itemView.findViewById(R.id.txt_info);
            carPrice = (TextView)itemView.findViewById(R.id.txt_price);
        }
    }
}
