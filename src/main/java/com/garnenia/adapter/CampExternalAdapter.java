/*
 * Shows string-keyed maps as rows of R.layout.listitem_campexternal, one row per map, in list
 * order. A row is inflated only when getView gets no convertView. The new row's image is sized
 * from the screen width, its comment field is hidden, and its children are cached in a ViewHolder
 * tag. On every call the map at the position supplies imgUrl, title, date and comment, and Glide
 * loads the image into the cached view.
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

public class CampExternalAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, Object>> list = new ArrayList<>();

    /**
     * Takes the Context before the list, the reverse of several other adapters. The list is stored
     * by reference and must be non-null, because getCount reads its size.
     */
    public CampExternalAdapter(Context context, List<HashMap<String, Object>> list) {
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
        // The id is the position, so it is not tied to a particular map.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_campexternal, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_external);
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_external_title);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_external_date);
            holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_external_comment);
            // Hidden only when the row is built, and recycled rows keep that; the invisible view
            // still takes its space in the layout.
            holder.txt_comment.setVisibility(View.INVISIBLE);
            android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
            // A 1080-pixel screen gives 1080/4+50 = 320 wide and (1080+200)/6 = 213 tall, by
            // integer division.
            params.width = (screenWidth / 4) + 50;
            params.height = ((screenWidth + 200) / 6);
            holder.img.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null && !list.isEmpty()) {
            // imgUrl is appended to a fixed host prefix and must be non-null, or toString throws.
            // The override repeats the layout size so Glide decodes to fit.
            Glide.with(context)
                    .load("http://www.sample-host.example/" + list.get(position).get("imgUrl").toString())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.default_pic_32)
                    .override((screenWidth / 4) + 50, (screenWidth + 200) / 6)
                    .into(holder.img);
            holder.txt_title.setText(list.get(position).get("title").toString());
            holder.txt_date.setText(list.get(position).get("date").toString());
            // The text comes from the comment key with a fixed label in front; a missing title,
            // date or comment throws NullPointerException.
            holder.txt_comment.setText("浏览量：" + list.get(position).get("comment").toString());
        }
        return convertView;
    }

    /**
     * Caches the child views found at inflation so a reused row can be bound without new
     * findViewById calls.
     */
    class ViewHolder {
        private ImageView img;
        private TextView txt_title;
        private TextView txt_date;
        private TextView txt_comment;
        private TextView txt_author;
    }
}
