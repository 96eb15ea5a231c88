/*
 * Shows a list of Celebrity objects as rows of R.layout.listitem_bigshotcelebrity, each with a
 * square image, a nickname, an introduction and a date. getView inflates a row only when
 * convertView is null. It then makes the image a square one third of the screen width and keeps
 * the child views in a ViewHolder tag. Every call binds the Celebrity at that position, loading
 * its image from a fixed host prefix through Glide.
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
import com.garnenia.model.Celebrity;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BigshotCelebrityAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Celebrity> list = new ArrayList<>();


    /**
     * Keeps the given list reference, not a copy, so later changes show after
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    public BigshotCelebrityAdapter(List<Celebrity> list, Context context) {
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
        // The position serves as the id, so an id does not stay with a celebrity after reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_bigshotcelebrity, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_celebrity);
            holder.name = (TextView) convertView.findViewById(R.id.txt_celebrity_name);
            holder.introduce = (TextView) convertView.findViewById(R.id.txt_celebrity_introduce);
            holder.date = (TextView) convertView.findViewById(R.id.txt_celebrity_date);
            android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
            // On a 1080-pixel screen both sides are 1080/3 = 360, so the image is square.
            params.width = screenWidth / 3;
            params.height = screenWidth / 3;
            holder.img.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null && !list.isEmpty()) {
            // dontAnimate skips the transition, so a reused row does not fade in over the previous
            // image. The override asks for the same 360-by-360 style square as the view, and
            // default_pic_1 is shown until the load finishes.
            Glide.with(context)
                    .load("http://www.sample-host.example/"+list.get(position).getImage())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(screenWidth / 3, screenWidth / 3)
                    .placeholder(R.drawable.default_pic_1)
                    .into(holder.img);
            holder.name.setText(list.get(position).getNickname());
            holder.introduce.setText(list.get(position).getContent());
            // Concatenation puts a fixed label in front of the date value.
            holder.date.setText("入驻时间 "+list.get(position).getDate());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView introduce;
        TextView date;
    }
}
