/*
 * Shows CarImage entries as cards in a RecyclerView, each with a thumbnail and a model name.
 * onCreateViewHolder inflates recycleritem_image and wraps it in a ViewHolder. onBindViewHolder
 * sizes the image, loads it with Glide and attaches a click listener that opens CarPicActivity for
 * that entry's image id and model. The context is taken from the first parent seen and reused for
 * all later bindings.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.CarPicActivity;
import com.garnenia.model.CarImage;
import com.garnenia.utils.ScreenUtils;

import java.util.List;

public class CarImageAdapter extends RecyclerView.Adapter<CarImageAdapter.ViewHolder> {
    private Context mContext;
    private List<CarImage> mCarImageList;//相关作品集合

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;//卡片布局
        ImageView carImage;//单个作品图片
        TextView carName;//单个作品名称
        public ViewHolder(View view) {
            super(view);
            // The inflated root must itself be a CardView, or this cast throws ClassCastException.
            cardView = (CardView) view;
            carImage = (ImageView) view.findViewById(R.id.car_image);
            carName = (TextView) view.findViewById(R.id.car_name);
        }
    }

    /**
     * Stores the caller's list by reference; getItemCount and binding read it live.
     */
    public CarImageAdapter(List<CarImage> carImageList) {
        mCarImageList = carImageList;//初始化相关作品集合
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept; later calls reuse it.
        if (mContext == null) {
            mContext = parent.getContext();//初始化父布局内容
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleritem_image, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;//渲染子布局内容
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int mWidth = ScreenUtils.getScreenWidth(mContext);//获取屏幕宽度
        // The size is reset on every bind; a 1080 px screen gives 540 wide and 540*3/4 = 405 high.
        ViewGroup.LayoutParams layoutParams = holder.carImage.getLayoutParams();
        layoutParams.width = mWidth / 2;
        layoutParams.height = (mWidth / 2) * 3 / 4;
        holder.carImage.setLayoutParams(layoutParams);
        CarImage carImage = mCarImageList.get(position);//对相应图片进行布局
        holder.carName.setText(carImage.getModel());
        // fitCenter keeps the whole picture visible inside that box.
        Glide.with(mContext).load("http://www.caravan-daily.example/"+carImage.getThumb()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter().
                placeholder(R.drawable.default_pic_32).into(holder.carImage);
        // The values are copied into final locals so the anonymous listener can capture them; each
        // bind replaces the card's previous listener.
        final String id = mCarImageList.get(position).getImgId();//获取其id
        final String car_title = mCarImageList.get(position).getModel();//获取其标题
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击对应图片进行跳转
                CarPicActivity.actionStart(mContext, id, car_title);
            }
        });
    }
    @Override
    public int getItemCount() {
        return mCarImageList.size();//获取相关作品数量
    }
}
