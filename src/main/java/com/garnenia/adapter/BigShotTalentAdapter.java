/*
 * Shows string-keyed maps as rows of R.layout.listitem_bigshottalent, one row per map, in list
 * order. getView inflates a row only when there is no convertView to reuse. It sets the image size
 * from the screen width and hides the comment field once. The child views are stored in a
 * ViewHolder set as the row's tag. Every call reads imgUrl, title, date and comment from the map
 * at the position and loads the image through Glide.
 */
package com.garnenia.adapter;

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
import java.util.HashMap;
import java.util.List;

public class BigShotTalentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, Object>> list = new ArrayList<>();

    /**
     * Unlike most adapters here, it takes the Context first. The list is kept by reference, so
     * edits show after notifyDataSetChanged; null is not allowed, because getCount reads its size.
     */
    public BigShotTalentAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size() <= 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_bigshottalent, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_talent);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_talent_title);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_talent_date);
            holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_talent_comment);
            // Hidden only at inflation, and recycled rows keep that state; INVISIBLE still
            // reserves the view's space.
            holder.txt_comment.setVisibility(View.INVISIBLE);
            android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
            // For a 1080-pixel screen the image is 1080/4+50 = 320 by (1080+200)/6 = 213, by
            // integer division.
            params.width = (screenWidth / 4) + 50;
            params.height = ((screenWidth + 200) / 6);
            holder.img.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null && !list.isEmpty()) {
            // Each map must hold a non-null imgUrl, which is appended to a fixed host prefix. The
            // override matches the ImageView size set at inflation, so Glide decodes at that size.
            Glide.with(context)
                    .load("http://www.sample-host.example/" + list.get(position).get("imgUrl").toString())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.default_pic_32)
                    .override((screenWidth / 4) + 50, (screenWidth + 200) / 6)
                    .into(holder.img);
            holder.txt_title.setText(list.get(position).get("title").toString());
            holder.txt_date.setText(list.get(position).get("date").toString());
            // This reads the comment key, not hits; like title and date, a missing value throws
            // NullPointerException on toString.
            holder.txt_comment.setText("浏览量：" + list.get(position).get("comment").toString());
        }
        return convertView;
    }

    /**
     * Holds the child views found when a row is inflated, so a reused row is bound without
     * repeating findViewById.
     */
    class ViewHolder {
        private ImageView img;
        private TextView txt_title;
        private TextView txt_date;
        private TextView txt_comment;
        private TextView txt_author;
    }
}
