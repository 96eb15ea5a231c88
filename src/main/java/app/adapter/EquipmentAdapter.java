/*
 * Binds equipment items into a header-capable RecyclerView adapter by overriding its
 * createItemHolder and bindItem hooks. createItemHolder inflates the row and captures the parent's
 * Context. bindItem reuses that Context for the screen width and the Glide load, so an item holder
 * must have been created before any item is bound. The info line depends on the item's m_sort
 * value.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.Equipment_mall;
import com.garnenia.utils.ScreenUtils;

public class EquipmentAdapter extends HeaderRecyclerAdapter<Equipment_mall> {

    /**
     * Set only in createItemHolder; bindItem reads it and does not set it itself.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.item_mall_equipment_like_list, parent, false);
        context=parent.getContext();
        return new EquipmentViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, Equipment_mall equipment) {
        // For a 1080-pixel-wide screen, the image is decoded at 540 × 360 (width/2 by width/3).
        int width=ScreenUtils.getScreenWidth(context);
        // Rows whose holder is not an EquipmentViewHolder are left untouched.
        if (holder instanceof EquipmentViewHolder){
            Glide.with(context)
                    .load("https://www.autolist.example//"+equipment.m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width/2,width/3)
                    .into(((EquipmentViewHolder) holder).imageView);
            ((EquipmentViewHolder) holder).nameView.setText(equipment.m_name);
            // For the book sort, the info line shows press/publish time. For the tent sort, it
            // shows brand/m_pname m_cname. For any other sort the info view is not set, so a
            // recycled holder keeps whatever text it last had.
            if (equipment.m_sort.equals("书籍")){
                ((EquipmentViewHolder) holder).infoView.setText(equipment.m_press+"/"+equipment.m_publish_time);
            }else{
                if (equipment.m_sort.equals("帐篷")){
                    ((EquipmentViewHolder) holder).infoView.setText(equipment.b_name+"/"+equipment.m_pname+" "+equipment.m_cname);
                }
            }
            ((EquipmentViewHolder) holder).priceView.setText("售价："+equipment.m_value+"元");
            ((EquipmentViewHolder) holder).tagView.setText(equipment.cs_sname);
        }
    }

    /**
     * Looks up the image and four text views once per holder, for use in bindItem.
     */
    class EquipmentViewHolder extends HeaderViewHolder{
        ImageView imageView;
        TextView nameView,infoView,priceView,tagView;

        public EquipmentViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_car);
            nameView = itemView.findViewById(R.id.txt_name);
            infoView = itemView.findViewById(R.id.txt_info);
            priceView = itemView.findViewById(R.id.txt_price);
            tagView = itemView.findViewById(R.id.txt_tag);
        }
    }
}
