/*
 * Shows one icon per entry of typeNames, loading each entry as an image path appended to the base
 * address. Rows are inflated once and their views cached in a ViewHolder stored as the tag. A null
 * or empty list reports zero rows, so getView runs only for valid positions.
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
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 车型图片分类的适配器
 */
public class CarPicTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each entry is used as an image path in getView; none of them is shown as text.
     */
    private ArrayList<String> typeNames;
    public CarPicTypeAdapter(Context context,ArrayList<String> typeNames) {
        this.inflater = LayoutInflater.from(context);
        this.typeNames = typeNames;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Checks for null, so a null list shows an empty list instead of throwing.
        return (typeNames != null && typeNames.size() > 0) ? typeNames.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Throws if typeNames is null, but with a count of zero the list never asks for an item.
        return typeNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; BaseAdapter leaves stable ids off, so the list does not depend
        // on these ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        ScreenUtils.getScreenWidth(context);
        if(view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.list_carpic_item,null);
            holder.iconView = (ImageView) view.findViewById(R.id.typeicon);
            holder.nameView = (TextView) view.findViewById(R.id.typename);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        if(typeNames != null && typeNames.size() > 0) {
            String imgurl = typeNames.get(i);
            // No override is given, so Glide sizes the load from the ImageView's own laid-out
            // bounds.
            Glide.with(this.context)
                    .load("https://www.sample-host.example//" + imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.default_pic)
                    .into(holder.iconView);
        }

        return view;
    }

    private class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
    }
}
