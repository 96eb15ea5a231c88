/*
 * Fills community-section ListView rows from maps of post data: each row gets a thumbnail, a title
 * and a date, plus a hits line that is filled in but kept invisible. getView inflates
 * listitem_ecarcommunity only when no recycled view is offered, caching the four child views in a
 * ViewHolder on the view's tag. The same screen width drives both the ImageView's layout size and
 * Glide's decode size, so the two always match.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ECarCommunityAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten by the constructor with the caller's list, so getCount and getView read whatever
     * that list holds at the time.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    //构造方法
    public ECarCommunityAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // size() is read with no null check, so the list passed in must be non-null; the <= 0
        // branch returns the same 0 an empty list would.
        if (list.size() <= 0) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int width = ScreenUtils.getScreenWidth(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_ecarcommunity, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_community);
            holder.title = (TextView) convertView.findViewById(R.id.txt_community_title);
            holder.date = (TextView) convertView.findViewById(R.id.txt_community_date);
            holder.comment = (TextView) convertView.findViewById(R.id.txt_community_comment);
            // Hidden only here, when the holder is created; nothing later makes it visible, so
            // reused rows stay hidden as well.
            holder.comment.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams imgparams = holder.img.getLayoutParams();
            imgparams.width = width / 4 + 50;
            // A 720-pixel screen gives a box 720/4+50 = 230 wide and 920/6 = 153 high.
            imgparams.height = (width + 200) / 6;
            holder.img.setLayoutParams(imgparams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null && !list.isEmpty()) {
            HashMap<String, Object> map = list.get(position);
            //Glide的使用
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load("http://www.rv-site.example/" + map.get("thumb").toString());
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder = requestBuilder.override(width / 4 + 50, (width + 200) / 6);
            requestBuilder = requestBuilder.placeholder(R.drawable.default_pic_32);
            requestBuilder.into(holder.img);

            holder.title.setText(map.get("title").toString());
            holder.date.setText(map.get("date").toString());
            // The hits text is still written even though its view stays invisible.
            holder.comment.setText("浏览量：" + map.get("hits").toString());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView date;
        TextView comment;
    }

}
