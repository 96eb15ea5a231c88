/*
 * Shows a list of News objects as rows of R.layout.listitem_bigshotall, each with an image, a
 * name, an introduction, a type and a hit count. getView inflates a row only when it is given no
 * recycled view. It sizes that row's image to half the screen width and keeps the child views in a
 * ViewHolder attached as the row's tag. Every call then binds the News at that position, loading
 * its thumb1 image from a fixed host prefix through Glide.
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
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BigShotAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<News> list = new ArrayList<>();


    /**
     * Holds the given list itself rather than a copy, so changes to it appear after
     * notifyDataSetChanged; the list must not be null, or getCount throws.
     */
    public BigShotAdapter(List<News> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The position is used as the id, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_bigshotall, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_bigshot);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.introduce = (TextView) convertView.findViewById(R.id.txt_introduce);
            holder.type = (TextView) convertView.findViewById(R.id.txt_type);
            holder.hits = (TextView) convertView.findViewById(R.id.txt_hits);
            // half the screen wide, with a 1.72:1 aspect ratio
            android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
            params.width = screenWidth / 2;
            // With a 1080-pixel screen the width is 540 and the height is (int)(540/1.72) = 313,
            // because the cast drops the fraction.
            params.height = (int) ((float) params.width / 1.72);
            holder.img.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null && !list.isEmpty()) {
            News news = list.get(position);
            // The override repeats the size calculation from inflation so the decoded bitmap fits
            // the view. dontAnimate stops Glide's transition, so a recycled row does not fade over
            // its old picture. RESOURCE caches the decoded, resized result on disk.
            Glide.with(context)
                    .load("http://www.sample-host.example/"+news.getThumb1())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override((screenWidth / 2), (int) ((float) (screenWidth / 2) / 1.72))
                    .placeholder(R.drawable.default_pic_32)
                    .into(holder.img);
            holder.name.setText(news.getDk_name());
            holder.introduce.setText(news.getContent());
            holder.type.setText(news.getType());
            // String concatenation turns the hit value into text and adds a fixed label after it.
            holder.hits.setText(news.getHits()+"人看过");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView introduce;
        TextView type;
        TextView hits;
    }
}
